/*
 * Tests SeatManager on fresh instances: which melds beat the one on the table, how bombs and
 * rockets raise the bid, and when the bidding ends. A final argument of true to checkMeld lays the
 * meld; false only tests it. The beats helper always tests from seat 2, and the rank and owner
 * asserted after several of its calls show that these calls leave the table as it was.
 */
package Master;

import static Master.Phone.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What beats the table, what a bomb does to the bid, and when the bidding ends.
 */
public class SeatManagerTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	private static boolean beats(SeatManager seats, int type, int... values) throws Exception {
		// The count passed is the number of values given, which is how many of the 20 slots are
		// read.
		return seats.checkMeld(cards(values), 2, type, values.length, false);
	}

	@Test
	public void onlyTheSameShapeHigherOrABombBeatsTheTable() throws Exception {
		SeatManager seats = new SeatManager();
		seats.setCurrentSeat(0);
		// On an empty table any pattern may lead.
		assertTrue(beats(seats, SeatManager.PAIR, 3, 3));
		seats.checkMeld(cards(8, 8), 1, SeatManager.PAIR, 2, true);
		assertTrue(beats(seats, SeatManager.PAIR, 9, 9));
		// An equal pair, a lower pair, or any other shape fails against the pair of 8s.
		assertFalse(beats(seats, SeatManager.PAIR, 8, 8));
		assertFalse(beats(seats, SeatManager.PAIR, 4, 4));
		assertFalse(beats(seats, SeatManager.SINGLE, 15));
		assertFalse(beats(seats, SeatManager.TRIPLE, 9, 9, 9));
		assertTrue(beats(seats, SeatManager.BOMB, 3, 3, 3, 3));
		assertTrue(beats(seats, SeatManager.ROCKET, 90, 45));
		assertEquals(8, seats.getMinRank());
		assertEquals(1, seats.getMaxSeat());

		seats.clearTable();
		seats.checkMeld(cards(7, 6, 5, 4, 3), 1, SeatManager.STRAIGHT, 5, true);
		// A straight must match the table's length: six cards lose to five, and 8 down to 4 beats
		// 7 down to 3.
		assertFalse(beats(seats, SeatManager.STRAIGHT, 9, 8, 7, 6, 5, 4));
		assertTrue(beats(seats, SeatManager.STRAIGHT, 8, 7, 6, 5, 4));

		seats.checkMeld(cards(6, 6, 6, 6), 1, SeatManager.BOMB, 4, true);
		// Against a bomb, only a higher bomb or a rocket wins.
		assertFalse(beats(seats, SeatManager.BOMB, 5, 5, 5, 5));
		assertTrue(beats(seats, SeatManager.BOMB, 7, 7, 7, 7));
		assertTrue(beats(seats, SeatManager.ROCKET, 90, 45));

		seats.checkMeld(cards(90, 45), 2, SeatManager.ROCKET, 2, true);
		// Nothing beats a rocket, not even four 15s or another rocket.
		assertFalse(beats(seats, SeatManager.BOMB, 15, 15, 15, 15));
		assertFalse(beats(seats, SeatManager.ROCKET, 90, 45));
		assertEquals(2, seats.getMaxSeat());
	}

	@Test
	public void bombsAndRocketsDoubleTheBid() throws Exception {
		SeatManager seats = new SeatManager();
		seats.setCurrentSeat(0);
		seats.setSeatChoice(0, 2);
		seats.checkMeld(cards(6, 6, 6, 6), 0, SeatManager.BOMB, 4, false);
		// Merely testing a bomb leaves the bid at 2.
		assertEquals(2, seats.getBidLevel());
		seats.checkMeld(cards(6, 6, 6, 6), 0, SeatManager.BOMB, 4, true);
		seats.checkMeld(cards(90, 45), 1, SeatManager.ROCKET, 2, true);
		// A laid bomb doubles 2 to 4, and a laid rocket doubles it again to 8.
		assertEquals(8, seats.getBidLevel());
	}

	@Test
	public void biddingEndsBackAtTheOpenerOrAtThree() throws Exception {
		SeatManager seats = new SeatManager();
		seats.setCurrentSeat(1);
		assertTrue(seats.isOpeningTurn());
		assertFalse(seats.isBidDone(1));
		assertTrue(seats.setSeatChoice(1, 1));
		assertFalse(seats.isOpeningTurn());
		assertFalse(seats.isBidDone(2));
		// A bid must be higher than the current one, so seat 2's 1 is refused.
		assertFalse(seats.setSeatChoice(2, 1));
		assertTrue(seats.setSeatChoice(0, 2));
		assertFalse(seats.isBidDone(0));
		// Bidding ends when the turn comes back to the opener, seat 1, with seat 0's 2 as the
		// highest bid.
		assertTrue(seats.isBidDone(1));
		assertEquals(0, seats.getHighestBidder());
		assertFalse(seats.noOneBid());

		seats.setCurrentSeat(2);
		assertEquals(2, seats.nextSeat());
		// Once seat 2 is made current, nextSeat reports 2, and its pass leaves noOneBid true.
		seats.setSeatChoice(2, -1);
		assertTrue(seats.noOneBid());
		assertTrue(seats.isBidDone(2));
		seats.setSeatChoice(0, 3);
		// A bid of 3 ends the bidding at once.
		assertTrue(seats.isBidDone(1));
	}
}
