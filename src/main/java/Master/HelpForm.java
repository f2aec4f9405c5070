/*
 * Shows the given title and text as one StringItem under a help heading; any command returns to
 * the screen passed to the constructor.
 */
package Master;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpForm extends Form implements CommandListener{
	private Displayable returnScreen;
	private StringItem textItem;
	public HelpForm(Displayable sc,String title,String text){
		super("帮助");
		returnScreen=sc;
		try{
			init(title, text);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void init(String title,String text) throws Exception{
		textItem=new StringItem(title,text);
		setCommandListener(this);
		addCommand(new Command("了解", Command.ITEM, 1));
		append(textItem);
	}
	public void	commandAction(Command c, Displayable s)
	{	
		// Ignores which command fired, so the single command simply dismisses the form.
		CatMID.getDisplay().setCurrent(returnScreen);
	}
}
