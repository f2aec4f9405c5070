/*
 * Runs the card game screen, with LandlordGame doing the play and the inherited popup menu
 * handling commands. Each frame, update advances the game unless the menu is open; when game.step
 * reports the round over, it suspends and shows a ScoreForm, which calls back into recordScore.
 * keyPressed lets handleKey consume menu keys first, then sends other keys to the game by matching
 * their names against keyNames. The key names, LandlordGame.nickname and a ten-slot name/score
 * table share one record: loadRecords reads it once in the constructor, and saveRecords rewrites
 * it whole.
 */
package Master;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Main game screen: hosts the popup menu and a LandlordGame, and keeps the key names,
 * LandlordGame.nickname and a ten-entry score table in one record store.
 */
public class GameScreen extends GameCanvas{
	
	public static final int newGameItem = 1;
	public static final int settingsItem = 2;
	public static final int helpItem = 3;
	public static final int rankItem = 4;
	public static final int exitItem = 5;
	
	/**
	 * Entry 0 is relabelled on every key press, before handleKey sees the key, so it reads
	 * according to game.isReady().
	 */
	private String[] menuItems={"新游戏", "设置", "帮助", "排行榜","退出" };

	// default key names, one per entry of commandLabels
	private String[]keyNames={ getKeyName(LEFT), getKeyName(RIGHT), 
			getKeyName(UP), getKeyName(DOWN)};
	/**
	 * Parallel to keyNames: the index of a matched key name is the action code passed to
	 * game.onKey.
	 */
	private String[]commandLabels={ "左移动", "右移动", "选择", "取消" };
	private int score=0;

