/*
 * Files scores through the private insertScore, called by reflection on a GameScreen whose frame
 * thread is stopped at once, after both ten-entry tables are blanked. The return value is the
 * 0-based row taken, or -1 when the score does not fit.
 */
package Master;

import static Master.Phone.call;
import static Master.Phone.get;
import static Master.Phone.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The ten-entry score table.
 */
public class GameScreenTest {

	@Test
	public void scoresAreFiledHighestFirstAndTheTenthDrops() throws Exception {
		Phone.start();
		GameScreen screen = new GameScreen(CatMID.instance);
		screen.stop();
		set(screen, "playerNames", new String[] { "", "", "", "", "", "", "", "", "", "" });
		set(screen, "scores", new int[10]);
		Class<?>[] types = { int.class, String.class };
		assertEquals((byte) 0, call(screen, "insertScore", types, 30, "a"));
		assertEquals((byte) 0, call(screen, "insertScore", types, 50, "b"));
		// An equal score goes above the older ones: c's 30 lands at row 1, ahead of a.
		assertEquals((byte) 1, call(screen, "insertScore", types, 30, "c"));
		assertEquals((byte) 3, call(screen, "insertScore", types, -5, "d"));
		for (int i = 0; i < 6; i++)
			call(screen, "insertScore", types, 10, "e" + i);
		// After the six 10s the ten rows end with d at -5, so -9 fits nowhere; the 20 then takes
		// row 3 and pushes d off the end.
		assertEquals((byte) -1, call(screen, "insertScore", types, -9, "f"));
		assertEquals((byte) 3, call(screen, "insertScore", types, 20, "g"));
		assertArrayEquals(new String[] { "b", "c", "a", "g", "e5", "e4", "e3", "e2", "e1", "e0" },
				(String[]) get(screen, "playerNames"));
		assertArrayEquals(new int[] { 50, 30, 30, 20, 10, 10, 10, 10, 10, 10 }, (int[]) get(screen, "scores"));
	}
}
