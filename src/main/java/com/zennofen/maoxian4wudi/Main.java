/*
 * Hosts the emulator screen and its menu. setup inflates a layout containing a GMSurface, overlays
 * an ad banner and gives the surface a new Engine; onCreate then records the display metrics that
 * the on-screen buttons read. Menu items mute sound, save, load or show a help message. Releasing
 * the menu key or closing the menu posts a message that toggles a pause flag, silences or restores
 * the music stream volume, and sends key code 8 to the engine as false and then, 300 ms later, as
 * true. A wake lock is held between onResume and onPause.
 */
package com.zennofen.maoxian4wudi;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.adview.AdViewInterface;
import com.adview.AdViewLayout;
import com.kuguo.ad.PushAdsManager;

public class Main extends Activity implements AdViewInterface {

	private Engine mEngine;
	private AudioManager mAudioManager;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * OptionButton reads this when the controls are built in the first surfaceChanged, so it must
	 * be set before then.
	 */
	public static DisplayMetrics dm;

	private boolean bMute;
	private boolean bPause;
	/**
	 * Music stream volume saved when pausing and restored when unpausing.
	 */
	private int current;

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				bPause = !bPause;
				if (bPause){
					current = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
							0);

				} else {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							current, 0);
				}
				mEngine.updateKeyCode(8, false);
				handler.sendEmptyMessageDelayed(2, 300);
				break;
			case 2:
				mEngine.updateKeyCode(8, true);
				break;
			default:
			}
		};
	};

	private AdViewLayout adViewLayout;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setup();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		//receive push message
		PushAdsManager.getInstance().receivePushMessage(this, true);
	}

    private void setup() {
		setContentView(R.layout.main);

		AdViewLayout adViewLayout = new AdViewLayout(this, "SDK20122101560429p45vtgsrrm7294h");
		adViewLayout.setAdViewInterface(this);
		FrameLayout.LayoutParams paramsAdTv = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsAdTv.gravity = Gravity.TOP;
		addContentView(adViewLayout, paramsAdTv);
	
		GMSurface surface = findViewById(R.id.gmsurface);
		mEngine = new Engine();
		// The engine must reach the surface here, before any surface callback runs, because those
		// callbacks call it without a null check.
		surface.setEngine(mEngine);

	}

    @Override
    protected void onDestroy() {
		//receive push message
		PushAdsManager.getInstance().receivePushMessage(this, true);

		// free the memory
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());

        super.onDestroy();
    }

	@Override
	protected void onPause() {
		// Each onResume creates and acquires a new lock and this call releases it, so the two
		// calls stay paired.
		mWakeLock.release();

		super.onPause();
	}

	@Override
	protected void onResume() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				"simulator");
		mWakeLock.acquire();

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 2, 1, "声音关")
		.setIcon(android.R.drawable.ic_menu_delete);
		menu.add(Menu.NONE, 3, 2, "保存进度")
				.setIcon(android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, 4, 3, "载入进度")
				.setIcon(android.R.drawable.ic_menu_edit);

		menu.add(Menu.NONE, 5, 4, "帮助")
				.setIcon(android.R.drawable.ic_menu_help);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		handler.sendEmptyMessageDelayed(1, 300);
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			bMute = !bMute;
			if (bMute){
				mEngine.muteAudio(bMute);
				Toast.makeText(this, "声音关", Toast.LENGTH_SHORT).show();
			} else {
				mEngine.muteAudio(bMute);
				Toast.makeText(this, "声音开", Toast.LENGTH_SHORT).show();
			}

			break;
		case 3:
			// Saves only when more than 60,000 bytes are free. Otherwise nothing is saved and no
			// message is shown, which also covers the -1 returned when storage can't be read.
			if (getAvailableStorage() > (60 * 1000)) {
				mEngine.saveGame();
				Toast.makeText(this, "已保存进度", Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			mEngine.loadGame();
			Toast.makeText(this, "已载入进度", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(this, "非常感谢您的关注和支持！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 2 is removed and re-added each time the menu opens, so its title offers the
		// opposite of the current mute state.
		menu.removeItem(2);
		if (bMute){
			menu.add(Menu.NONE, 2, 1, "声音开")
			.setIcon(android.R.drawable.ic_menu_delete);
		} else {
			menu.add(Menu.NONE, 2, 1, "声音关")
			.setIcon(android.R.drawable.ic_menu_delete);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	private long getAvailableStorage() {
		long result = -1;
		try {
			String path = getFilesDir().getAbsolutePath();
			StatFs fs = new StatFs(path);
			// The block size is widened to long before multiplying, so 1,000,000 blocks of 4096
			// bytes give 4,096,000,000 instead of overflowing int.
			result = fs.getAvailableBlocks() * ((long) fs.getBlockSize());
		} catch (Exception e) {
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// A menu key release toggles pause after 100 ms; closing the menu posts the same
			// message after 300 ms.
			handler.sendEmptyMessageDelayed(1, 100);
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClickAd() {
	}

	@Override
	public void onDisplayAd() {
	}
}
