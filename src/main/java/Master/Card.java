/*
 * Models one playing card or an on-screen button and paints it on an MIDP Graphics, with x,y as
 * the card's center. Suit cards hold values 3 to 15, and 11 to 15 show as J, Q, K, A and 2. Jokers
 * use SUIT_NO_TRUMP with SMALL_JOKER or BIG_JOKER, and buttons use BUTTON_VALUE as their suit. The
 * comparison methods look only at value, and the selected flag is left for the caller to set.
 */
package Master;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Card {

	public static final int COMPARE_LESS = -1;

	public static final int COMPARE_EQUAL = 0;

	public static final int COMPARE_GREATER = 1;

	private Image background = null;

	private Image suitImage = null;

	private boolean selected = false;

	private int value;

	private int suit;

	static String[] FACE_NAMES = { "J", "Q", "K", "A", "2" };

	public Card(Image backGroundImage, Image suitImage, int value, int suit) {
		this.value = value;
		this.background = backGroundImage;
		this.suitImage = suitImage;
		this.suit = suit;
	}

	boolean isSelected() {
		return selected;
	}

	void setSelected(boolean b) {
		selected = b;
	}

	int getBackgroundWidth() {
		return background.getWidth();
	}

	int getBackgroundHeight() {
		return background.getHeight();
	}

	int getSuit() {
		return suit;
	}

	int getValue() {
		return value;
	}

	/**
	 * Compares the argument against this card, so the sign is seen from the argument's side: with
	 * this.value 5, an argument of 3 gives COMPARE_LESS.
	 */
	int compareValue(int value) {
		if (value < this.value) {
			return COMPARE_LESS;
		} else if (value > this.value) {
			return COMPARE_GREATER;
		} else {
			return COMPARE_EQUAL;
		}
	}

	/**
	 * Compares this card against the given value, and the suit argument does not enter the result,
	 * so a heart 7 and a spade 7 compare equal.
	 */
	int compareRank(int suit, int value) {
		if (this.value < value) {
			return COMPARE_LESS;
		} else if (this.value > value) {
			return COMPARE_GREATER;
		} else {
			return COMPARE_EQUAL;
		}
	}

	int compareTo(Card card) {
		return compareRank(card.suit, card.value);
	}

	/**
	 * Face-up cards get a white body with a black outline, the suit image inset at the bottom
	 * right and a label at the top left, drawn in red for hearts and diamonds.
	 */
	void draw(int x, int y, Graphics g, boolean backSide) {

		if (suit == CardGame.BUTTON_VALUE) {
			g.drawImage(background, x, y, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(suitImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
		} else if (backSide) {
			g.drawImage(background, x, y, Graphics.HCENTER | Graphics.VCENTER);
		} else {

			int width = getBackgroundWidth();
			int height = getBackgroundHeight();

			// fill background of card
			int ax = x - width / 2;
			int ay = y - height / 2;
			g.setColor(0xffffff);
			g.fillRect(ax, ay, width, height);

			g.setColor(0x0);
			g.drawRect(ax, ay, width, height);

			g.drawImage(suitImage, ax + width - 4, ay + height - 1, Graphics.RIGHT | Graphics.BOTTOM);
			if (suit == CardGame.SUIT_HEART || suit == CardGame.SUIT_DIAMOND) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0x0);
			}
			if (suit == CardGame.SUIT_NO_TRUMP) {
				if(value==CardGame.BIG_JOKER)g.setColor(0xff0000);
				else g.setColor(0x7f7f7f);
				g.drawString("M", ax + 3, ay + 1, Graphics.LEFT | Graphics.TOP);
			} else if (value <= 10) {
				g.drawString(value + "", ax + 3, ay + 1, Graphics.LEFT | Graphics.TOP);
			} else {
				// Value 11 maps to index 0, so 11 shows J and 15 shows 2.
				g.drawString(FACE_NAMES[value - 11], ax + 3, ay + 1, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	String getName() {
		if (suit == CardGame.SUIT_NO_TRUMP) {
			if (value == CardGame.BIG_JOKER) {
				return "大王";
			} else {
				return "小王";
			}
		}
		if (value <= 10) // values above 10 are face cards
		{
			return CardGame.suitNames[suit] + value;
		} else {
			return CardGame.suitNames[suit] + FACE_NAMES[value - 11];
		}

	}

}
