/**
 * The 52 cards, dealt from the top; a deck dealt out is shuffled again.
 */
public final class Deck {

	private Card[] cards = new Card[52];

	private int top = 0;

	public Deck() {
		for (int i = 0; i < cards.length; i++) {
			// i % 13 + 1 gives ranks 1 to 13 and i / 13 gives suits 0 to 3. Card 14 is the Two of
			// suit 1.
			cards[i] = new Card(i % 13 + 1, i / 13);
		}
	}

	public void shuffle() {
		for (int i = cards.length - 1; i > 0; i--) {
			// Fisher-Yates: j runs from 0 to i, so every order is equally likely.
			int j = GameUtil.randomInt(i + 1);
			Card card = cards[i];
			cards[i] = cards[j];
			cards[j] = card;
		}
		top = 0;
	}

	public Card draw() {
		Card card = peek();
		top++;
		return card;
	}

	/**
	 * The card that draw gives next.
	 */
	public Card peek() {
		if (top == cards.length) {
			shuffle();
		}
		return cards[top];
	}

}
