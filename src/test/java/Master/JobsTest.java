/*
 * Drives the whole MIDlet through key presses and menu choices, one job per test, run in name
 * order on the single emulator instance. Later jobs build on what earlier ones leave, such as
 * saved scores and a rebound key, and job13 ends the MIDlet. The private game objects are read
 * once before the first job. A round runs on the screen's own frame thread until leadAsLandlord
 * suspends it; after that the test moves the game with game.step, so the hands it deals and the
 * turns stay fixed.
 */
package Master;

import static Master.Phone.choose;
import static Master.Phone.command;
import static Master.Phone.current;
import static Master.Phone.deal;
import static Master.Phone.get;
import static Master.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job, run in order on one MIDlet: the last one exits it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	/**
	 * These stay valid across jobs because the same game object lives until the MIDlet exits in
	 * job13.
	 */
	private static GameScreen screen;
	private static LandlordGame game;
	private static SeatManager seats;
	private static CardGame table;
	private static PlayerHand[] players;

	@BeforeClass
	public static void startPhone() throws Exception {
		screen = Phone.start();
		game = (LandlordGame) get(screen, "game");
		seats = (SeatManager) get(game, "seats");
		table = (CardGame) get(game, "status");
		players = (PlayerHand[]) get(game, "players");
	}

	/**
	 * Wraps reflection's checked exception so that it can be used inside BooleanSupplier lambdas
	 * for waitFor and stepUntil.
	 */
	private static boolean is(Object o, String field) {
		try {
			return (Boolean) get(o, field);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int turn() throws Exception {
		return (Integer) get(game, "currentPlayer");
	}

	/** A new game from the menu, run by the screen's own thread at a short frame delay. */
	private static void startRound() throws Exception {
		// Each job that starts a round must end it with quitRound or game.reset, or the next start
		// fails here.
		assertFalse(game.isReady());
		screen.setFrameDelay(2);
		choose(screen, GameScreen.newGameItem);
		// The round is dealt once seat 0's bid menu is open.
		waitFor("the bid menu", () -> is(players[0], "menuOpen"));
	}

	/** Bids 3 so that this seat is the landlord, then stops the thread at its first lead. */
	private static void leadAsLandlord() throws Exception {
		startRound();
		// The bid cursor starts at 1, so two RIGHTs take it to 3 and UP bids 3, which ends the
		// bidding with seat 0 as landlord.
		screen.keyPressed(GameCanvas.RIGHT);
		screen.keyPressed(GameCanvas.RIGHT);
		screen.keyPressed(GameCanvas.UP);
		// Stage 4 is play.
		waitFor("the first lead", () -> table.getStage() == 4 && is(players[0], "choosing"));
		screen.suspend();
		// The pause lets a frame already in progress finish before the test steps the game by
		// hand.
		Thread.sleep(50);
	}

	private static void stepUntil(String what, BooleanSupplier done) {
		// Gives up after 200 steps so that a stuck game fails the assertion instead of hanging.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			game.step(screen);
		assertTrue(what, done.getAsBoolean());
	}

	private static Displayable shows(Object what) {
		// Accepts either the displayable itself or its class, which is how ScoreForm and the other
		// screens created inside the game are awaited.
		waitFor(what.toString(), () -> what == current() || what == current().getClass());
		return current();
	}

	private static void quitRound() throws Exception {
		// Choosing the first item during a round brings up the score form; cancelling it returns
		// to the table.
		choose(screen, GameScreen.newGameItem);
		ScoreForm form = (ScoreForm) shows(ScoreForm.class);
		form.commandAction(command(form, "取消"), form);
		shows(screen);
	}

	@Test
	public void job01StartShowsSplashThenTable() {
		assertTrue(Phone.splashShown);
		shows(screen);
		assertFalse(screen.menu.isOpen());
		assertFalse(game.isReady());
	}

	@Test
	public void job02MenuOpensMovesAndRunsItems() throws Exception {
		screen.keyPressed(GameCanvas.KEY_SOFT_LEFT);
		assertTrue(screen.menu.isOpen());
		int start = (Integer) get(screen.menu, "selectedIndex");
		screen.keyPressed(GameCanvas.DOWN);
		screen.keyPressed(GameCanvas.DOWN);
		screen.keyPressed(GameCanvas.UP);
		// There are five items, so DOWN, DOWN, UP moves one step net, and the modulo covers a
		// start on the last item.
		assertEquals((start + 1) % 5, get(screen.menu, "selectedIndex"));
		screen.keyPressed(GameCanvas.KEY_SOFT_RIGHT);
		assertFalse(screen.menu.isOpen());

		choose(screen, GameScreen.settingsItem);
		shows(KeyConfigCanvas.class);
		((KeyConfigCanvas) current()).keyPressed(GameCanvas.KEY_SOFT_LEFT);
		shows(screen);

		startRound();
		screen.keyPressed(GameCanvas.KEY_SOFT_LEFT);
		// While a round is on, the first item's label changes from the new-game label.
		assertEquals("不玩了", ((String[]) get(screen.menu, "items"))[0]);
		screen.keyPressed(GameCanvas.KEY_SOFT_RIGHT);
		quitRound();
	}

	@Test
	public void job03NewRoundDealsBidsAndGivesTheLandlordTheBottom() throws Exception {
		startRound();
		for (PlayerHand p : players)
			assertEquals(17, p.getHandSize());
		// 3 × 17 dealt cards leave the 3 bottom cards on the table.
		assertEquals(3, table.getRemainingCards());
		// The opening bidder may not pass: left from 1 wraps to 3.
		assertEquals(1, get(players[0], "cursor"));
		screen.keyPressed(GameCanvas.LEFT);
		assertEquals(3, get(players[0], "cursor"));
		screen.keyPressed(GameCanvas.UP);
		waitFor("play", () -> table.getStage() == 4);
		assertEquals(0, seats.getHighestBidder());
		assertEquals(3, seats.getBidLevel());
		// The landlord's 17 cards plus the 3 bottom cards make 20.
		waitFor("the bottom cards", () -> players[0].getHandSize() == 20);
		assertEquals(0, table.getRemainingCards());
		assertEquals(17, players[1].getHandSize());
		quitRound();
	}

	@Test
	public void job04PlayingChecksTheTableAndClearsIt() throws Exception {
		leadAsLandlord();
		// Hands are replaced after the deal, highest first; the cursor rests on each hand's last
		// and lowest card.
		deal(players[1], 13, 12);
		deal(players[2], 4, 3);
		deal(players[0], 14, 5, 3);
		// The first UP picks the 3 under the cursor and the second plays it, so one card leaves
		// and the table shows a single of rank 3.
		screen.keyPressed(GameCanvas.UP);
		screen.keyPressed(GameCanvas.UP);
		game.step(screen);
		assertEquals(2, players[0].getHandSize());
		assertEquals(1, seats.getMeldLimit());
		assertEquals(3, seats.getMinRank());

		// Seat 1 beats the 3 and keeps one card; seat 2 has nothing higher and keeps both.
		stepUntil("the turn back", () -> is(players[0], "choosing"));
		assertEquals(1, seats.getMaxSeat());
		assertEquals(1, players[1].getHandSize());
		assertEquals(2, players[2].getHandSize());
		// The 5 does not beat the table: pressing select again does not play it.
		screen.keyPressed(GameCanvas.UP);
		screen.keyPressed(GameCanvas.UP);
		game.step(screen);
		assertEquals(2, players[0].getHandSize());
		assertTrue(is(players[0], "choosing"));

		screen.keyPressed(GameCanvas.DOWN);
		screen.keyPressed(GameCanvas.RIGHT);
		screen.keyPressed(GameCanvas.UP);
		// This sequence makes seat 0 pass: seat 1's meld stood, so the table is cleared (meld
		// limit 0), seat 1 leads and the message names it.
		game.step(screen);
		assertEquals(1, turn());
		assertEquals(0, seats.getMeldLimit());
		assertEquals(players[1].getName() + "最大", get(game, "message"));
		// Ends the round by hand, since the frame thread is suspended and quitRound would go
		// through the menu.
		game.reset();
	}

	@Test
	public void job05RoundEndScoresAndWinnerOpensNext() throws Exception {
		leadAsLandlord();
		deal(players[1], 13);
		deal(players[2], 4);
		deal(players[0], 14, 3);
		int[] before = new int[3];
		for (int i = 0; i < 3; i++)
			before[i] = players[i].getScore();
		screen.keyPressed(GameCanvas.UP);
		screen.keyPressed(GameCanvas.UP);
		// Seat 1 answers the landlord's 3 with its only card, the 13, and empties its hand, so
		// stage 6 is reached with the farmers winning.
		stepUntil("the round's end", () -> table.getStage() == 6);
		assertEquals("地主输", get(game, "message"));
		stepUntil("the next round", () -> table.getStage() == 0);
		// Bid 3 and one meld from the landlord: 3 * 2 for each farmer, twice that for the landlord.
		assertEquals(-12, players[0].getScore() - before[0]);
		assertEquals(6, players[1].getScore() - before[1]);
		assertEquals(6, players[2].getScore() - before[2]);
		// The winning seat, 1, opens the next round and is the first to bid once stage 2 comes.
		assertEquals(1, seats.nextSeat());
		stepUntil("the bidding", () -> table.getStage() == 2);
		assertEquals(1, turn());
		game.reset();
	}

	@Test
	public void job06QuittingShowsTheScoreForm() throws Exception {
		startRound();
		choose(screen, GameScreen.newGameItem);
		ScoreForm form = (ScoreForm) shows(ScoreForm.class);
		// The form reports the player's running score, and quitting leaves the canvas READY and
		// the game not ready.
		assertEquals("您的得分:" + players[0].getScore() + "分", ((StringItem) form.get(0)).getText());
		assertEquals(GameCanvas.STATE_READY, screen.getState());
		assertFalse(game.isReady());
		form.commandAction(command(form, "取消"), form);
	}

	@Test
	public void job07ScoreFormFilesTheScore() throws Exception {
		ScoreForm form = new ScoreForm(screen, -3);
		screen.showDisplayable(form);
		((TextField) form.get(1)).setString("");
		form.commandAction(command(form, "确定"), form);
		shows(ScoreCanvas.class);
		String[] names = (String[]) get(screen, "playerNames");
		int[] scores = (int[]) get(screen, "scores");
		int at = Arrays.asList(names).indexOf("玩家");
		assertEquals(-3, scores[at]);
		// Rows must not increase down to the first blank name.
		for (int i = 1; i < 10 && names[i].length() > 0; i++)
			assertTrue(scores[i - 1] >= scores[i]);
		((ScoreCanvas) current()).keyPressed(GameCanvas.FIRE);
		shows(screen);

		// Cancelling a second form must leave the names unchanged.
		String[] saved = names.clone();
		form = new ScoreForm(screen, 99);
		screen.showDisplayable(form);
		form.commandAction(command(form, "取消"), form);
		shows(screen);
		assertArrayEquals(saved, (String[]) get(screen, "playerNames"));
	}

	@Test
	public void job08RankingShowsTheTable() throws Exception {
		// Recording a score first makes sure the ranking has at least one row.
		screen.recordScore("甲", 40);
		screen.showDisplayable(screen);
		choose(screen, GameScreen.rankItem);
		ScoreCanvas ranking = (ScoreCanvas) shows(ScoreCanvas.class);
		// The ranking reads the screen's own names array, not a copy.
		assertSame(get(screen, "playerNames"), get(ranking, "names"));
		assertTrue((Integer) get(ranking, "rowCount") > 0);
		ranking.keyPressed(GameCanvas.DOWN);
		assertSame(ranking, shows(ScoreCanvas.class));
		ranking.keyPressed(GameCanvas.FIRE);
		shows(screen);
	}

	@Test
	public void job09KeySettingsRebindAndTheKeyPlays() throws Exception {
		choose(screen, GameScreen.settingsItem);
		KeyConfigCanvas keys = (KeyConfigCanvas) shows(KeyConfigCanvas.class);
		assertArrayEquals(new String[] { "左移动", "右移动", "选择", "取消" }, (String[]) get(keys, "actionNames"));
		// This key sequence binds the first action, moving left, to key 4, as keyNames[0] shows
		// afterwards.
		keys.keyPressed(GameCanvas.KEY_SOFT_RIGHT);
		keys.keyPressed(Canvas.KEY_NUM4);
		keys.keyPressed(GameCanvas.KEY_SOFT_RIGHT);
		keys.keyPressed(GameCanvas.KEY_SOFT_LEFT);
		shows(screen);
		assertEquals("4", ((String[]) get(screen, "keyNames"))[0]);

		startRound();
		// LEFT no longer moves the cursor, which stays at 1; key 4 now takes it from 1 round to 3,
		// as LEFT did in job03.
		screen.keyPressed(GameCanvas.LEFT);
		assertEquals(1, get(players[0], "cursor"));
		screen.keyPressed(Canvas.KEY_NUM4);
		assertEquals(3, get(players[0], "cursor"));
		// A device that names its keys in mixed case: the default binding still plays.
		((String[]) get(screen, "keyNames"))[1] = "Right";
		screen.keyPressed(GameCanvas.RIGHT);
		// RIGHT moves from 3 round to 1.
		assertEquals(1, get(players[0], "cursor"));
		quitRound();
	}

	@Test
	public void job10HelpShowsTextAndReturns() throws Exception {
		choose(screen, GameScreen.helpItem);
		HelpForm help = (HelpForm) shows(HelpForm.class);
		assertTrue(((StringItem) help.get(0)).getText().contains("斗地主"));
		help.commandAction(command(help, "了解"), help);
		shows(screen);
	}

	@Test
	public void job11RecordsAreReadBackAtTheNextStart() throws Exception {
		((String[]) get(screen, "keyNames"))[3] = "9";
		LandlordGame.nickname = "小明";
		screen.recordScore("小明", 77);
		screen.showDisplayable(screen);
		LandlordGame.nickname = "";

		GameScreen next = new GameScreen(CatMID.instance);
		// The new screen reads the records when it is built; its thread is stopped so that only
		// the running screen plays.
		next.stop();
		assertEquals("小明", LandlordGame.nickname);
		assertArrayEquals((String[]) get(screen, "keyNames"), (String[]) get(next, "keyNames"));
		assertArrayEquals((String[]) get(screen, "playerNames"), (String[]) get(next, "playerNames"));
		assertArrayEquals((int[]) get(screen, "scores"), (int[]) get(next, "scores"));
	}

	@Test
	public void job12HidingPausesAndShowingResumes() throws Exception {
		startRound();
		// Showing another displayable hides the canvas, which pauses it; showing the canvas again
		// resumes the round.
		screen.showDisplayable(new HelpForm(screen, "", ""));
		waitFor("the pause", () -> screen.getState() == GameCanvas.STATE_PAUSED);
		screen.showDisplayable(screen);
		waitFor("the resume", () -> screen.getState() == GameCanvas.STATE_RUNNING);
		quitRound();
	}

	@Test
	public void job13ExitSavesAndEndsTheMidlet() throws Exception {
		LandlordGame.nickname = "再见";
		choose(screen, GameScreen.exitItem);
		// Exiting clears CatMID.instance and leaves the canvas in STATE_EXIT.
		assertNull(CatMID.instance);
		assertEquals(GameCanvas.STATE_EXIT, screen.getState());
		LandlordGame.nickname = "";
		RecordStore rs = RecordStore.openRecordStore("ppup", false);
		// Everything is saved as one record in the record store, and loadRecords reads the
		// nickname back from it.
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
		screen.loadRecords();
		assertEquals("再见", LandlordGame.nickname);
	}
}
