package com.zennofen.maoxian4wudi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

/**
 * Starts Main as Robolectric does and plays Android's part for its surface: the canvas that the
 * render thread locks draws on an 800 x 480 buffer, which each post shows as the screen.
 */
class GameScreen extends ShadowSurfaceView.FakeSurfaceHolder {
	final Bitmap buffer = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
	volatile Bitmap screen = buffer.copy(Bitmap.Config.RGB_565, false);
	final Main main = Robolectric.buildActivity(Main.class).setup().get();
	final GMSurface surface = main.findViewById(R.id.gmsurface);

	@Override
	public Canvas lockCanvas() {
		return new Canvas(buffer);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		screen = buffer.copy(Bitmap.Config.RGB_565, false);
	}

	GameScreen create() {
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(this);
			callback.surfaceChanged(this, PixelFormat.RGB_565, 800, 480);
		}
		return this;
	}

	void destroy() {
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(this);
		}
	}

	/** Touches the surface; each pointer is given as id, x, y. */
	void touch(int action, int... pointers) {
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointers[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		surface.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
	}

	/** The engine's frame as the stand-in core paints it now. */
	static Bitmap frame() {
		Bitmap frame = Bitmap.createBitmap(256, 240, Bitmap.Config.RGB_565);
		GameEntry.instance().fillFrame(frame, true);
		return frame;
	}

	/** The block's left, top and colour in the engine's frame: its pixels alone are bright red. */
	static int[] block() {
		Bitmap frame = frame();
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 256; x++) {
				if (Color.red(frame.getPixel(x, y)) > 0xC0) {
					return new int[] {x, y, frame.getPixel(x, y)};
				}
			}
		}
		throw new AssertionError("no block in the frame");
	}

	/** The buttons that Main's engine holds. */
	int keys() throws Exception {
		Field engine = Main.class.getDeclaredField("mEngine");
		engine.setAccessible(true);
		Field keys = Engine.class.getDeclaredField("mKeys");
		keys.setAccessible(true);
		return keys.getInt(engine.get(main));
	}

	/** The live thread of that name, or null. */
	static Thread thread(String name) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(name) && thread.isAlive()) {
				return thread;
			}
		}
		return null;
	}
}
