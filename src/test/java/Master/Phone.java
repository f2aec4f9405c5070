package Master;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts Master.CatMID once per JVM in MicroEmulator's headless mode, on the stubs/
 * device with an in-memory record store, and reads the screens' private state.
 */
final class Phone {

	static boolean splashShown = false;

	private static boolean started = false;

	static synchronized GameScreen start() throws Exception {
		if (!started) {
			started = true;
			Headless.main(new String[] { "--device", "handset/device.xml", "--appclassloader", "system",
					"Master.CatMID" });
			waitFor("the splash", () -> current() instanceof SplashScreen);
			// The phone may pause and resume the MIDlet while the splash counts down.
			Displayable splash = current();
			CatMID.instance.pauseApp();
			CatMID.instance.startApp();
			boolean[] shown = { false };
			CatMID.getDisplay().callSerially(() -> shown[0] = true);
			waitFor("the resume", () -> shown[0]);
			splashShown = current() == splash;
			((SplashScreen) current()).keyPressed(GameCanvas.FIRE);
			waitFor("the game screen", () -> CatMID.screen != null && current() == CatMID.screen);
		}
		return CatMID.screen;
	}

	static Displayable current() {
		return Display.getDisplay(CatMID.instance).getCurrent();
	}

	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the menu, moves down to the 1-based item and picks it with fire. */
	static void choose(GameScreen s, int item) throws Exception {
		s.keyPressed(GameCanvas.KEY_SOFT_LEFT);
		while ((Integer) get(s.menu, "selectedIndex") != item - 1)
			s.keyPressed(GameCanvas.DOWN);
		s.keyPressed(GameCanvas.FIRE);
	}

	static Command command(Displayable d, String label) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(d))
			if (((Command) c).getLabel().equals(label))
				return (Command) c;
		throw new AssertionError("no command " + label);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	static Object call(Object o, String name, Class<?>[] types, Object... args) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(o, args);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Cards of the given values in the order given; 45 and 90 are the jokers. */
	static Card[] cards(int... values) throws Exception {
		Image back = Image.createImage("/pbk.png");
		Card[] c = new Card[20];
		for (int i = 0; i < values.length; i++)
			c[i] = new Card(back, back, values[i], values[i] > 15 ? CardGame.SUIT_NO_TRUMP : i % 4);
		return c;
	}

	/** Gives a seat the cards, highest first as the hand keeps them. */
	static void deal(PlayerHand hand, int... values) throws Exception {
		set(hand, "handSize", values.length);
		set(hand, "handTiles", cards(values));
		set(hand, "cursor", values.length - 1);
	}
}
