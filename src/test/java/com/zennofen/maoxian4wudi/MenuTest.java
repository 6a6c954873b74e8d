/*
 * Works Main's options menu and menu key with the engine running, listening to the sound through
 * Robolectric's AudioTrack listener. It covers mute and unmute by item 2, save and load by items 3
 * and 4 against the free space StatFs reports, and item 5's toast. It also covers the menu key's
 * pause, which taps Start and mutes the music stream until the menu closes, and the wake lock that
 * follows resume and pause.
 */
package com.zennofen.maoxian4wudi;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/** Whether the sound written in the next 200 ms has a sample that is not silent. */
	private static boolean loud(List<byte[]> heard) throws InterruptedException {
		// The first 50 ms let writes made before the change go by, so only the next 200 ms are
		// judged.
		Thread.sleep(50);
		heard.clear();
		Thread.sleep(200);
		assertFalse("sound is written", heard.isEmpty());
		// A synchronized list has to be locked by hand while it is iterated, since the sound
		// thread keeps adding to it.
		synchronized (heard) {
			for (byte[] data : heard) {
				for (byte b : data) {
					if (b != 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Test
	public void soundPlaysWhileAIsHeldAndItemTwoMutesIt() throws Exception {
		GameScreen game = new GameScreen().create();
		List<byte[]> heard = Collections.synchronizedList(new ArrayList<byte[]>());
		// Each write is cloned, so what was heard stays as it was written.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.add(data.clone()));
		// With no button held the sound is silent; holding A makes it loud.
		assertFalse(loud(heard));
		game.touch(ACTION_DOWN, 0, 620, 400);
		assertTrue(loud(heard));

		shadowOf(game.main).clickMenuItem(2);
		assertEquals("声音关", ShadowToast.getTextOfLatestToast());
		assertFalse(loud(heard));
		// Invalidating the menu and idling the main looper rebuilds the menu, so item 2's title
		// now shows the other state.
		game.main.invalidateOptionsMenu();
		shadowOf(getMainLooper()).idle();
		assertEquals("声音开", shadowOf(game.main).getOptionsMenu().findItem(2).getTitle().toString());
		shadowOf(game.main).clickMenuItem(2);
		assertEquals("声音开", ShadowToast.getTextOfLatestToast());
		assertTrue(loud(heard));
		game.touch(ACTION_UP, 0, 620, 400);
		game.destroy();
	}

	@Test
	public void loadPutsTheBlockBackWhereItWasSaved() throws Exception {
		GameScreen game = new GameScreen().create();
		// Robolectric reports 1000 free blocks here, which is enough space for the save.
		ShadowStatFs.registerStats(game.main.getFilesDir(), 1000, 1000, 1000);
		int[] saved = GameScreen.block();
		shadowOf(game.main).clickMenuItem(3);
		assertEquals("已保存进度", ShadowToast.getTextOfLatestToast());
		game.touch(ACTION_DOWN, 0, 200, 380);
		// Holding Right for 200 ms moves the block away from its saved place.
		Thread.sleep(200);
		game.touch(ACTION_UP, 0, 200, 380);
		assertNotEquals(saved[0], GameScreen.block()[0]);
		shadowOf(game.main).clickMenuItem(4);
		assertEquals("已载入进度", ShadowToast.getTextOfLatestToast());
		assertEquals(saved[0], GameScreen.block()[0]);
		assertEquals(saved[1], GameScreen.block()[1]);
		game.destroy();
	}

	@Test
	public void noSaveWhenSixtyThousandBytesAreNotFree() throws Exception {
		GameScreen game = new GameScreen().create();
		// With only 10 available blocks the save is skipped, leaving no toast and no save file.
		ShadowStatFs.registerStats(game.main.getFilesDir(), 1000, 10, 10);
		shadowOf(game.main).clickMenuItem(3);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(new File(game.main.getFilesDir(), "hundouluo.nes.sav").exists());
		game.destroy();
	}

	@Test
	public void helpThanks() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(5);
		assertEquals("非常感谢您的关注和支持！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMenuKeyAndClosingTheMenuPauseWithTheMusicMutedApartFromTheSoundItem() throws Exception {
		GameScreen game = new GameScreen();
		AudioManager audio = game.main.getSystemService(AudioManager.class);
		// Volume 7 lets the restored volume be told apart from the mute.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		game.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Within 100 ms the menu key has muted the music stream and pressed Start; 300 ms later
		// Start is up again.
		assertEquals(8, game.keys());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, game.keys());

		game.main.openOptionsMenu();
		shadowOf(game.main).clickMenuItem(2);
		assertEquals("声音关", ShadowToast.getTextOfLatestToast());
		game.main.closeOptionsMenu();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		// Closing the menu gives back volume 7 even though item 2 turned the sound off, so the two
		// mutes are kept apart.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.main.invalidateOptionsMenu();
		shadowOf(getMainLooper()).idle();
		assertEquals("声音开", shadowOf(game.main).getOptionsMenu().findItem(2).getTitle().toString());
		// The core outlives this Main here: its sound goes on again for the next test.
		shadowOf(game.main).clickMenuItem(2);
		// Turning the sound back on taps Start in the same way.
		assertEquals(8, game.keys());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, game.keys());
	}

	@Test
	public void theWakeLockIsHeldWhileMainIsResumed() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// setup leaves Main resumed, so the lock is held; pause lets it go and resume takes it
		// again.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