	private String recordStoreName="ppup";
	private LandlordGame game;
	/**
	 * Kept in descending order by insertScore; an empty name in playerNames marks a free slot.
	 */
	private int[] scores =	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private String[] playerNames = { "", "", "", "", "", "", "", "", "", "" };
	public GameScreen(CatMID midlet){
		super(midlet);
		try{
			// Runs before the menu and game exist; any exception leaves the later fields unset,
			// since the catch swallows it.
			loadRecords();
			menu=new PopupMenu(menuItems, false, 0);
			frameDelay=60;
			game=new LandlordGame();
			
			
		}catch(Exception e){
			
		}
	}
	void setDirty(boolean performRefresh)
	{
		if(!performRefresh)
			return;
		
		// serviceRepaints blocks until the queued full-screen paint has run, so the screen is
		// current on return.
		repaint(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		serviceRepaints();
	}

	protected void update() {
		if(menu.isOpen())
			return;

		// step returns true once the round has ended; the loop is suspended before the form
		// replaces this screen.
		if(game.step(this)){
			suspend();
			score=game.getScore();
			this.showDisplayable(new ScoreForm(this, score));
		}
	}

	protected void paint(Graphics gb) {
		if (!menu.isClipAtOrigin(gb))
		{
			game.render(gb);
		}

		if(state==STATE_PAUSED)
		{
			game.drawMessage("暂停中", gb);
		}
		// Runs last, so whatever the base class draws lies over the game and the pause message.
		super.paint(gb);
	}
	private void showHelp()
	{
		String title="";
		String text =
			"【描述】\n"+
			"斗地主扑克游戏的手机版本。\n"+
			"【规则】\n"+
			"该游戏由三个人玩，用一副牌，留三张底牌。叫牌时的分数高，赢的多，输的也多。叫最大分的为地主，"+
			"地主为一方（可拿底牌）。其余两家为另一方。双方对战。先出完牌的一方获胜。"+
			"火箭（双王）是最大的牌。炸弹指四张同数值牌。" +
			"除火箭和比自己大的炸弹外。比其它牌型都大。" +
			"对一般牌型而言，只有当牌型相同和总张数相同的牌。" +
			"才可比较大小。其中像三带一手（数值相同的三张牌+一张单牌或一对牌），飞机带翅膀" +
			"（三顺+同数量的一手牌，例如：333444+69或333444555+667799）组合牌型。只要比较其牌数最多牌值就行。" +
			"只要比当前出的牌的牌大的牌才能出\n"+
			"【操作】\n"+
			"方向上键出牌，左右键选牌。\n"+
			"【提示】\n"+
			"获取游戏攻略，查找更多信息请用手机访问：http://wap.example\n"+
			"【客服】\n"+
			"电话:000-00000000\n"+
			"E-MAIL：service@support.example";
		showDisplayable(new HelpForm(this,title, text));
	}

	protected void keyPressed(int keyCode) {
		
		menuItems[0]=game.isReady()?"不玩了":"新游戏";
		// A nonzero result is the chosen menu item; 0 means the menu did not take the key.
		int menuCmd=super.handleKey(keyCode);
		
		switch(menuCmd){
		case(newGameItem):
			// no round running
			if(state==STATE_READY){
				suspend();
							
				// short busy wait before the new round starts
				long time=System.currentTimeMillis();
				// Spins on the key-event thread for about 300 ms, so no input or paint is handled
				// meanwhile.
				while(time + 300 > System.currentTimeMillis())
					;
				game.startRound(true, false);
				beginFrame();
			}else
				game.reset();
			break;
		case(settingsItem):
			showKeyConfig();
			break;
		case(helpItem): 
			showHelp();
			break;
		case(rankItem):
			// A null name skips insertion: the table is only saved and shown.
			recordScore(null,0);
			break;
		case(exitItem):{
			// Saving first keeps key names, nickname and scores across runs.
			saveRecords();
			CatMID.exit();
		}
		}
		// 0: key was not consumed by the menu
		if(menuCmd!=0) return;
		switch(keyCode){
		
		case(KEY_SOFT_RIGHT): {
			switch(state){
			case(STATE_READY):
				game.startRound(true, false);
				beginFrame();
				break;
			}
			repaint(); 
			break;
		}
		default:
			// Keys are matched by upper-cased name, not code, so the stored names from key
			// configuration stay valid. The first match wins, and unmatched keys still repaint.
			String keyName = getKeyName(keyCode).toUpperCase();

			for(int i = 0; i < keyNames.length; i++) {
				if (keyNames[i].toUpperCase().equals(keyName)) {
					game.onKey(i);
					break;
				}
			}
			setDirty(true);
		}
	}

	private void showKeyConfig()
	{
		try {
			KeyConfigCanvas keyConfig = new KeyConfigCanvas(this);

			keyConfig.setKeyMappings(commandLabels,keyNames);

			showDisplayable(keyConfig);
		} catch (Exception e) {
		}
	}
	public void recordScore(String playerName, int playerScore)
	{
		if (playerName!=null) {
			// An empty entry is replaced by the default label, so an empty name never marks the
			// slot as free.
			if (playerName.length() == 0)
				playerName = "玩家";
			insertScore(playerScore, playerName);
		}
		saveRecords();

		
		this.showDisplayable(new ScoreCanvas(playerNames, scores, this));
	}
	private byte insertScore(int score, String name)
	{
		for (byte i = 0; i < 10; i++) {
			if ( playerNames[i].length()!=0 ) {
				if (score<scores[i])
					continue;
				for (byte j = 9; j > i; j--) {
					scores[j] = scores[j-1];
					playerNames[j] = playerNames[j-1];
				}
			}
			scores[i] = score;
			playerNames[i] = name;
			return i;
		}
		return -1;
	}

	void loadRecords()
	{
		RecordStore rs=null;
		try{
			rs=RecordStore.openRecordStore(recordStoreName, true);
			// Scans IDs from 1 and reads only the first non-empty record. The field order must
			// match saveRecords; a short record keeps values read so far and defaults for the
			// rest.
			for(int i=1;i<rs.getNextRecordID();i++){
				if(rs.getRecordSize(i)>0){
					byte[] temp;
					if((temp=rs.getRecord(i))!=null){
						ByteArrayInputStream byteIn=new ByteArrayInputStream(temp, 0, temp.length);
						DataInputStream in=new DataInputStream(byteIn);
						
						try{
							
							for(int j=0;j<keyNames.length;j++)
								keyNames[j]=in.readUTF();
							LandlordGame.nickname=in.readUTF();
							for (int j = 0; j < 10; j++) {
								playerNames[j] = in.readUTF();
								scores[j] = in.readInt();
							}
						}catch(Exception e){}
						
						in.close();
						break;
					}
				}
			}
			rs.closeRecordStore();
			rs = null;	
		}catch(Exception e){
			
		}
	}
	void saveRecords()
	{
		RecordStore rs=null;
		ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
		DataOutputStream out=new DataOutputStream(byteOut);
		try{
			try{
				for(int i=0;i<keyNames.length;i++)
					out.writeUTF(keyNames[i]);
				out.writeUTF(LandlordGame.nickname);
				for (int i = 0; i < 10; i++) {
					out.writeUTF( playerNames[i] );
					out.writeInt( scores[i] );
				}
				// The store is deleted and recreated, so the new data is added as its only record,
				// the one loadRecords finds.
				RecordStore.deleteRecordStore(recordStoreName);
			}catch(Exception e){}
			
			out.close();
			byte[] buf=byteOut.toByteArray();

			rs=RecordStore.openRecordStore(recordStoreName, true);
			rs.addRecord(buf, 0, buf.length);
			rs.closeRecordStore();
			rs = null;
	
		}catch(Exception e){
			
		}
	}
}
