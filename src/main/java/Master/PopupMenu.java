/*
 * Shows a pop-up list menu over the game screen, and the soft key icons while it is closed.
 * handleKey routes keys into toggle, moveUp and moveDown, which change the open flag and
 * selectedIndex. animate must be called each frame to advance the arrow sway and count down the
 * highlight timer. paintMenu reads that state to draw the rows through drawItem and, while the
 * timer runs, a wave animation of the chosen title. selectedIndex persists across openings.
 */
package Master;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopupMenu {
	private String[] items = null;
	
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public int originX, originY, width, height;
	
	private Image tileImage,arrowImage = null;
	private Image menuIcon = null;
	private Image playIcon = null; 
	private Image pauseIcon = null; 
	private Image closeIcon = null;
	
	private int rowHeight, highlightDuration = 12;
	
	private int[] swayOffsets = {0,-1,-2,-3,-4,-3,-2,-1,0};
	
	private int swayIndex, highlightTimer = 0, selectedIndex = 0;
	
	private int[] waveOffsets = new int[]{6,4,0,-4,-6,-4,0,6};
	
	private boolean open = false;

	/**
	 * Every image loads here, so a missing resource throws from the constructor. Without showPause,
	 * pauseIcon stays null. An unknown position leaves the origin at 0,0.
	 */
	public PopupMenu( String[] items, boolean showPause, int position ) throws Exception {
		this.items = items;
		tileImage = Image.createImage("/mbk.png");
		arrowImage = Image.createImage("/msl.png");
		menuIcon = Image.createImage("/mm.png");
		if ( showPause ) {
			pauseIcon = Image.createImage("/mps.png");
		}
		playIcon = Image.createImage("/mpl.png");
		closeIcon = Image.createImage("/mrs.png");
		
		int maxWidth = 0;
		
		for ( int i = 0; i < items.length; i++ ) {
			int iw = this.items[i].length() > 0 ? font.stringWidth( items[i] )  : 0;
			if ( maxWidth < iw )
				maxWidth = iw;
		}
		
		// Leaves room for the widest title plus an arrow and 16 pixels of margin; a 1-pixel frame
		// row above and below makes the height 2 + rowHeight * items.length.
		width = maxWidth + ( arrowImage.getWidth() + 16 );
		
		rowHeight = font.getHeight() + 6;
		
		height = 1 + rowHeight * items.length + 1;
		
		// ALIGN_CENTER splits the spare screen space evenly on each axis, and the bottom and right
		// positions put the menu against that screen edge.
		switch (position) {
			case ALIGN_CENTER:
				originX = ( GameCanvas.SCREEN_WIDTH - width ) >> 1;
				originY = ( GameCanvas.SCREEN_HEIGHT - height ) >> 1;
				break;
				
			case ALIGN_BOTTOM_LEFT:
				originX = 0;
				originY = GameCanvas.SCREEN_HEIGHT - height;
				break;
				
			case ALIGN_BOTTOM_RIGHT:
				originX = GameCanvas.SCREEN_WIDTH - width;
				originY = GameCanvas.SCREEN_HEIGHT - height;
				break;
			case ALIGN_TOP_LEFT:
				originX = 0;
				originY = 0;
				break;
			case ALIGN_TOP_RIGHT:
				originX = GameCanvas.SCREEN_WIDTH - width;
				originY = 0;
				break;
		}
	}
	boolean isOpen() {
		return open;
	}
	
	/**
	 * Closing reports the 1-based row, so the first item yields 1 and never 0, the value handleKey
	 * uses for an ignored key. Opening restarts the sway, clears the highlight timer and returns
	 * -1.
	 */
	int toggle() {
		if ( open ) {
			open = false;
			return selectedIndex + 1;
		} else {
			open = true;
			swayIndex = 0;
			highlightTimer = 0;
			return -1;
		}
	}
	
	/**
	 * Wraps from the first row to the last and restarts the title wave by setting highlightTimer
	 * to its full duration.
	 */
	void moveUp() {
		if ( --selectedIndex < 0 )
			selectedIndex = items.length - 1;
		
		highlightTimer = highlightDuration;
	}
	
	void moveDown() {
		if ( ++selectedIndex >= items.length )
			selectedIndex = 0;
		
		highlightTimer = highlightDuration;
	}
	
	/**
	 * swayIndex loops over the 9 sway offsets, and highlightTimer falls by one per call until it
	 * reaches 0.
	 */
	void animate() {
		if ( !open ) return;
		
		if ( swayIndex + 1 < swayOffsets.length ) 
			++swayIndex;
		else
			swayIndex = 0;
			
		if ( highlightTimer > 0 )
			--highlightTimer;
	}

	// raw device key codes
	int handleKey( int key ) {
		// -1 means the key was used by the open menu, and 0 means the menu is closed and ignored
		// it. A positive value is the 1-based row chosen when the left soft key or fire closes the
		// menu. The right soft key closes it without a choice.
		switch (key) {
			case GameCanvas.KEY_SOFT_RIGHT:
				if ( isOpen() ) {
					toggle();
					return -1;
				}
				break;

			case GameCanvas.KEY_SOFT_LEFT:
				// The left soft key opens a closed menu, returning -1, and confirms the current
				// row when the menu is open.
				return toggle();

			case GameCanvas.FIRE:
				if ( isOpen() )
					return toggle();
				break;

			case GameCanvas.DOWN:
				if ( isOpen() ) {
					moveDown();
					return -1;
				}
				break;

			case GameCanvas.UP:
				if ( isOpen() ) {
					moveUp();
					return -1;
				}
				break;
		}

		return  isOpen() ? -1 : 0;
	}
	/**
	 * Closed: only the soft key icons are drawn. READY and PAUSED show play, RUNNING shows pause
	 * when it was loaded, and any other state shows nothing on the right.
	 */
	void paintMenu( Graphics g ,final int state) {
		// Fixed coordinates: the bottom edge of both soft key icons, and the right edge of the
		// right soft key icon.
		int x = 175;
		int y = 203;
		if ( !open ) {
			// draw menu icon
			g.drawImage( menuIcon, 1, y, Graphics.LEFT|Graphics.BOTTOM );
			
			// paint right soft key (pause/play)
			switch ( state ) {
				case GameCanvas.STATE_READY:
					g.drawImage( playIcon, x,  y,  Graphics.RIGHT|Graphics.BOTTOM );
					break;

				case GameCanvas.STATE_RUNNING:
					if ( pauseIcon != null )
						g.drawImage( pauseIcon, x, y, Graphics.RIGHT|Graphics.BOTTOM );
					break;

				case GameCanvas.STATE_PAUSED:
					g.drawImage( playIcon,  x, y,  Graphics.RIGHT|Graphics.BOTTOM );
					break;
			}
			
			return;
		}
		
		g.drawImage( playIcon, 1, y, Graphics.LEFT|Graphics.BOTTOM );
		g.drawImage( closeIcon, x, y, Graphics.RIGHT|Graphics.BOTTOM );
		
		// The dark rectangle is offset by 2 pixels to act as a drop shadow behind the framed list.
		g.setColor( 0x3f3f3f );
		g.fillRect( originX + 2, originY + 2, width, height );
		
		g.setColor( 0x0 );
		g.drawRect( originX, originY, width - 1, height - 1 );

		int x1 = originX + 1;
		int y1 = originY + 1;
		
		g.setFont( font );
		
		for ( int i = 0; i < items.length; i++ ) {
			drawItem(x1, y1, width - 2, rowHeight, g, i == selectedIndex, items[i]);
			y1 += rowHeight;
		}
		
		if ( highlightTimer > 0 ) {
			String str = items[ selectedIndex ];
			
			if ( str.length() <= 0 ) return;
			
			int fw = font.stringWidth( str );
			int tx = x1 + ( ( ( width - 2 ) - fw ) >> 1 );
			int ty = originY + 1 + rowHeight * selectedIndex + ( ( rowHeight - font.getHeight() ) >> 1 );
			// drawOffset grows from 0 to 11 as the timer counts down from 12, so the wave seems to
			// travel along the text.
			int drawOffset = highlightDuration - highlightTimer;
			int len = str.length()-1;
			for ( int i = 0; i < str.length(); i++ ) {
				// the total offset or the char along
				// the character wave
				int wave = 0;
				// Characters are spread across the 8 wave entries by position: a 4-character title
				// (len 3) starts at entries 0, 2, 4 and 7. The i > 0 test keeps a one-character
				// title from dividing by zero.
				if ( i > 0 ) wave = i * ( waveOffsets.length - 1 ) / len;
				// add drawoffset and mod by size of waveoffset
				wave = (wave + drawOffset) % waveOffsets.length;
				// scale the wave by the remaining highlight time
				int yOff = waveOffsets[wave] * highlightTimer / highlightDuration;

				// shadow
				g.setColor(0xffffff);
				// The vertical offset scales by highlightTimer / highlightDuration, so a wave
				// value of 6 at timer 6 moves the character 3 pixels; the white copy one pixel
				// down and right forms the shadow.
				g.drawChar( str.charAt( i ), tx + 1, ty + yOff + 1, Graphics.LEFT|Graphics.TOP);

				// text
				g.setColor(0xaf0000);
				g.drawChar( str.charAt( i ), tx, ty + yOff, Graphics.LEFT|Graphics.TOP);

				tx += font.charWidth( str.charAt( i ) );
			}
		}
	}

	private void drawItem( int x, int y, int width, int height, Graphics g, boolean selected, String title ) {
		// draw the background color for the entire select
		g.setColor(0xdcb09c);
		g.fillRect( x, y, width, height );
		
		// Tiles fill only whole multiples of their width, and the leftover pixels are split to
		// center the strip.
		int numTiles = width / tileImage.getWidth();
		int tx = x + ( ( width - numTiles * tileImage.getWidth() ) >> 1 );
		int ty = y + ( height >> 1 );
		for ( int i = 0; i < numTiles; i++ ) {
			g.drawImage( tileImage, tx, ty, Graphics.LEFT|Graphics.VCENTER );
			tx += tileImage.getWidth();
		}
		
		int tw = title.length() > 0 ? font.stringWidth( title ) : 0;
		tx = x + ( ( width - tw ) >> 1 );
		ty = y + ( ( height - font.getHeight() ) >> 1 );
		// Unselected rows get a bevel, light on the top and left edges and dark on the bottom and
		// right.
		if ( !selected ) {
			g.setColor(0xffe6e6);
			g.drawLine( x, y + 1, x, y + height - 2 );
			g.drawLine( x + 1, y, x + width - 2, y );
			g.setColor(0x785a5a);
			g.drawLine( x + 1, y + height - 1, x + width - 2, y + height - 1 );
			g.drawLine( x + width - 1, y + 1, x + width - 1, y + height - 2 );
		} else {
			// Each arrow shows half of the arrow image through a clip. The left one shows the
			// image's left half, and the right one shows its right half because the image is drawn
			// w2 pixels earlier. Sway offsets run 0 to -4, moving both arrows up to 4 pixels
			// toward the title and back.
			int w2 = arrowImage.getWidth() / 2;
			int h = arrowImage.getHeight();
			int x1 = tx - 5 - swayOffsets[ swayIndex ] - w2;
			int ay = y + ( height >> 1 ) - ( h / 2 );
			g.setClip(x1, ay, w2, h );
			g.drawImage( arrowImage, x1, ay, Graphics.LEFT|Graphics.TOP );
			x1 = tx + tw + 5 + swayOffsets[ swayIndex ];
			g.setClip( x1, ay, w2, h );
			g.drawImage( arrowImage, x1 - w2, ay, Graphics.LEFT|Graphics.TOP );
			// reset our clipping
			g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT );
		}

		// A selected title is left out while highlightTimer is 2 or more, since paintMenu then
		// draws it as the wave instead.
		if ( !selected || highlightTimer < 2 ) {
			// shadow
			g.setColor(0xffffff);
			g.drawString( title, tx + 1, ty + 1, Graphics.LEFT|Graphics.TOP);

			g.setColor( selected ? 0xbf0000 : 0x0 );
			g.drawString( title, tx, ty, Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * Compares only the clip's top-left corner with the menu origin, not its size.
	 */
	boolean isClipAtOrigin(Graphics g) {
		int tX = g.getClipX();
		int tY = g.getClipY();
		if ( tX == originX && tY == originY ) {
			return true;
		}
		return false;
	}
	
	public final static int ALIGN_CENTER = 0;

	public final static int ALIGN_BOTTOM_LEFT = 1;

	public final static int ALIGN_BOTTOM_RIGHT = 2;
	
	public final static int ALIGN_TOP_LEFT = 3;
	
	public final static int ALIGN_TOP_RIGHT = 4;

}
