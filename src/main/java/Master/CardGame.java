/*
 * Holds the 54-card deck and moves a round through stage constants that index stageNames. reset
 * puts the round back in STAGE_WASH, and repeated advanceWashing calls shuffle until the stage
 * moves to STAGE_DRAW. dealCard then hands out cards in deck order during STAGE_DRAW or
 * STAGE_BOTTOM until the deck runs out, and the stage becomes STAGE_PLAY. dealtCount is shared by
 * dealing, getRemainingCards and drawStack.
 */
package Master;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardGame {

	public static String[] stageNames = { "洗牌", "抓牌", "大家叫牌", "拿底牌", "出牌", "各家得分", "本局结束" };

	public static String[] suitNames = { "方块", "梅花", "红桃", "黑桃", "无将" };

	public static final int STAGE_WASH = 0;

	public static final int STAGE_DRAW = 1;

	public static final int STAGE_CALL = 2;

	public static final int STAGE_BOTTOM = 3;

	public static final int STAGE_PLAY = 4;

	public static final int STAGE_SCORE = 5;

	public static final int STAGE_END = 6;

	private Card[] cards;

	private Card passButton;

	private Card sendButton;

	private Image backImage;

	private Image cardImages[] = { null, null, null, null, null, null, null, null };

	private int dealtCount = 0;

	private int stepCount = 0;

	private int stage;

	private Random random;

	public static final int SUIT_DIAMOND = 0;

	public static final int SUIT_PLUM = 1;

	public static final int SUIT_HEART = 2;

	public static final int SUIT_SPADE = 3;

	public static final int SUIT_NO_TRUMP = 4;

	public static final int SMALL_JOKER = 45;

	public static final int BIG_JOKER = 90;

	public static final int CARDS_PER_SUIT = 13;

	public static final int BUTTON_VALUE = 22;

	public static final int BOTTOM_CARD_COUNT = 3;

	public static final int HAND_SIZE = 15;

	public static final int PLAYER_COUNT = 3;

	public static final int[] minRunLengths = { 100, 5, 3, 2 };

	public CardGame() throws Exception {
		backImage = Image.createImage("/pbk.png");

		cardImages[0] = Image.createImage("/fangk.png");
		cardImages[1] = Image.createImage("/meih.png");
		cardImages[2] = Image.createImage("/hongt.png");
		cardImages[3] = Image.createImage("/heit.png");
		cardImages[4] = Image.createImage("/tw.png");
		cardImages[5] = Image.createImage("/tw0.png");
		cardImages[6] = Image.createImage("/pass.png");
		cardImages[7] = Image.createImage("/send.png");

		// Jokers fill slots 0 and 1, and each suit takes 13 slots after them at i * 13 + j + 2
		// with value j + 3, so the spade 3 (i = 3, j = 0) lands at 41 and the last card at 53.
		cards = new Card[54];

		// Buttons carry BUTTON_VALUE as their suit, which makes Card.draw paint them as the
		// background plus an icon.
		passButton = new Card(backImage, cardImages[6], BUTTON_VALUE, BUTTON_VALUE);
		sendButton = new Card(backImage, cardImages[7], BUTTON_VALUE, BUTTON_VALUE);
		cards[0] = new Card(backImage, cardImages[4], BIG_JOKER, SUIT_NO_TRUMP);
		cards[1] = new Card(backImage, cardImages[5], SMALL_JOKER, SUIT_NO_TRUMP);
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < CARDS_PER_SUIT; j++) {
				cards[i * CARDS_PER_SUIT + j + 2] = new Card(backImage, cardImages[i], j + 3, i);
			}
		}

		random = new Random();
	}

	void setStage(int stage) {
		this.stage = stage;
	}

	String getStageName() {
		return stageNames[stage];
	}

	int getBackImageWidth() {
		return backImage.getWidth();
	}

	int getBackImageHeight() {
		return backImage.getHeight();
	}

	int getStage() {
		return stage;
	}

	/**
	 * Clears the selected flag so a card dealt again after reset starts unselected; running out of
	 * cards switches the stage to STAGE_PLAY and yields null.
	 */
	Card dealCard() {
		if (stage != STAGE_DRAW && stage != STAGE_BOTTOM) {
			return null;
		}
		if (dealtCount >= cards.length) {
			stage = STAGE_PLAY;
			return null;
		}
		Card c = cards[dealtCount];
		c.setSelected(false);
		++dealtCount;
		return c;
	}

	Card getPassButton() {
		return passButton;
	}

	Card getSendButton() {
		return sendButton;
	}

	int getRemainingCards() {
		return cards.length - dealtCount;
	}

	/**
	 * Makes 100 random swaps of two slots, and a pair that hits the same slot is skipped rather
	 * than drawn again.
	 */
	private void shuffleCards() {
		for (int i = 0; i < 100; ++i) {
			int first = Math.abs(random.nextInt()) % cards.length;
			int second = Math.abs(random.nextInt()) % cards.length;
			if (first == second) {
				continue;
			}
			Card temp = cards[first];
			cards[first] = cards[second];
			cards[second] = temp;
		}
	}

	void reset() {
		dealtCount = 0;
		stage = STAGE_WASH;
		stepCount = 0;
		for (int i = 0; i < cards.length; i++) {
			cards[i].setSelected(false);
		}
	}

	/**
	 * Each call in STAGE_WASH shuffles once and adds 2 to stepCount, so ten calls shuffle and the
	 * eleventh moves to STAGE_DRAW and returns true; in any other stage it returns false.
	 */
	boolean advanceWashing() {
		switch (stage) {

			case STAGE_WASH:
				if (stepCount < 20) {
					++stepCount;
					shuffleCards();
					++stepCount;
				} else {
					stage = STAGE_DRAW;
					return true;
				}
				break;

		}
		return false;
	}

	// one card back drawn per 8 remaining cards
	void drawStack(Graphics g) {
		// Every card shares backImage, so cards[0] drawn with backSide true gives a plain back.
		// Each back sits one pixel up and left of the one before, starting at 91,105, so 54
		// remaining cards give 7 backs.
		if (dealtCount < cards.length) {
			int x = 91;
			int y = 105;
			for (int i = dealtCount; i < cards.length; i += 8) {
				cards[0].draw(x, y, g, true);
				--x;
				--y;
			}
		}
	}

	/**
	 * Returns the center of a slot to match Card.draw's centered anchor: with a back 20 wide,
	 * cardWidth is 22 and startX is 44, so slot 0 centers at 55 and slot 1 at 77.
	 */
	int getCardX(int index) {
		int cardWidth = getBackImageWidth() + 2;
		int startX = 88 - (cardWidth << 1);
		return startX + index * cardWidth + (cardWidth >> 1);
	}

	int getCardY(int index) {
		return 102;
	}

}
