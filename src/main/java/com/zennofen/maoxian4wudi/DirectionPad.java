package com.zennofen.maoxian4wudi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * On-screen direction pad: the direction from the pad's centre to the finger presses Up 16, Down
 * 32, Left 64 or Right 128, two of them on the diagonals. As the unhandled-touch listener it steers
 * from touches that land on no control too.
 */
public class DirectionPad extends Rocker.Item implements Rocker.OnUnHandleTouchListener {
	private Bitmap bmpPad;
	private Bitmap bmpDirection;
	private Rect dstRect = new Rect();
	private Engine mEngine;
	private int mKeys;
	private int mX, mY;

	public DirectionPad(Context context) {
		bmpPad = BitmapFactory.decodeResource(context.getResources(), R.drawable.pad);
		bmpDirection = BitmapFactory.decodeResource(context.getResources(), R.drawable.direction);
	}

	public void setEngine(Engine engine) {
		mEngine = engine;
	}

	@Override
	public boolean accept(int id, int x, int y) {
		return this.id < 0;
	}

	@Override
	public void enter(int id, int x, int y) {
		this.id = id;
		over(id, x, y);
	}

	@Override
	public void over(int id, int x, int y) {
		mX = x - left;
		mY = y - top;
		int dx = x - (left + right) / 2;
		int dy = y - (top + bottom) / 2;
		int keys = 0;
		// Beyond a small dead zone, each axis within about 63 degrees of the finger gives its key.
		int dead = (right - left) / 10;
		if (dx * dx + dy * dy > dead * dead) {
			if (2 * Math.abs(dx) > Math.abs(dy)) {
				keys |= dx > 0 ? 128 : 64;
			}
			if (2 * Math.abs(dy) > Math.abs(dx)) {
				keys |= dy > 0 ? 32 : 16;
			}
		}
		setKeys(keys);
	}

	@Override
	public void exit() {
		setKeys(0);
		this.id = -1;
	}

	private void setKeys(int keys) {
		if ((mKeys & ~keys) != 0) {
			mEngine.updateKeyCode(mKeys & ~keys, true);
		}
		if ((keys & ~mKeys) != 0) {
			mEngine.updateKeyCode(keys & ~mKeys, false);
		}
		mKeys = keys;
	}

	@Override
	public void draw(Canvas canvas) {
		int w = right - left;
		int h = bottom - top;
		dstRect.set(0, 0, w, h);
		canvas.drawBitmap(bmpPad, null, dstRect, null);
		int x = id < 0 ? w / 2 : mX;
		int y = id < 0 ? h / 2 : mY;
		dstRect.set(x - w / 6, y - h / 6, x + w / 6, y + h / 6);
		canvas.drawBitmap(bmpDirection, null, dstRect, null);
	}
}
