package Master;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CatMID extends MIDlet {

	static CatMID instance;

	static GameScreen screen = null;

	public CatMID() {
		instance = this;
	}

	public void startApp() {
		// startApp runs again on every resume, so the start screen is shown only on the first
		// start, when nothing is shown yet and createScreen has not built the game screen.
		if (null == screen && null == getDisplay().getCurrent()) {
			GameCanvas c = new SplashScreen(this);
			c.showDisplayable(c);
		}
	}

	static Display getDisplay() {
		return Display.getDisplay(instance);
	}

	static void createScreen() {
		screen = new GameScreen(instance);
		screen.showDisplayable(screen);
	}

	public void pauseApp() {
		if (null != screen)
			screen.pause();
	}

	public void destroyApp(boolean arg0) {
	}

	public static void exit() {
		screen.stop();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

}
