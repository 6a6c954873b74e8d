package com.zennofen.maoxian4wudi;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The on-screen controls: hands each pointer to the control it went down on, or to the
 * unhandled-touch listener, until it goes up, and draws every control.
 */
public class Rocker {
	/**
	 * Gets the pointers that no control takes.
	 */
	public interface OnUnHandleTouchListener {
		void enter(int id, int x, int y);

		void over(int id, int x, int y);

		void exit();
	}

	/**
	 * A control on its rectangle (left, top, right, bottom); id is the pointer that holds it, -1
	 * when none.
	 */
	public static abstract class Item implements OnUnHandleTouchListener {
		public int id = -1;
		public int left, top, right, bottom;

		public abstract boolean accept(int id, int x, int y);

		public abstract void draw(Canvas canvas);
	}

	private ArrayList<Item> mItems = new ArrayList<Item>();
	private SparseArray<OnUnHandleTouchListener> mHeld = new SparseArray<OnUnHandleTouchListener>();
	private OnUnHandleTouchListener mUnHandle;

	public void addItem(Item item) {
		mItems.add(item);
	}

	public void setUnHandleTouchListener(OnUnHandleTouchListener listener) {
		mUnHandle = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		int id = event.getPointerId(index);
		int x = (int) event.getX(index);
		int y = (int) event.getY(index);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			OnUnHandleTouchListener taker = mUnHandle;
			for (Item item : mItems) {
				if (x >= item.left && x < item.right && y >= item.top && y < item.bottom
						&& item.accept(id, x, y)) {
					taker = item;
					break;
				}
			}
			if (taker != null) {
				mHeld.put(id, taker);
				taker.enter(id, x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				OnUnHandleTouchListener holder = mHeld.get(event.getPointerId(i));
				if (holder != null) {
					holder.over(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			OnUnHandleTouchListener holder = mHeld.get(id);
			mHeld.remove(id);
			if (holder != null) {
				holder.exit();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < mHeld.size(); i++) {
				mHeld.valueAt(i).exit();
			}
			mHeld.clear();
			break;
		default:
		}
		return true;
	}

	public void draw(Canvas canvas) {
		for (Item item : mItems) {
			canvas.save();
			canvas.translate(item.left, item.top);
			item.draw(canvas);
			canvas.restore();
		}
	}
}
