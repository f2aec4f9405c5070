/*
 * Shows the finished round's score with a nickname field prefilled from LandlordGame.nickname. The
 * confirm command stores the entered name and passes it with the points to GameScreen.recordScore,
 * which inserts, saves and shows the ranking. Any other command returns to the game screen without
 * recording.
 */
package Master;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ScoreForm extends Form implements CommandListener
{
	private GameScreen parentScreen = null;
	private StringItem scoreItem;
	private TextField nameField;
	private Command okCommand;
	private int points;

	public ScoreForm(GameScreen parentScreen, int score)
	{
		super("积分");
		this.parentScreen = parentScreen;
		points=score;

		try {
			scoreItem = new StringItem( "", "您的得分:" + points+"分");
			// Input is limited to 8 characters.
			nameField = new TextField("您的昵称:", LandlordGame.nickname, 8, TextField.ANY);

			setCommandListener(this);
			okCommand = new Command("确定", Command.ITEM, 0);
			addCommand(okCommand);
			addCommand(new Command("取消", Command.ITEM, 1));

			append(scoreItem);
			append(nameField);
		} catch (Exception e) {
		}
	}

	public void	commandAction(Command c, Displayable s)
	{	
		if (c==okCommand) {

			// Keeping the name in LandlordGame.nickname pre-fills the next form and gets it saved
			// by saveRecords.
			LandlordGame.nickname=nameField.getString();
			parentScreen.recordScore(LandlordGame.nickname, points);

		}else{
			// Cancel records nothing and returns directly to the game screen.
			parentScreen.showDisplayable(parentScreen);
		}
	}
}
