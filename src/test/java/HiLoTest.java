/*
 * Drives the Saloon's Hi-Lo screen in the emulated phone through Phone: tests press keys, step the
 * game a tick at a time and read the screen's private fields, such as state, choice, currentCard
 * and deck, by reflection. The helpers chain as openAndDeal, then guess, which picks its choice by
 * peeking the deck's next card; state 5 follows a deal or a right guess, state 1 a wrong one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class HiLoTest {

	private static final int LOWER = 0, SAME = 1, HIGHER = 2, CASH_OUT = 3;

	private Inventory inventory;

	private HiLoCanvas saloon;

	/**
	 * Each test gets a fresh MIDlet with no hibernated pet, so the money starts at 100 unless a
	 * test sets it.
	 */
	@Before
	public void startPet() throws Exception {
		Phone.start();
		inventory = Phone.inventory();
	}

	private void untilState(int state) throws Exception {
		// Gives up after 500 ticks, so a stuck game fails the assertion instead of hanging the
		// test.
		for (int i = 0; i < 500 && Phone.getInt(saloon, "state") != state; i++) {
			Phone.ticks(1);
		}
		assertEquals(state, Phone.getInt(saloon, "state"));
	}

	/** Opens the Saloon, passes the intro and the dealer's info and deals at the bet shown. */
	private void openAndDeal() throws Exception {
		saloon = (HiLoCanvas) Phone.open(Phone.SALOON);
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.LEFT_SOFT);
		untilState(1);
		Phone.key(Phone.LEFT_SOFT);
		untilState(5);
	}

	/** The choice that is right, or wrong, for the card the deck gives next. */
	private int choiceFor(boolean right) throws Exception {
		Card current = (Card) Phone.get(saloon, "currentCard");
		Card next = ((Deck) Phone.get(saloon, "deck")).peek();
		int truth = next.isLowerThan(current) ? LOWER : next.isSameAs(current) ? SAME : HIGHER;
		// A wrong choice is HIGHER when the next card is lower, else LOWER; for an equal rank
		// LOWER is wrong as well, since the card is not lower.
		return right ? truth : truth == LOWER ? HIGHER : LOWER;
	}

	private void choose(int choice) throws Exception {
		while (Phone.getInt(saloon, "choice") != choice) {
			Phone.key(Phone.LEFT);
		}
	}

	private void guess(boolean right) throws Exception {
		choose(choiceFor(right));
		Phone.key(Phone.FIRE);
		untilState(right ? 5 : 1);
	}

	@Test
	public void aRoundTakesTheBetJudgesTheGuessAndCashesOutThePot() throws Exception {
		inventory.money = 100;
		saloon = (HiLoCanvas) Phone.open(Phone.SALOON);
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.LEFT_SOFT);
		// UP, then the soft key, deals at a bet of 10 that is taken at once, so 100 becomes 90.
		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(90, inventory.money);
		untilState(5);
		guess(false);
		assertEquals(90, inventory.money);
		assertEquals(0, Phone.getInt(saloon, "roundsWon"));

		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(80, inventory.money);
		untilState(5);
		guess(true);
		assertEquals(1, Phone.getInt(saloon, "roundsWon"));
		choose(CASH_OUT);
		Phone.key(Phone.LEFT_SOFT);
		Phone.ticks(1);
		Phone.key(Phone.LEFT_SOFT);
		Phone.ticks(1);
		Phone.key(Phone.LEFT_SOFT);
		// Cashing out after one win returns a pot of 20, and the standing rises by 50,000 points,
		// 50 units at Inventory's 1,000 a unit.
		assertEquals(80 + 20, inventory.money);
		assertEquals(50000, Inventory.loyaltyPoints);
		assertFalse(Phone.shown() instanceof Canvas);
	}

	@Test
	public void beatingTheDealerForAPrizeHeldGivesAMoneyBag() throws Exception {
		// A price of 0 adds the item without touching the money.
		inventory.buyItem(GameUtil.findItemIndex("Golden Bullets"), 0);
		openAndDeal();
		for (int round = 0; round < 7; round++) {
			guess(true);
		}
		untilState(11);
		Phone.ticks(1);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(1, inventory.getItemCount("Money Bag"));
		assertTrue(Inventory.awards.contains("Money Bag"));
		Phone.ticks(1);
		Phone.key(Phone.LEFT_SOFT);
		// 95 is the starting 100 less the default bet of 5, 5 << 7 = 640 is that bet doubled once
		// for each of the seven wins, and 200 more makes 935.
		assertEquals(95 + (5 << 7) + 200, inventory.money);
	}

	@Test
	public void withNoMoneyTheRoundGoesStraightToOuttaCash() throws Exception {
		inventory.money = 0;
		saloon = (HiLoCanvas) Phone.open(Phone.SALOON);
		assertEquals(8, Phone.getInt(saloon, "state"));
		Phone.ticks(1);
		Phone.key(Phone.LEFT_SOFT);
		assertFalse(Phone.shown() instanceof Canvas);
		assertEquals(0, inventory.money);
	}

	@Test
	public void theLuckyCharmHintsTheNextCardThreeTimesARound() throws Exception {
		inventory.buyItem(GameUtil.findItemIndex("Lucky Charm"), 0);
		openAndDeal();
		int truth = choiceFor(true);
		for (int i = 0; i < 4; i++) {
			// A fourth press, past the three hints allowed, leaves the hint on the right choice
			// and the count at 0.
			Phone.key(Canvas.KEY_NUM0);
		}
		assertEquals(truth, Phone.getInt(saloon, "insightIndex"));
		assertEquals(0, Phone.getInt(saloon, "charmCount"));
		Phone.ticks(30);
	}

	@Test
	public void cardsCompareByRankWithTheAceHighAndPeekIsTheNextDraw() {
		Card ace = new Card(1, 0), king = new Card(13, 2), two = new Card(2, 1);
		assertTrue(ace.isHigherThan(king));
		assertTrue(king.isLowerThan(ace));
		assertTrue(two.isLowerThan(ace));
		assertFalse(ace.isLowerThan(two));
		assertTrue(new Card(13, 0).isSameAs(king));
		assertFalse(king.isHigherThan(new Card(13, 3)));

		Deck deck = new Deck();
		deck.shuffle();
		// Sixty draws run past 52, so the reshuffle inside peek is covered: at a dealt-out deck
		// the card peek gives is still the one draw returns.
		for (int i = 0; i < 60; i++) {
			Card next = deck.peek();
			assertSame(next, deck.draw());
		}
	}

}
