package com.zennofen.maoxian4wudi;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the engine's sound on the music stream: a thread has the engine fill a BufObj and writes
 * what was filled to an AudioTrack.
 */
public class SoundPlayer implements Runnable {
	private Engine mEngine;
	private AudioTrack mTrack;
	private Thread mThread;
	private volatile boolean mPlaying;

	public void setEngine(Engine engine) {
		mEngine = engine;
	}

	public synchronized void prepare() {
		int rate = mEngine.getSampleRateInHz();
		int size = Math.max(mEngine.getSoundBufferSize(), AudioTrack.getMinBufferSize(rate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
	}

	/**
	 * Starts the playing thread; nothing more while it runs.
	 */
	public synchronized void start() {
		if (mThread != null || mTrack == null) {
			return;
		}
		mPlaying = true;
		mTrack.play();
		mThread = new Thread(this, "gmsound");
		mThread.start();
	}

	public synchronized void stop() {
		mPlaying = false;
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
			mThread = null;
		}
		if (mTrack != null) {
			mTrack.stop();
			mTrack.release();
			mTrack = null;
		}
	}

	@Override
	public void run() {
		BufObj buf = new BufObj(mEngine.getSoundBufferSize());
		while (mPlaying) {
			int filled = mEngine.fillSound(buf, false);
			if (filled > 0) {
				mTrack.write(buf.buf, 0, filled);
			}
		}
	}
}
