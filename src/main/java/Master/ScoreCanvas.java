package Master;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScoreCanvas extends Canvas implements CommandListener {

	private int scrollOffset = 0;
	private int rowCount = 0;
	private String[] names = null;
	private int[] scores = null;
	private GameCanvas parent = null;
	private Font font = null;

	public ScoreCanvas(String[] names, int[] scores, GameCanvas parent) {
		setFullScreenMode(true);

		this.names = names;
		this.scores = scores;
		this.rowCount = 0;
		// Rows end at the first empty name. The rank shown is index + 1, so names and scores must
		// already be in rank order.
		while (rowCount < names.length && names[rowCount].length() > 0)
			rowCount++;
		this.parent = parent;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		addCommand(new Command("\u786E\u5B9A", Command.STOP, 1));
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable displayable) {
		CatMID.getDisplay().setCurrent(parent);
	}

	protected void paint(Graphics g) {
		int screenWidth = GameCanvas.SCREEN_WIDTH;
		int screenHeight = GameCanvas.SCREEN_HEIGHT;

		// Columns: name at 4, score at 176 * 2 / 5 = 70, rank at 70 + (176 - 70) / 2 + 10 = 133.
		int x0 = 0, x1 = screenWidth * 2 / 5;
		int x2 = x1 + (screenWidth - x1) / 2 + 10;
		int y0 = 0, y = y0;
		int rowHeight = font.getHeight() + 1;

		int[] colors = { 0xEFEFFF, 0xFFFFEF };
		g.setFont(font);
		g.setColor(0xA6E6FF);
		g.fillRect(x0, y0, screenWidth, rowHeight);
		g.setColor(0);
		g.drawString("姓名", x0 + 4, y0 + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("积分", x1, y0 + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("排名", x2, y0 + 1, Graphics.TOP | Graphics.LEFT);
		y += rowHeight;

		for (int i = scrollOffset; i < rowCount; i++) {
			g.setColor(colors[i % 2]);
			g.fillRect(x0, y, screenWidth, rowHeight);
			g.setColor(0);
			g.drawString(names[i], x0 + 4, y + 1, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(colors[i % 2]);
			// Refills behind the score column so a long name is cut off at x1 - 2.
			g.fillRect(x1 - 2, y, screenWidth - (x1 - 2), rowHeight);
			g.setColor(0);
			g.drawString(scores[i] + "", x1, y + 1, Graphics.TOP
					| Graphics.LEFT);
			g.drawString((i + 1) + "", x2, y + 1, Graphics.TOP
					| Graphics.LEFT);
			y += rowHeight;
			if (y >= screenHeight)
				break;
		}
		// Blanks the area below the last drawn row.
		if (y < screenHeight) {
			g.setColor(0xFFFFFF);
			g.fillRect(x0, y, screenWidth, screenHeight);
		}
	}

	void scrollUp() {
		if (scrollOffset > 0) {
			scrollOffset--;
			repaint();
		}
	}

	void scrollDown() {
		int screenHeight = getHeight();
		int rowHeight = font.getHeight() + 1;

		// Scrolling stops once the last row fits, with (height - rowHeight) / rowHeight rows
		// visible below the header.
		int max = rowCount - (screenHeight - rowHeight) / rowHeight;

		if (scrollOffset < max) {
			scrollOffset++;
			repaint();
		}
	}

	protected void keyPressed(int keyCode) {
		// Any other key returns to the parent canvas.
		if (keyCode == GameCanvas.UP) {
			scrollUp();
		} else if (keyCode == GameCanvas.DOWN) {
			scrollDown();
		} else
			parent.showDisplayable(parent);
	}
}
