/*
 * On-screen option control drawn as a bitmap whose size depends on whether the screen is wider
 * than 480 px. Each press flips the shared static bStart and sends key code 4 to the engine as
 * false; the release sends it as true.
 */
package com.zennofen.maoxian4wudi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class OptionButton extends Rocker.Item {
	private Bitmap bmpOption;
	private Paint paint;
	private Rect srcRect;
	private Rect dstRect;

	private Engine mEngine;
	private Context cont;
	/**
	 * Static, so it is shared by all instances, and each constructor resets it to true.
	 */
	public static boolean bStart = true;
	
	private boolean mPressed;
	
	public OptionButton(Context context) {
		cont = context;
		
		//初始状态为游戏运行，第一次选择按钮后为暂停状态
		bStart = true;

		paint = new Paint();
		paint.setAntiAlias(true);
		
		srcRect = new Rect();
		dstRect = new Rect();
		bmpOption = BitmapFactory.decodeResource(
		        cont.getResources(), R.drawable.button_option);

		srcRect.set(0, 0, bmpOption.getWidth(), bmpOption.getHeight());
		if(Main.dm.widthPixels > 480){
			dstRect.set(0, 0, 117, 80);
		}else{
			dstRect.set(0, 0, 80, 50);
		}

	}
	
	public void setEngine(Engine engine) {
		mEngine = engine;
	}


	/**
	 * Takes a touch only when none is held (id below 0) or when its id differs from the held one.
	 * exit resets id to -1.
	 */
	@Override
	public boolean accept(int id, int x, int y) {
		// 拒绝同一个id事件
		return (this.id < 0 || (id != this.id));
	}

	@Override
	public void enter(int id, int x, int y) {
		this.id = id;
		mPressed = true;

		//状态按下时
		if (!bStart) {
			bStart = true;
		} else {
			bStart = false;
		}
		mEngine.updateKeyCode(4, false);
	}

	@Override
	public void over(int id, int x, int y) {

	}

	@Override
	public void exit() {

		mPressed = false;

		mEngine.updateKeyCode(4, true);

		this.id = -1;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bmpOption, srcRect, dstRect, null);		
	}
}
