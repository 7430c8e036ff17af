/**
 * A playing card: rank 1 to 13, where 1 is the Ace and ranks above the King in every
 * comparison, and suit 0 to 3, where 1 and 2 are the red suits.
 */
public final class Card {

	public int rank;

	public int suit;

	public Card(int rank, int suit) {
		this.rank = rank;
		this.suit = suit;
	}

	private int value() {
		// The Ace counts as 14, one above the King's 13, so it wins every comparison.
		return rank == 1 ? 14 : rank;
	}

	public boolean isLowerThan(Card other) {
		return value() < other.value();
	}

	/**
	 * Rank only: suit never counts.
	 */
	public boolean isSameAs(Card other) {
		return rank == other.rank;
	}

	public boolean isHigherThan(Card other) {
		return value() > other.value();
	}

	public Card copy() {
		return new Card(rank, suit);
	}

}
