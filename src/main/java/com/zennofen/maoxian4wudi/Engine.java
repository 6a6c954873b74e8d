package com.zennofen.maoxian4wudi;

import android.graphics.Bitmap;

/**
 * The app's side of the native core: runs GameEntry.loop() on a thread of its own and keeps the
 * held buttons as a bit mask (1 A, 2 B, 4 Select, 8 Start, 16 Up, 32 Down, 64 Left, 128 Right).
 */
public class Engine {
	private GameEntry mEntry = GameEntry.instance();
	private Thread mLoop;
	private int mKeys;

	public int getDisplayWidth() {
		return mEntry.getDisplayWidth();
	}

	public int getDisplayHeight() {
		return mEntry.getDisplayHeight();
	}

	public void setWindowSize(int width, int height) {
		mEntry.setWindowSize(width, height);
	}

	public void selectSimulateFile(String path) {
		mEntry.selectSimulateFile(path);
	}

	/**
	 * Starts the loop thread; nothing more while it runs.
	 */
	public synchronized void start() {
		if (mLoop != null && mLoop.isAlive()) {
			return;
		}
		mLoop = new Thread(new Runnable() {
			@Override
			public void run() {
				mEntry.loop();
			}
		}, "gmengine");
		mLoop.start();
	}

	/**
	 * Ends the loop and waits for its thread.
	 */
	public synchronized void stop() {
		if (mLoop == null) {
			return;
		}
		mEntry.stop();
		try {
			mLoop.join();
		} catch (InterruptedException e) {
		}
		mLoop = null;
	}

	public void render(Bitmap bitmap, boolean force) {
		mEntry.fillFrame(bitmap, force);
	}

	/**
	 * A press (up false) sets the key's bits, a release clears them.
	 */
	public synchronized void updateKeyCode(int key, boolean up) {
		mKeys = up ? mKeys & ~key : mKeys | key;
		mEntry.setKeyCode(mKeys);
	}

	public void muteAudio(boolean mute) {
		mEntry.muteAudio(mute ? 1 : 0);
	}

	public int saveGame() {
		return mEntry.saveGame();
	}

	public int loadGame() {
		return mEntry.loadGame();
	}

	public int getSampleRateInHz() {
		return mEntry.getSampleRateInHz();
	}

	public int getSoundBufferSize() {
		return mEntry.getSoundBufferSize();
	}

	public int fillSound(BufObj buf, boolean force) {
		return mEntry.fillSound(buf, force);
	}
}
