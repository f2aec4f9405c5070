/*
 * Tests PlayerHand without the screen. Before each test a fresh table is built: a new CardGame, a
 * SeatManager and three hands that share them, with seat 0 current and bidding 3. Patterns are
 * classified by calling the private classifyHand through reflection on cards from Phone.cards,
 * given highest first. The human's selection and the computer's follow run through handleKey and
 * resolveMelds against melds put on the table with checkMeld.
 */
package Master;

import static Master.Phone.call;
import static Master.Phone.cards;
import static Master.Phone.deal;
import static Master.Phone.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pattern classification, the human's selection against the table, the computer's follow and the
 * bid menu. Seat 0 is the human and the landlord.
 */
public class PlayerHandTest {

	private SeatManager seats;
	private PlayerHand[] players;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	@Before
	public void newTable() throws Exception {
		CardGame table = new CardGame();
		seats = new SeatManager();
		players = new PlayerHand[3];
		for (int i = 0; i < 3; i++)
			players[i] = new PlayerHand(table, "p" + i, i, seats, players);
		seats.setCurrentSeat(0);
		// A bid of 3 ends the bidding at once, leaving seat 0 as landlord.
		seats.setSeatChoice(0, 3);
	}

	private int classify(int... values) throws Exception {
		// The array from Phone.cards is 20 long with nulls after the given cards, so the count
		// says how many to read; -1 means no pattern.
		return (Integer) call(players[0], "classifyHand", new Class<?>[] { Card[].class, int.class },
				cards(values), values.length);
	}

	@Test
	public void patternsAreClassified() throws Exception {
		assertEquals(SeatManager.SINGLE, classify(3));
		assertEquals(SeatManager.PAIR, classify(5, 5));
		assertEquals(SeatManager.ROCKET, classify(90, 45));
		assertEquals(SeatManager.TRIPLE, classify(7, 7, 7));
		assertEquals(SeatManager.TRIPLE_WITH_ONE, classify(7, 7, 7, 3));
		assertEquals(SeatManager.TRIPLE_WITH_PAIR, classify(7, 7, 7, 3, 3));
		assertEquals(SeatManager.STRAIGHT, classify(7, 6, 5, 4, 3));
		assertEquals(SeatManager.DOUBLE_STRAIGHT, classify(5, 5, 4, 4, 3, 3));
		assertEquals(SeatManager.TRIPLE_STRAIGHT, classify(4, 4, 4, 3, 3, 3));
		// A plane with solo wings is two consecutive triples plus two single cards; with pair
		// wings it takes two pairs instead.
		assertEquals(SeatManager.PLANE_WITH_SOLO_WINGS, classify(4, 4, 4, 3, 3, 3, 9, 6));
		assertEquals(SeatManager.PLANE_WITH_PAIR_WINGS, classify(4, 4, 4, 3, 3, 3, 9, 9, 6, 6));
		assertEquals(SeatManager.FOUR_WITH_TWO, classify(9, 9, 9, 9, 4, 3));
		assertEquals(SeatManager.FOUR_WITH_TWO_PAIRS, classify(9, 9, 9, 9, 4, 4, 3, 3));
		assertEquals(SeatManager.BOMB, classify(9, 9, 9, 9));
	}

	@Test
	public void otherShapesAreNoPattern() throws Exception {
		assertEquals(-1, classify(4, 3));
		assertEquals(-1, classify(4, 3, 3));
		assertEquals(-1, classify(6, 5, 4, 3));
		// A run topped by 15 is refused even though it is five consecutive values.
		assertEquals(-1, classify(15, 14, 13, 12, 11));
		// Two pairs are too few for a double straight, which the classifier accepts from three
		// pairs.
		assertEquals(-1, classify(4, 4, 3, 3));
		assertEquals(-1, classify(9, 9, 9, 9, 3));
		// The triples of 5 and 3 are not consecutive, so the cards do not form a plane.
		assertEquals(-1, classify(5, 5, 5, 3, 3, 3, 9, 6));
	}

