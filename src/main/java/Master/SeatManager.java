/*
 * Tracks the bidding and the meld on the table during a round. setCurrentSeat resets state for the
 * seat that starts; setSeatChoice keeps the highest bid and its bidder; and checkMeld tests
 * whether a play beats the table and, when confirmed, stores it and records who played it. Bombs
 * and rockets double the bid level.
 */
package Master;

public class SeatManager{
	public static final int NO_TYPE=-1;
	public static final int SINGLE=0;
	public static final int PAIR=1;
	public static final int TRIPLE=2;
	public static final int TRIPLE_WITH_ONE=3;
	public static final int TRIPLE_WITH_PAIR=4;
	public static final int STRAIGHT=5;
	public static final int DOUBLE_STRAIGHT=6;
	public static final int TRIPLE_STRAIGHT=7;
	public static final int PLANE_WITH_SOLO_WINGS=8;
	public static final int PLANE_WITH_PAIR_WINGS=9;
	public static final int FOUR_WITH_TWO=10;
	public static final int FOUR_WITH_TWO_PAIRS=11;
	public static final int BOMB=12;
	public static final int ROCKET=13;
	public static final int TRIPLE_ALIAS=3;
	/**
	 * Indexed by the type constants 0 to 13; both plane types share one label, as do both
	 * four-with-two types.
	 */
	public static String[]PATTERN_NAMES={"单张","一对","三张","三带一"
			,"三带二","顺子","双顺","三顺","飞机带翅","飞机带翅","四带二","四带二","炸弹", "火箭",};
	private	int	maxSeat=0;
	private int cardCount = 0;		
	private int currentType=0;
	private int leader=0;
	private int bestPower = 0;		
	private int seat = 0;
	private boolean hasPlayed=false;
	private Card[]cards=new Card[20];
	boolean isBidDone(int player)
	{
		if(bestPower>=3)
			return true;
		else
		if(player==seat&&hasPlayed)
			return true;
		else
			return false;
	}
	boolean setSeatChoice(int player,int power)
	{
		// Every call marks a bid as made, even a rejected one; an equal bid does not take the
		// lead.
		hasPlayed=true;
		if(power<=bestPower)
			return false;
		leader=player;
		bestPower=power;
		return true;
	}
	void	clearTable()
	{
		for(int i=0;i<cards.length;i++)
			cards[i]=null;
		cardCount=0;
		currentType=NO_TYPE;
	}
	int	getHighestBidder()
	{
		return leader;
	}
	int	nextSeat()
	{
		return seat;
	}
	boolean noOneBid()
	{
		return (bestPower<=0);
	}
	boolean isOpeningTurn()
	{
		return !hasPlayed;
	}
	int	getMaxSeat()
	{
		return maxSeat;
	}
	int	getBidLevel()
	{
		return bestPower;
	}
	int getCurrentType()
	{
		return currentType;
	}
	int getMeldLimit()
	{
		return cardCount;
	}
	void setCurrentSeat(int mySeat)
	{
		seat = mySeat;
		leader = mySeat;
		cardCount=0;
		currentType=NO_TYPE;
		bestPower=0;
		for(int i=0;i<cards.length;i++)
			cards[i]=null;
		hasPlayed=false;
	}
	int	getMinRank()
	{
		// Valid only after a meld has been stored, since cards[0] is null after a reset.
		return cards[0].getValue();
	}
	int	getLastCardValue()
	{
		return cards[cardCount-1].getValue();
	}
	int	getPlayType()
	{
		return currentType;
	}
	boolean checkMeld(Card[] playCard,int player,int newType,int selectCount,boolean confirm)
	{
		if(cardCount > 0)
		{	
			if(currentType==ROCKET)
				return false;
			if(currentType!=newType) {
				// only a bomb or rocket can beat a different type
				if (newType<BOMB||newType<currentType)
					return false;
			}else {
				if(selectCount!=cardCount) return false;
				if(playCard[0].getValue()<=cards[0].getValue()) return false;
			}
		}

		// With confirm false this only tests the play and leaves the table unchanged.
		if(!confirm) return true;
        
		this.maxSeat=player;
		this.currentType=newType;
		this.cardCount=selectCount;
		if(newType==BOMB||newType==ROCKET)
			bestPower=bestPower*2;
		for(int i=0;i<playCard.length;i++){
			// Non-null entries are copied to the same index; later slots keep earlier cards until
			// cleared.
			if(playCard[i]!=null)
				cards[i]=playCard[i];		
		}

		return true;
	}
}
