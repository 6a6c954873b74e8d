/*
 * Hosts the emulator display. When the surface is created, a bundled asset is copied into app
 * storage. On each surface change it lays out the on-screen controls once, then rebuilds an
 * RGB_565 frame bitmap at the engine's display size and starts the engine, the sound player and a
 * render thread. The render thread has the engine fill the shared bitmap, scales it to the whole
 * canvas and draws the controls over it. setEngine must be called before any surface callback,
 * because every callback and every control uses the engine.
 */
package com.zennofen.maoxian4wudi;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GMSurface extends SurfaceView implements SurfaceHolder.Callback {
	private Engine mEngine;
	private SoundPlayer mPlayer;
	private RendererRunnable mRenderer;
	/**
	 * Frame buffer shared with the render thread. It is replaced only after that thread has
	 * stopped, and the thread skips drawing while it is null or recycled.
	 */
	private Bitmap mBitmap;

	private Rocker mRocker = null;
	/**
	 * Stays true until the first surfaceChanged, so the controls are laid out only once, using the
	 * first surface size.
	 */
	private boolean bFirst = true;

	private static final String TAG = "GMSurface";

	private Context cont;

	public GMSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		cont = context;
		init();
	}

	public GMSurface(Context context) {
		this(context, null);
		cont = context;
		init();
	}

	/**
	 * Must be called before the surface is created, because the sound player, the controls built
	 * in initRocker and every surface callback use this engine.
	 */
	public void setEngine(Engine engine) {
		mEngine = engine;
		mPlayer.setEngine(engine);
	}

	private void init() {
		getHolder().addCallback(this);
		mPlayer = new SoundPlayer();

		mRocker = new Rocker();
		bFirst = true;
	}

	// 初始化屏幕输入按键区域
	private void initRocker(Rocker rocker, int lcd_w, int lcd_h) {
		// Screens wider than 480 px get larger controls. For an 800x480 surface, Start spans x
		// 683..800, y 80..160, and the direction pad spans x -50..250, y 230..530, overhanging the
		// left and bottom edges by 50.
		StartButton start;
		OptionButton option;
		DirectionPad direction;
		Abutton a;
		Bbutton b;
		Cbutton c;
		if (lcd_w > 480) {
			start = new StartButton(cont);
			start.setEngine(mEngine);
			start.left = lcd_w - 117;
			start.top = 80;
			start.right = lcd_w;
			start.bottom = 160;
			rocker.addItem(start);

			option = new OptionButton(cont);
			option.setEngine(mEngine);
			option.left = lcd_w - 117;
			option.top = 140;
			option.right = lcd_w;
			option.bottom = 220;
			rocker.addItem(option);

			direction = new DirectionPad(cont);
			direction.setEngine(mEngine);
			direction.left = -50;
			direction.right = 250;
			direction.top = lcd_h - 250;
			direction.bottom = lcd_h + 50;
			rocker.addItem(direction);
			rocker.setUnHandleTouchListener(direction);

			a = new Abutton(cont);
			a.setEngine(mEngine);
			a.left = lcd_w - 210;
			a.right = lcd_w - 110;
			a.top = lcd_h - 110;
			a.bottom = lcd_h - 10;
			rocker.addItem(a);

			b = new Bbutton(cont);
			b.setEngine(mEngine);
			b.left = lcd_w - 100;
			b.right = lcd_w;
			b.top = lcd_h - 110;
			b.bottom = lcd_h - 10;
			rocker.addItem(b);

			c = new Cbutton(cont);
			c.setEngine(mEngine);
			c.left = lcd_w - 100;
			c.right = lcd_w;
			c.top = lcd_h - 220;
			c.bottom = lcd_h - 120;
			rocker.addItem(c);
		} else {
			// For a 480x320 surface, the A button spans x 340..400, y 250..310, and B spans x
			// 420..480 on the same row.
			start = new StartButton(cont);
			start.setEngine(mEngine);

			start.left = lcd_w - 90;
			start.top = 80;
			start.right = lcd_w;
			start.bottom = 160;
			rocker.addItem(start);

			option = new OptionButton(cont);
			option.setEngine(mEngine);

			option.left = lcd_w - 90;
			option.top = 120;
			option.right = lcd_w;
			option.bottom = 200;
			rocker.addItem(option);

			direction = new DirectionPad(cont);
			direction.setEngine(mEngine);
			direction.left = 0;
			direction.right = 160;
			direction.top = lcd_h - 160;
			direction.bottom = lcd_h;
			rocker.addItem(direction);
			rocker.setUnHandleTouchListener(direction);

			a = new Abutton(cont);
			a.setEngine(mEngine);
			a.left = lcd_w - 140;
			a.right = lcd_w - 80;
			a.top = lcd_h - 70;
			a.bottom = lcd_h - 10;
			rocker.addItem(a);

			b = new Bbutton(cont);
			b.setEngine(mEngine);
			b.left = lcd_w - 60;
			b.right = lcd_w;
			b.top = lcd_h - 70;
			b.bottom = lcd_h - 10;
			rocker.addItem(b);

			c = new Cbutton(cont);
			c.setEngine(mEngine);
			c.left = lcd_w - 60;
			c.right = lcd_w;
			c.top = lcd_h - 140;
			c.bottom = lcd_h - 80;
			rocker.addItem(c);

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the view goes to the rocker, and its result reports whether the event was
		// consumed.
		return mRocker.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (bFirst) {
			// 初始化屏幕输入按键区域
			initRocker(mRocker, width, height);
			bFirst = false;
		}

		// stop() waits for the old thread to end before its bitmap is recycled and a new one is
		// started on this holder.
		if (mRenderer != null) {
			mRenderer.stop();
		}

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		// The bitmap takes the engine's native display size, not the surface size; the render loop
		// scales it to the canvas.
		mBitmap = Bitmap.createBitmap(mEngine.getDisplayWidth(),
				mEngine.getDisplayHeight(), Bitmap.Config.RGB_565);

		mEngine.setWindowSize(width, height);
		mEngine.start();

		mRenderer = new RendererRunnable(holder);
		Thread renderer = new Thread(mRenderer, "gmrenderer");
		renderer.start();

		mPlayer.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the copy fails, the path is null and no file is selected, but the sound player is
		// still prepared.
		String fileName = loadSimulateFile("hundouluo.nes");
		if (fileName != null) {
			mEngine.selectSimulateFile(fileName);
		}

		mPlayer.prepare();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mPlayer.stop();

		mEngine.stop();

		if (mRenderer != null && !mRenderer.isStop()) {
			mRenderer.stop();
		}

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	// Copies the named asset into the app's files directory and returns its path
	private String loadSimulateFile(String name) {
		Context context = getContext();
		String path = context.getFilesDir().getAbsolutePath()
				+ File.separator + name;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			AssetManager mgr = context.getAssets();
			in = mgr.open(name);

			out = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks while the stream reports bytes available, writing exactly the
			// count each read returned.
			while (in.available() > 0) {
				int read = in.read(buffer);
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Log.e(TAG, "error when load simulate file: " + name);
			// An IOException from opening, reading or writing returns null. The finally block
			// still closes whichever streams were opened and ignores errors from closing.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}

		return path;
	}

	/**
	 * Render loop run on its own thread. It draws until stop is set, then sets terminate and
	 * notifies its own monitor so that stop() can return.
	 */
	private class RendererRunnable implements Runnable {
		private SurfaceHolder holder;

		private volatile boolean stop;
		private volatile boolean terminate;
		private Object lock;
		private Rect srcRect;
		private Rect dstRect;

		private long start;
		private int count;

		public RendererRunnable(SurfaceHolder holder) {
			this.holder = holder;
			lock = new Object();
			stop = false;
			terminate = false;
			srcRect = new Rect();
			dstRect = new Rect();

			if (Debug.DEBUG_PERFORMACE) {
				start = SystemClock.elapsedRealtime();
				count = 0;
			}
		}

		/**
		 * Blocks the caller until run has signalled termination. Because terminate is checked
		 * while holding the monitor, a thread that has already finished is not waited on, and an
		 * interrupt ends the wait without being rethrown.
		 */
		public void stop() {
			stop = true;

			render();
			synchronized (this) {
				if (!terminate) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}

		public boolean isStop() {
			return stop;
		}

		public void render() {
			synchronized (lock) {
				lock.notify();
			}
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);

			while (!stop) {
				if (Debug.DEBUG_PERFORMACE) {
					if (count > 20) {
						start = SystemClock.elapsedRealtime();
						count = 0;
					}

					count = count + 1;
				}

				Canvas canvas;
				// Retries until a canvas is available or stop is set. A null canvas after stop
				// leaves the loop, so terminate is still signalled.
				do {
					canvas = holder.lockCanvas();

					// 异常情况下,canvas可能为空
				} while (canvas == null && !stop);
				if (canvas == null) {
					break;
				}
				if (mBitmap != null
						&& !mBitmap.isRecycled()) {
					if (Debug.DEBUG_PERFORMACE) {
						long now = SystemClock.elapsedRealtime();
						// Caps the debug frame rate at 20 per second: if 30 ms have passed since
						// the last frame, it sleeps 20 ms to complete the 50 ms period.
						if (now - start < (1000 / 20)) {
							try {
								Thread.sleep(1000 / 20 - (now - start));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						start = now;
					}

					// The engine fills the bitmap in place. srcRect covers the whole bitmap and
					// dstRect the whole canvas, so a 100x80 bitmap on a 400x320 canvas is drawn
					// four times larger.
					mEngine.render(mBitmap, false);

					srcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
					dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
					canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
				}

				// Controls are drawn after the frame so they sit on top, and they are drawn even
				// when no bitmap is available.
				mRocker.draw(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
			terminate = true;
			synchronized (this) {
				notify();
			}
			Log.i(TAG, "render thread terminate");
		}
	}
}