	@Test
	public void selectionMustBeatTheTable() throws Exception {
		// Seat 1's triple of 5s with a 4 is laid on the table.
		seats.checkMeld(cards(5, 5, 5, 4), 1, SeatManager.TRIPLE_WITH_ONE, 4, true);
		PlayerHand me = players[0];
		// 3,3,3 with a king: the king is higher than the 5s, but the triple is what counts.
		deal(me, 13, 3, 3, 3);
		me.resolveMelds();
		me.handleKey(2);
		for (int i = 0; i < 3; i++)
			me.handleKey(0);
		me.handleKey(2);
		me.handleKey(2);
		// A refused play returns 0 and leaves all four cards in the hand.
		assertEquals(0, me.resolveMelds());
		assertEquals(4, me.getHandSize());

		deal(me, 7, 7, 7, 3);
		me.handleKey(2);
		for (int i = 0; i < 3; i++) {
			me.handleKey(0);
			me.handleKey(2);
		}
		me.handleKey(2);
		// The triple of 7s beats the 5s, so the play returns 1, empties the hand and puts seat 0
		// in charge of rank 7.
		assertEquals(1, me.resolveMelds());
		assertEquals(0, me.getHandSize());
		assertEquals(7, seats.getMinRank());
		assertEquals(0, seats.getMaxSeat());
	}

	@Test
	public void computerFollowsWithTheSamePatternOrABomb() throws Exception {
		PlayerHand cpu = players[1];
		deal(cpu, 4, 3);
		seats.checkMeld(cards(13), 0, SeatManager.SINGLE, 1, true);
		// The 4 and the 3 cannot beat the king, so the computer passes and seat 0 keeps the table.
		cpu.resolveMelds();
		assertEquals(2, cpu.getHandSize());
		assertEquals(0, seats.getMaxSeat());
		seats.clearTable();
		seats.checkMeld(cards(4, 4, 4, 3, 3, 3, 6, 5), 0, SeatManager.PLANE_WITH_SOLO_WINGS, 8, true);
		deal(cpu, 8, 8, 8, 7, 7, 7);
		// Two triples with no wings cannot follow a plane with wings, so all six cards stay.
		cpu.resolveMelds();
		assertEquals(6, cpu.getHandSize());

		seats.clearTable();
		seats.checkMeld(cards(13), 0, SeatManager.SINGLE, 1, true);
		deal(cpu, 9, 9, 9, 9);
		// Only a bomb beats the king here, and playing it empties the hand and makes seat 1 the
		// table's owner.
		cpu.resolveMelds();
		assertEquals(0, cpu.getHandSize());
		assertEquals(SeatManager.BOMB, seats.getCurrentType());
		assertEquals(1, seats.getMaxSeat());

		seats.clearTable();
		seats.checkMeld(cards(5, 5, 5, 4), 0, SeatManager.TRIPLE_WITH_ONE, 4, true);
		deal(cpu, 15, 7, 7, 7, 7);
		cpu.resolveMelds();
		int type = seats.getCurrentType();
		// Either a triple of 7s with the 15 or the bomb of 7s is an allowed answer.
		assertTrue(type == SeatManager.TRIPLE_WITH_ONE || type == SeatManager.BOMB);
		// Every card laid on the table left the hand, none of them twice.
		Card[] melds = (Card[]) get(cpu, "melds");
		// The meld limit counts the cards laid, so it must equal the five dealt minus those left.
		assertEquals(5 - cpu.getHandSize(), seats.getMeldLimit());
		for (int i = 0; i < seats.getMeldLimit(); i++)
			for (int j = 0; j < i; j++)
				assertTrue(melds[i] != melds[j]);

		seats.clearTable();
		seats.checkMeld(cards(5, 5, 5, 5, 4, 3), 0, SeatManager.FOUR_WITH_TWO, 6, true);
		deal(cpu, 9, 9, 9, 9, 7, 6);
		cpu.resolveMelds();
		// Four 9s with two singles beats four 5s with two singles in the same pattern, rather than
		// being played as a plain bomb.
		assertEquals(SeatManager.FOUR_WITH_TWO, seats.getCurrentType());
		assertEquals(0, cpu.getHandSize());
	}

	@Test
	public void bidMenuOffersOnlyHigherBids() throws Exception {
		seats.setCurrentSeat(1);
		// Seat 1 opens with a bid of 2, so only 3 or a pass (-1) is left for seat 0.
		seats.setSeatChoice(1, 2);
		PlayerHand me = players[0];
		// -2 means seat 0 is choosing in the bid menu, whose cursor starts at the single higher
		// bid, 3.
		assertEquals(-2, me.nextAction());
		assertEquals(3, get(me, "cursor"));
		me.handleKey(0);
		assertEquals(-1, get(me, "cursor"));
		// LEFT and RIGHT both alternate between 3 and the pass.
		me.handleKey(0);
		assertEquals(3, get(me, "cursor"));
		me.handleKey(1);
		assertEquals(-1, get(me, "cursor"));
		me.handleKey(2);
		// Selecting with the cursor on -1 passes, so seat 1 stays the highest bidder.
		assertEquals(-1, me.nextAction());
		assertEquals(1, seats.getHighestBidder());
		assertTrue(seats.isBidDone(1));
	}
}
