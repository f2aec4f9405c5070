package Master;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen list of actions with their key names. While editing, the next key press rebinds the
 * selected row.
 */
public class  KeyConfigCanvas extends Canvas {

	private GameScreen owner = null;

	private Image keyIcon,backgroundImage;

	// the selected item
	private short selectedIndex = 0;

	// the number of keys scrolled
	private short scrollOffset = 0;

	// the displayed key value
	private String[] keyNames = null;

	// the displayed action name
	private String[] actionNames = null;

	// if we are editing a key value
	private boolean editing = false;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public KeyConfigCanvas( GameScreen gs ) throws Exception {
		owner = gs;
		this.setFullScreenMode( true );
		// Load failures are ignored here and leave the images null.
		try {
			keyIcon = Image.createImage("/msl.png");
			backgroundImage = Image.createImage("/mbk.png");
		} catch ( Exception e ) {}
	}

	/**
	 * Keeps the caller's arrays, so rebinding writes straight into the keyNames passed in. Lengths
	 * that differ return false and keep the previous arrays. It must run before paint.
	 */
	boolean setKeyMappings( String[] actionNames, String[] keyNames ) {
		// a quick sanity check
		if ( actionNames.length != keyNames.length )
			return false;

		this.actionNames = actionNames;
		this.keyNames = keyNames;
		return true;
	}

	protected void paint( Graphics g ) {
		int width = GameCanvas.SCREEN_WIDTH;
		int height = GameCanvas.SCREEN_HEIGHT;

		g.setFont( font );

		int rowHeight = font.getHeight() + 2;

		// draw the border but adjust for the softkeys at the bottom
		// the border is at width and height - rowHeight - 1

		// clear the screen
		g.setColor(0x0);
		g.fillRect(0, 0, width, height);

		// draw the bottom border
		g.setColor(0xdcb09c);
		g.fillRect(0, height - rowHeight - 2, width, rowHeight + 1);

		// height minus rowheight minus 1 off the border
		int y = height - rowHeight - 1;

		// line of tiles along the bottom border,
		// centered in the y direction based on row height
		for ( int x = 0; x < width; x += backgroundImage.getWidth() )
			g.drawImage( backgroundImage, x, y + (rowHeight >> 1), Graphics.LEFT|Graphics.VCENTER);

		// draw a shadow for text
		g.setColor(0xffffff);
		g.drawString("好啦", 3, y + 1, Graphics.LEFT|Graphics.TOP);

		// draw a shadow for text
		String editLabel = editing ? "完成" : "修改";
		g.drawString( editLabel, width - font.stringWidth( editLabel ) - 1, y + 1, Graphics.LEFT|Graphics.TOP);

		// draw softkeys
		g.setColor(0x0);
		g.drawString("好啦", 2, y, Graphics.LEFT|Graphics.TOP);
		g.drawString( editLabel, width - font.stringWidth( editLabel ) - 2, y, Graphics.LEFT|Graphics.TOP);

		y = 2;
		
		// now draw the title of this screen
		g.setColor(0xffffaf);
		g.drawString("键盘配置", keyIcon.getWidth(), y, Graphics.LEFT|Graphics.TOP);
		y += rowHeight;
		g.drawLine(0, y, width, y);

		y++;

		// now draw the mappings
		for ( int i = scrollOffset; i < actionNames.length; i++ ) {

			// do we draw a selected item
			if ( i == selectedIndex ) {
				g.setColor(0x4f4f5f);
				g.fillRect(0, y, width, rowHeight );
				// center this selection
				int iconY = (y + (rowHeight >> 1)) - (keyIcon.getHeight() / 2);
				// Only the left half of the arrow image is shown, as in the popup menu.
				g.setClip(12, iconY, keyIcon.getWidth() / 2, keyIcon.getHeight());
				g.drawImage(keyIcon, 12, iconY, Graphics.LEFT|Graphics.TOP);
				// reset our clipping
				g.setClip(0, 0, width, height );
				g.setColor(0xffbfbf);
			} else {
				g.setColor(0xffffff);
			}
			// draw the item
			if ( i < actionNames.length )
				g.drawString(actionNames[i] + "[" + keyNames[i] + "]", 14 + (keyIcon.getWidth() / 2), y + 1,Graphics.LEFT|Graphics.TOP);

			// move down a row
			y += rowHeight;
		}
	}

	protected void keyPressed( int key ) {
		switch ( key ) {

			// The right soft key switches editing on or off, and the left soft key leaves this
			// screen.
			case GameCanvas.KEY_SOFT_RIGHT:
				editing = !editing;
				this.repaint();
				break;

			case GameCanvas.KEY_SOFT_LEFT:
				owner.saveRecords();
				owner.showDisplayable( owner );
				break;

			default:
				String name = this.getKeyName( key ).toUpperCase();
				
				// While editing, every other key, UP and DOWN included, becomes the selected row's
				// binding.
				if ( editing ) {
					keyNames[ selectedIndex ] = name;
					
				} else if ( key == GameCanvas.UP ) {
					if ( --selectedIndex < 0 )
						selectedIndex = (short)( keyNames.length - 1 );
					
				} else if ( key == GameCanvas.DOWN ) {
					if ( ++selectedIndex >= keyNames.length )
						selectedIndex = 0;
				}
				
				// adjust the scroll offset
				if ( scrollOffset > selectedIndex ) {
					scrollOffset = selectedIndex;
				} else {
					int rowHeight = font.getHeight() + 1;
					int visibleHeight = ( this.getHeight() - ( 2 * rowHeight ) )/ rowHeight - 1;
					if ( scrollOffset + visibleHeight < selectedIndex)
						scrollOffset = (short) ( selectedIndex - visibleHeight );
				}
				this.repaint();
				break;
		}
	}

}
