/*
 * Shows a splash image with a countdown, then switches images and hands over to the main screen.
 * update ticks every 500 ms for ten ticks (about 5 s), repainting each time; a key press cuts the
 * count to 1, leaving one tick. After the countdown it loads the second image, paints it with a
 * loading message, stops itself and calls CatMID.createScreen.
 */
package Master;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends GameCanvas
{
	private Image splashImage=null;
	private int countdown = 10;

	public void update()
	{
		try {
			while (countdown > 0) {
				countdown -= 1;
				Thread.sleep(500);
				repaint();
				serviceRepaints();
			}
			splashImage = Image.createImage("/st.png");
			repaint();
			serviceRepaints();

		} catch (Exception e) {

		}
		// Also runs when image loading throws, so control always moves on.
		stop();
		CatMID.createScreen();
	}
	public SplashScreen(CatMID midlet)
	{
		super(midlet);
		try{
			splashImage=Image.createImage("/mt.png");
			
			beginFrame();	
		}catch(Exception e){}
	}
	protected void paint(Graphics gc)
	{
		int screenWidth = SCREEN_WIDTH;
		int screenHeight = SCREEN_HEIGHT;
		gc.setColor(0x00FFFFFF);
		gc.fillRect(0, 0, screenWidth, screenHeight);
		
		if(splashImage!=null){
			gc.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
							
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			gc.setFont(font);
			// At zero the loading message replaces the countdown prompt.
			if(countdown <=0){
				drawShadowText("载入中，请等待....",11 
						,screenHeight - font.getHeight() - 2,gc);
			}
			else{
				drawShadowText("按键继续("+countdown+")",4 
						,screenHeight - font.getHeight() - 2,gc);
			}
		}
	}
	protected void keyPressed(int code)
	{
		if(countdown>1)
			countdown = 1;
	}
	private void drawShadowText(String text, int x, int y, Graphics gc)
	{
		gc.setColor(0x00FFFFFF);
		gc.drawString(text, x+1, y+1, Graphics.TOP | Graphics.LEFT);
		gc.setColor(0);
		gc.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
