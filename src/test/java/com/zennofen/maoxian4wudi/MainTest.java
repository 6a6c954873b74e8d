/*
 * Checks what Main's render thread puts on GameScreen's surface and how the thread follows the
 * surface's life. It covers the engine frame stretched under the controls, and threads that end
 * with the surface and start again with a new one. It also covers no post when no canvas is given,
 * and no recycled frame bitmap while a frame is being drawn.
 */
package com.zennofen.maoxian4wudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void showsTheEngineFrameStretchedWithTheControlsOnTop() throws Exception {
		GameScreen game = new GameScreen().create();
		int background = GameScreen.frame().getPixel(0, 0);
		assertNotEquals("the asset is loaded", Color.BLACK, background);
		// Polls up to 250 times at 20 ms each, about 5 s, for the first posted frame.
		for (int i = 0; i < 250 && game.screen.getPixel(400, 20) != background; i++) {
			Thread.sleep(20);
		}
		assertEquals(background, game.screen.getPixel(400, 20));
		// The 256 x 240 frame is stretched over 800 x 480: the block's middle lands 3.125 and 2 times as far.
		int[] block = GameScreen.block();
		// For example, a block at 100, 50 is checked on screen at 108 × 800 / 256 = 337 and 58 × 2
		// = 116.
		assertEquals(block[2], game.screen.getPixel((block[0] + 8) * 800 / 256, (block[1] + 8) * 2));
		// The A button is drawn at 590, 370.
		int a = game.screen.getPixel(620, 400);
		assertTrue(Color.red(a) > 0xA0 && Color.green(a) < 0x60);
		// Saves the screen as target/screen.png so it can be looked at.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			game.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Destroying the surface ends the render thread, the engine and the sound; a new surface
		// starts them again.
		Thread renderer = GameScreen.thread("gmrenderer");
		game.destroy();
		// Waits at most 2 s for the renderer to end.
		renderer.join(2000);
		assertFalse(renderer.isAlive());
		assertNull(GameScreen.thread("gmengine"));
		assertNull(GameScreen.thread("gmsound"));
		game.create();
		assertNotNull(GameScreen.thread("gmengine"));
		assertNotNull(GameScreen.thread("gmsound"));
		game.destroy();
	}

	@Test
	public void noCanvasIsPostedWhenTheSurfaceGoesWhileItGivesNone() throws Exception {
		List<Canvas> posted = new ArrayList<>();
		GameScreen game = new GameScreen() {
			@Override
			public Canvas lockCanvas() {
				return null;
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				posted.add(canvas);
			}
		}.create();
		Thread.sleep(50);
		game.destroy();
		// Passes only if the renderer skips the post whenever lockCanvas gives null.
		assertTrue(posted.isEmpty());
	}

	@Test
	public void aNewSizeWaitsForTheFrameBeingDrawnBeforeItsBitmapGoes() throws Exception {
		CountDownLatch drawing = new CountDownLatch(1);
		List<Bitmap> recycled = new ArrayList<>();
		GameScreen game = new GameScreen() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(buffer) {
					@Override
					public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
						// Only the engine's 256-wide frame is held up; the latch lets the test
						// change the size during the 300 ms that this draw sleeps.
						if (bitmap.getWidth() == 256) {
							drawing.countDown();
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
							}
							if (bitmap.isRecycled()) {
								recycled.add(bitmap);
								return;
							}
						}
						super.drawBitmap(bitmap, src, dst, paint);
					}
				};
			}
		}.create();
		drawing.await();
		// This runs on the test thread while the renderer sleeps inside drawBitmap, so the test
		// passes only if it waits for that draw before recycling the frame bitmap.
		game.surface.surfaceChanged(game, PixelFormat.RGB_565, 800, 480);
		game.destroy();
		assertTrue(recycled.isEmpty());
	}
}
