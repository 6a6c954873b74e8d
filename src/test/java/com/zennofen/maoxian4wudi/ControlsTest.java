/*
 * Drives the on-screen controls with GameScreen's touch events and checks the engine's button mask
 * or the block in its frame; each test builds a fresh surface and destroys it afterwards.
 */
package com.zennofen.maoxian4wudi;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On 800 x 480: the pad's centre is at 100, 380, A at 590-690 x 370-470, B at 700-800 x 370-470. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private GameScreen game = new GameScreen().create();

	@After
	public void destroy() {
		game.destroy();
	}

	@Test
	public void aFingerOnAPressesAInTheGame() throws Exception {
		int white = GameScreen.block()[2];
		game.touch(ACTION_DOWN, 0, 620, 400);
		assertEquals(0xFFFF00FF, GameScreen.block()[2]);
		game.touch(ACTION_UP, 0, 620, 400);
		assertEquals(white, GameScreen.block()[2]);
	}

	@Test
	public void thePadPressesTheDirectionsWhereTheFingerLies() throws Exception {
		int[] before = GameScreen.block();
		game.touch(ACTION_DOWN, 0, 200, 380);
		// The point 200, 380 is 100 right of the pad's centre and level with it: 2 × 100 beats 0,
		// but 2 × 0 does not beat 100, so only Right is pressed.
		assertEquals(128, game.keys());
		Thread.sleep(200);
		int[] after = GameScreen.block();
		assertEquals(before[1], after[1]);
		assertTrue(after[0] > before[0]);
		game.touch(ACTION_MOVE, 0, 100, 280);
		assertEquals(16, game.keys());
		game.touch(ACTION_MOVE, 0, 30, 450);
		// Here the offsets are -70 and 70, and each one doubled beats the other, so both Left and
		// Down are pressed.
		assertEquals(64 | 32, game.keys());
		game.touch(ACTION_UP, 0, 30, 450);
		assertEquals(0, game.keys());
	}

	@Test
	public void thePadAndBAreHeldByTwoFingers() throws Exception {
		game.touch(ACTION_DOWN, 0, 200, 380);
		// Action index 1 sends pointer 1 down, on B.
		game.touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 0, 200, 380, 1, 750, 420);
		assertEquals(128 | 2, game.keys());
		// With no index shift, this up belongs to pointer 0, so only the pad lets go.
		game.touch(ACTION_POINTER_UP, 0, 200, 380, 1, 750, 420);
		assertEquals(2, game.keys());
		game.touch(ACTION_MOVE, 1, 740, 410);
		assertEquals(2, game.keys());
		game.touch(ACTION_UP, 1, 740, 410);
		assertEquals(0, game.keys());
	}

	@Test
	public void aSecondDownOfTheHeldPointerIsRefusedAndSteersThePad() throws Exception {
		game.touch(ACTION_DOWN, 0, 620, 400);
		game.touch(ACTION_DOWN, 0, 620, 400);
		// A refuses the pointer that already holds it, so the touch goes to the unhandled-touch
		// listener; 620, 400 lies 520 right of the pad's centre, which gives Right.
		assertEquals(1 | 128, game.keys());
		// This up reaches only the pad, which took over pointer 0, so A's bit stays set.
		game.touch(ACTION_UP, 0, 620, 400);
		// Another pointer takes A and lets it go.
		game.touch(ACTION_DOWN, 1, 620, 400);
		game.touch(ACTION_UP, 1, 620, 400);
		assertEquals(0, game.keys());
	}
}
