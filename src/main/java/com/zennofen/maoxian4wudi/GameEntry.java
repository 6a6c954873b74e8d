/*
 * Loads the native library "nes" when the class loads and exposes it through one lazily created
 * instance whose constructor calls the native initial(). Every other member is a native call
 * covering display size, frame and sound buffers, key input, save and load, and the run lifecycle.
 */
package com.zennofen.maoxian4wudi;

import android.graphics.Bitmap;

import java.nio.Buffer;

public final class GameEntry {
	static {
		// 加载库
		System.loadLibrary("nes");
		}
		
	//创建对象
	private static GameEntry m_game_entry = null;
	private GameEntry() {
		initial();
	}
	/**
	 * 获得单例
	 */
	public synchronized static GameEntry instance() {
	    if (m_game_entry == null) {
	        synchronized (GameEntry.class) {
	            if (m_game_entry == null) {
	                m_game_entry = new GameEntry();
	            }
	        }
	    }
	    return m_game_entry;
	}

	public native int initial();

	public native void resume();

	public native void setWindowSize(int width, int height);

	public native void setKeyCode(int keyCode);

	public native void selectSimulateFile(String files);

	public native int getDisplayWidth();

	public native int getDisplayHeight();

	public native void fillFrame(Bitmap bitmap, boolean force);

	public native void setSoundBuffer(Buffer buffer);

	public native int getSoundBufferSize();

	public native int getSampleRateInHz();

	public native void setSoundWriter(SoundWriter writer);

	public native int fillSound(BufObj buf, boolean force);

	public native void setSoundLevel(float level1, float level2, float level3,
			float level4, float level5);

	public native void prepare();

	public native void muteAudio(int isMute);

	public native int saveGame();
	
	public native int loadGame();

	public native void loop();

	public native void stop();

	public native void deinit();

	/**
	 * Callback passed to setSoundWriter; it receives int values one at a time through write.
	 */
	public interface SoundWriter {
		void write(int value);
	}
}
