package Master;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs three-seat card rounds through step(). Every stage but STAGE_SCORE is handled, and the
 * stage number indexes CardGame.stageNames.
 */
public class LandlordGame {

	private Image tableBackground;
	private Image cardBack;

	static String nickname = "";
	private boolean waiting = true;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private CardGame status;
	private String message = "";

	/**
	 * Seat 0 is the local player; onKey forwards keys only to it.
	 */
	private PlayerHand[] players = { null, null, null };
	private int currentPlayer = 0;
	private int roundCount = 0;
	private int maxRounds = 20;

	private int delay = 0;
	private int delayReset = 12;

	private boolean showPlayers = false;

	private SeatManager seats;

	public LandlordGame() throws Exception {
		tableBackground = Image.createImage("/tk.png");
		cardBack = Image.createImage("/cc.png");
		status = new CardGame();

		seats = new SeatManager();

		players[0] = new PlayerHand(status, "<\u4f60>", 0, seats, players);
		players[1] = new PlayerHand(status, "\u76ae\u76ae", 1, seats, players);
		players[2] = new PlayerHand(status, "\u6b6a\u6b6a", 2, seats, players);
	}

	boolean isReady() {
		return !waiting;
	}

	void drawMessage(String message, Graphics g) {
		int x = 88, y = 102;
		g.drawImage(tableBackground, x, y, Graphics.VCENTER | Graphics.HCENTER);

		int tx = x - ((tableBackground.getWidth() >> 1) - 3);
		int ty = y - ((tableBackground.getHeight() >> 1) - 3);

		g.setColor(0);
		Font oldFont = g.getFont();
		g.setFont(font);
		g.drawString(message, tx, ty, Graphics.LEFT | Graphics.TOP);
		g.setFont(oldFont);
	}

	int getScore() {
		return players[0].getScore();
	}

	void startRound(boolean init, boolean reset) {
		waiting = false;

		if (init) {
			currentPlayer = 0;
			showPlayers = true;
			roundCount = 0;
			seats.setCurrentSeat(0);
		} else {
			if (!reset) {
				// Example: base 3, and the bidder played 2 melds while no other seat melded, so
				// the multiplier is 6. A current-seat player then moves by 12, others by 6. The
				// sign is plus when isSeatMatch(currentPlayer), minus otherwise.
				int baseScore = seats.getBidLevel();
				int bidder = seats.getHighestBidder();

				int multiplier = 0;
				if (players[bidder].getMeldCount() > 1) {
					multiplier = 2;
					for (int p = 0; p < players.length; p++) {
						if (!players[p].isCurrentSeat()
								&& players[p].getMeldCount() != 0) {
							multiplier = 1;
							break;
						}
					}
					multiplier *= baseScore;
				} else {
					multiplier = baseScore * 2;
				}

				for (int p = 0; p < players.length; p++) {
					int points = multiplier;
					if (players[p].isCurrentSeat()) {
						points *= 2;
					}
					if (players[p].isSeatMatch(currentPlayer))
						players[p].addScore(points);
					else
						players[p].addScore(-points);
				}
			}
			// currentPlayer is still the seat that emptied its hand in STAGE_PLAY, so that seat
			// opens the next round.
			seats.setCurrentSeat(currentPlayer);
		}

		status.reset();
		delay = delayReset;
		// A redeal keeps the round count. The stage label is set only while roundCount is within
		// maxRounds.
		if (!reset) {
			roundCount += 1;
			if (roundCount <= maxRounds)
				message = CardGame.stageNames[status.getStage()] + "("
						+ roundCount + ")";
		}

		for (int i = 0; i < players.length; i++) {
			players[i].reset(init);
		}
	}

