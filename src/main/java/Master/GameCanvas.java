package Master;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * One worker thread, started in the constructor, ticks update() or the open menu's animation every
 * frameDelay ms while the state is RUNNING.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

	protected Thread thread = null;

	// 游戏状态枚举
	/** 游戏就绪（暂停） */
	public final static byte STATE_READY = 0;
	/** 游戏运行中 */
	public final static byte STATE_RUNNING = 1;
	/** 游戏暂停 */
	public final static byte STATE_PAUSED = 2;
	public final static byte STATE_IDLE = 3;
	public final static byte STATE_RESUMING = 4;
	/** 游戏结束 */
	public final static byte STATE_EXIT = 5;

	/** 画布宽度 */
	public final static int SCREEN_WIDTH = 176;
	/** 画布高度 */
	public final static int SCREEN_HEIGHT = 204;

	/**
	 * Raw key codes compared directly with incoming keyCode values, not Canvas game actions.
	 */
	public final static int UP = -1;
	public final static int DOWN = -6;
	public final static int LEFT = -2;
	public final static int RIGHT = -5;
	public final static int FIRE = -20;
	public final static int KEY_SOFT_RIGHT = -22;
	public final static int KEY_SOFT_LEFT = -21;

	protected byte state = STATE_READY;
	protected byte previousState = STATE_EXIT;

	protected int frameDelay = 50;

	private long lastFrameTime = 0;

	protected PopupMenu menu;
	protected MIDlet midlet;

	private boolean needsRepaint = false;

	public GameCanvas(MIDlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		thread = new Thread(this);
		thread.start();
	}

	byte getState() {
		return state;
	}

	void setFrameDelay(int delay) {
		frameDelay = delay;
	}

	protected abstract void update();

	void showDisplayable(Displayable nextDisplayable) {
		Display.getDisplay(midlet).setCurrent(nextDisplayable);
	}

	@Override
	public void run() {
		long lastTime = System.currentTimeMillis();
		while (true) {
			// An exception in one frame is printed and the loop carries on with the next frame.
			try {
				// Outside RUNNING the loop only sleeps (50 ms if frameDelay is not positive), so
				// the thread lives until STATE_EXIT breaks the loop.
				if (state != STATE_RUNNING) {
					if (state != STATE_EXIT) {
						needsRepaint = false;
						if (frameDelay > 0)
							Thread.sleep(frameDelay);
						else
							Thread.sleep(50);
					} else {
						break;
					}
					continue;
				} else {
					if (menu != null && menu.isOpen()) {
						menu.animate();
						repaint(
								menu.originX, 
								menu.originY, 
								menu.originX + menu.width, 
								menu.originY + menu.height);
					} else {
						update();
					}
					if (frameDelay > 0) {
						long now = System.currentTimeMillis();
						// Sleep only what is left of the frame: with frameDelay 50 and 30 ms
						// spent, it sleeps 20 ms.
						if (now - lastTime < frameDelay) {
							Thread.sleep(frameDelay - (now - lastTime));
						}
						lastTime = System.currentTimeMillis();
					} else {
						// A non-positive frame delay while running ends the loop on the next pass.
						state = STATE_EXIT;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		needsRepaint = false;
		thread = null;
	}

	boolean beginFrame() {
		if (state == STATE_READY) {
			state = STATE_RUNNING;
			return true;
		} else {
			return false;
		}
	}

	protected void paint(Graphics g) {
		if (menu != null)
			menu.paintMenu(g, state);
	}

	protected int handleKey(int keyCode) {
		if (menu == null)
			return 0;
		int result = menu.handleKey(keyCode);
		// Opening the menu forces RUNNING so the menu animates, and saves the prior state. Closing
		// the menu restores that state once, then previousState EXIT means nothing is saved.
		if (menu.isOpen()) {
			if (state != STATE_RUNNING) {
				previousState = state;
				if (state == STATE_READY) {
					beginFrame();
				} else {
					resume();
				}
			}
		} else {
			if (previousState != STATE_EXIT) {
				switch (previousState) {
				case STATE_READY:
					suspend();
					break;
				case STATE_PAUSED:
					pause();
					break;
				}
				previousState = STATE_EXIT;
			}
		}

		if (result != 0) {
			// need to perform some action, repaint canvas
			if (result == -1 || !menu.isOpen()) {
				repaint(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
			} else {
				repaint(menu.originX, menu.originY, menu.originX
						+ menu.width, menu.originY + menu.height);
			}
			return result;
		}
		return 0;
	}

	/**
	 * States without a case (RUNNING, EXIT) can always be entered.
	 */
	boolean canEnter(byte nextState) {
		boolean can = true;
		switch (nextState) {
		case STATE_READY:
			if (!(state == STATE_RUNNING || state == STATE_PAUSED))
				can = false;
			break;
		case STATE_PAUSED:
			if (state != STATE_RUNNING)
				can = false;
			break;
		case STATE_RESUMING:
			if (state != STATE_PAUSED)
				can = false;
			break;
		case STATE_IDLE:
			if (state != STATE_READY)
				can = false;
			break;
		}
		return can;
	}

	boolean resume() {
		if (state == STATE_PAUSED) {
			state = STATE_RUNNING;
			return true;
		}
		return false;
	}

	boolean suspend() {
		// The worker loop clears needsRepaint again on every idle pass.
		if (state != STATE_READY) {
			state = STATE_READY;
			needsRepaint = true;
			return true;
		}
		return false;
	}

	boolean pause() {
		if (canEnter(STATE_PAUSED)) {
			state = STATE_PAUSED;
			needsRepaint = true;
			return true;
		}
		return false;
	}

	void stop() {
		state = STATE_EXIT;
	}

	protected void hideNotify() {
		pause();
	}

	protected void showNotify() {
		resume();
	}
}
