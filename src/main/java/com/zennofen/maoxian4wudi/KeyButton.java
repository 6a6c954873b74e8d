package com.zennofen.maoxian4wudi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * On-screen button: a press sends its key code down, and a release sends it up. The drawable is
 * sized by Main.dm, as OptionButton does.
 */
public class KeyButton extends Rocker.Item {
	private Bitmap bmpButton;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private Engine mEngine;
	private int mKey;

	public KeyButton(Context context, int drawable, int key, int width, int height,
			int smallWidth, int smallHeight) {
		mKey = key;
		bmpButton = BitmapFactory.decodeResource(context.getResources(), drawable);
		srcRect.set(0, 0, bmpButton.getWidth(), bmpButton.getHeight());
		if (Main.dm.widthPixels > 480) {
			dstRect.set(0, 0, width, height);
		} else {
			dstRect.set(0, 0, smallWidth, smallHeight);
		}
	}

	public void setEngine(Engine engine) {
		mEngine = engine;
	}

	@Override
	public boolean accept(int id, int x, int y) {
		// The pointer that holds the button is refused until exit.
		return (this.id < 0 || (id != this.id));
	}

	@Override
	public void enter(int id, int x, int y) {
		this.id = id;
		mEngine.updateKeyCode(mKey, false);
	}

	@Override
	public void over(int id, int x, int y) {
	}

	@Override
	public void exit() {
		mEngine.updateKeyCode(mKey, true);
		this.id = -1;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bmpButton, srcRect, dstRect, null);
	}
}