	boolean step(GameScreen screen) {
		boolean dirty = false;

		for (int i = 0; i < players.length; i++) {
			dirty |= players[i].tick();
		}

		int action = 0;

		// While the delay runs, no stage logic advances. The screen redraws on hand changes and
		// once more at zero, so the message (drawn only while delay > 0) disappears.
		if (delay > 0) {
			delay--;
			screen.setDirty(dirty || delay == 0);
			return false;
		}

		// The only true return: before the first startRound, after reset(), or after the last
		// round.
		if (waiting) {
			screen.setDirty(true);
			return true;
		}

		switch (status.getStage()) {
		case CardGame.STAGE_WASH:
			if (status.advanceWashing()) {
				delay = delayReset;
				message = CardGame.stageNames[status.getStage()];
				dirty = true;
			}
			break;
		case CardGame.STAGE_DRAW:
			dirty = true;

			// The bottom cards stay on the table for the landlord's draw in STAGE_BOTTOM.
			if (status.getRemainingCards() <= CardGame.BOTTOM_CARD_COUNT) {
				delay = delayReset;
				status.setStage(CardGame.STAGE_CALL);
				message = CardGame.stageNames[status.getStage()];
				currentPlayer = seats.nextSeat();
				break;
			}

			players[currentPlayer].drawFromTable();

			if (currentPlayer + 1 < players.length)
				currentPlayer += 1;
			else
				currentPlayer = 0;
			break;
		case CardGame.STAGE_CALL:
			if (seats.isBidDone(currentPlayer)) {
				dirty = true;

				if (seats.noOneBid()) {
					message = "\u65e0\u4eba\u53eb\u724c\n\u91cd\u65b0\u5f00\u59cb";
					delay = delayReset;
					// No bid: redeal with no scoring and no round counted.
					startRound(false, true);
					break;
				} else
					currentPlayer = seats.getHighestBidder();

				delay = delayReset;
				message = players[currentPlayer].getName() + "\u5730\u4e3b";
				status.setStage(CardGame.STAGE_BOTTOM);
				break;
			} else {
				// -2 redraws without changing turn. 0 does nothing. A positive value is shown as a
				// bid, and any other negative value shows the alternate message. Both of those
				// advance the turn.
				action = players[currentPlayer].nextAction();
				if (action == -2) {
					dirty = true;
				} else if (action != 0) {
					dirty = true;
					delay = delayReset;
					if (action > 0)
						message = players[currentPlayer].getName() + action;
					else
						message = players[currentPlayer].getName() + "\u4e0d\u8981";

					if (currentPlayer + 1 < players.length)
						currentPlayer += 1;
					else
						currentPlayer = 0;
				}

			}
			break;
		case CardGame.STAGE_BOTTOM: // landlord takes the remaining cards
			if (status.getRemainingCards() == 0) {
				status.setStage(CardGame.STAGE_PLAY);
				delay = delayReset;
			} else {
				players[currentPlayer].drawFromTable();
			}
			dirty = true;
			break;
		case CardGame.STAGE_PLAY:
			action = players[currentPlayer].resolveMelds();

			// Zero or negative means no play yet; only a negative value redraws.
			if (action <= 0) {
				if (action < 0)
					dirty = true;
				break;
			}
			dirty = true;

			if (players[currentPlayer].getHandSize() <= 0) {
				delay = delayReset;
				message = currentPlayer == seats.getHighestBidder() ? "\u5730\u4e3b\u8d62"
						: "\u5730\u4e3b\u8f93";
				status.setStage(CardGame.STAGE_END);
				break;
			}

			message = "";
			// Half the usual pause between ordinary plays: 12 >> 1 = 6 ticks.
			delay = delayReset >> 1;
			if (currentPlayer + 1 < players.length)
				currentPlayer += 1;
			else
				currentPlayer = 0;

			// When the turn reaches seats.getMaxSeat(), the table and all melds are cleared before
			// that seat plays again.
			if (currentPlayer == seats.getMaxSeat()) {
				delay = delayReset;
				message = players[currentPlayer].getName() + "\u6700\u5927";
				seats.clearTable();
				for (int i = 0; i < players.length; i++) {
					players[i].clearMelds();
				}
			}
			break;
		case CardGame.STAGE_END: // round result
			dirty = true;
			startRound(false, false);
			// Once startRound has pushed roundCount past maxRounds, step() returns true from the
			// next tick on.
			if (roundCount > maxRounds) {
				waiting = true;
			}
			break;
		}

		screen.setDirty(dirty);
		return false;
	}

	void render(Graphics g) {
		g.setColor(0x4F00);
		g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		for (int x = 2; x < GameCanvas.SCREEN_WIDTH; x += 1 + cardBack.getWidth())
			for (int y = 2; y < GameCanvas.SCREEN_HEIGHT; y += 1 + cardBack.getHeight())
				g.drawImage(cardBack, x, y, Graphics.TOP | Graphics.LEFT);

		g.setFont(font);
		status.drawStack(g);
		if (showPlayers) {
			// Seat 0 is drawn last so it lies on top of the other seats.
			for (int i = 1; i < players.length; i++)
				players[i].draw(g);
			players[0].draw(g);
		}
		if (delay > 0 && message.length() > 0)
			drawMessage(message, g);
	}

	void reset() {
		waiting = true;
	}

	void onKey(int keyCode) {
		if (delay > 0 && currentPlayer != 0)
			return;
		players[0].handleKey(keyCode);
	}
}
