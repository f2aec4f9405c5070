/*
 * Checks GameCanvas's state machine using a canvas whose update only counts its calls, so the test
 * can tell whether the frame thread is ticking. One test walks the states from ready to running,
 * paused, running again, suspended and stopped, and checks which calls are refused along the way.
 * The other drives the state through a popup menu's keys. Phone.start must run first, because each
 * canvas is built on CatMID.instance.
 */
package Master;

import static Master.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The frame thread's states and the menu's hold on them.
 */
public class GameCanvasTest {

	/**
	 * Volatile because the frame thread writes it through update while the test thread reads it in
	 * waitFor and in the freeze check.
	 */
	private volatile int updates = 0;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	private GameCanvas canvas() {
		return new GameCanvas(CatMID.instance) {
			protected void update() {
				updates++;
			}
		};
	}

	@Test
	public void statesChangeOnlyAlongTheAllowedPaths() throws Exception {
		GameCanvas c = canvas();
		assertEquals(GameCanvas.STATE_READY, c.getState());
		assertFalse(c.pause());
		assertFalse(c.resume());
		assertTrue(c.canEnter(GameCanvas.STATE_IDLE));
		assertTrue(c.beginFrame());
		assertFalse(c.beginFrame());
		waitFor("a frame", () -> updates > 0);
		c.hideNotify();
		assertEquals(GameCanvas.STATE_PAUSED, c.getState());
		assertTrue(c.canEnter(GameCanvas.STATE_RESUMING));
		assertFalse(c.canEnter(GameCanvas.STATE_IDLE));
		// No frame may tick while paused, so the count taken here must be unchanged 200 ms later.
		int frozen = updates;
		Thread.sleep(200);
		assertEquals(frozen, updates);
		c.showNotify();
		assertEquals(GameCanvas.STATE_RUNNING, c.getState());
		assertTrue(c.suspend());
		assertFalse(c.suspend());
		assertFalse(c.canEnter(GameCanvas.STATE_PAUSED));
		c.stop();
		waitFor("the thread's end", () -> c.thread == null);
	}

	@Test
	public void menuRunsTheFramesAndGivesBackTheState() throws Exception {
		GameCanvas c = canvas();
		c.menu = new PopupMenu(new String[] { "a", "b" }, false, PopupMenu.ALIGN_CENTER);
		// With the menu closed, DOWN returns 0; soft-left then opens the menu, returns -1 and puts
		// the state to RUNNING.
		assertEquals(0, c.handleKey(GameCanvas.DOWN));
		assertEquals(-1, c.handleKey(GameCanvas.KEY_SOFT_LEFT));
		assertEquals(GameCanvas.STATE_RUNNING, c.getState());
		assertEquals(-1, c.handleKey(GameCanvas.DOWN));
		// The selection moved from index 0 to 1, so FIRE returns the 1-based item 2 and restores
		// the READY state held before the menu opened.
		assertEquals(2, c.handleKey(GameCanvas.FIRE));
		assertEquals(GameCanvas.STATE_READY, c.getState());

		c.beginFrame();
		// When the menu is opened from PAUSED it runs frames, and soft-right closes it and puts
		// PAUSED back.
		c.pause();
		c.handleKey(GameCanvas.KEY_SOFT_LEFT);
		assertEquals(GameCanvas.STATE_RUNNING, c.getState());
		assertEquals(-1, c.handleKey(GameCanvas.KEY_SOFT_RIGHT));
		assertEquals(GameCanvas.STATE_PAUSED, c.getState());
		c.stop();
	}
}
