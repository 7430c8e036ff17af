/*
 * Checks the General Store's prices and purchases through the Phone harness. Loyalty points set on
 * Inventory's static field lower the shown price. A confirmed buy takes that price from money. A
 * cancel or an item the player can't afford charges nothing. The right soft key opens or cancels
 * the buy prompt and the left soft key confirms it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StoreTest {

	private Inventory inventory;

	@Before
	public void startPet() throws Exception {
		Phone.start();
		inventory = Phone.inventory();
	}

	/**
	 * Reads the store's private confirming flag, which is true while a buy prompt is open.
	 */
	private boolean confirming(StoreCanvas store) throws Exception {
		return ((Boolean) Phone.get(store, "confirming")).booleanValue();
	}

	@Test
	public void buyingPaysTheDiscountedPriceAndASingleBuyItemSellsOut() throws Exception {
		inventory.money = 1000;
		Inventory.loyaltyPoints = 100000;
		StoreCanvas store = Phone.browseTo("Six Shooter");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.LEFT_SOFT);
		// At 100000 loyalty points the 300 price of the Six Shooter drops by 21, so 1000 - 279 =
		// 721 is left.
		assertEquals(1000 - (300 - 21), inventory.money);
		assertEquals(1, inventory.getItemCount("Six Shooter"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.ticks(1);

		// A second attempt must open no prompt, because the Six Shooter can be bought only once,
		// and the money stays at 721.
		Phone.key(Phone.RIGHT_SOFT);
		assertFalse("sold out", confirming(store));
		assertEquals(1000 - 279, inventory.money);
	}

	@Test
	public void theDiscountIsTakenOnTheWholeCost() throws Exception {
		// At 142858 points the discount must apply to the whole cost: the Golden Bullets show 225
		// and the Whiskey shows 18.
		Inventory.loyaltyPoints = 142858;
		StoreCanvas store = Phone.browseTo("Golden Bullets");
		assertEquals(225, Phone.getInt(store, "price"));
		Phone.key(Phone.LEFT_SOFT);
		store = Phone.browseTo("Whiskey");
		assertEquals(18, Phone.getInt(store, "price"));
	}

	@Test
	public void cancelChargesNothingAndAnUnaffordableItemOffersNoBuy() throws Exception {
		// Money of 20 is enough to get a Whiskey prompt, and cancelling it must leave both money
		// and the Whiskey count unchanged.
		inventory.money = 20;
		StoreCanvas store = Phone.browseTo("Whiskey");
		Phone.key(Phone.RIGHT_SOFT);
		assertTrue(confirming(store));
		Phone.key(Phone.RIGHT_SOFT);
		assertFalse(confirming(store));
		assertEquals(20, inventory.money);
		assertEquals(0, inventory.getItemCount("Whiskey"));

		// At 19, one less, the right soft key must open no prompt at all.
		inventory.money = 19;
		Phone.key(Phone.RIGHT_SOFT);
		assertFalse(confirming(store));
	}

	@Test
	public void theGoldenNuggetRecordsItsAward() throws Exception {
		inventory.money = 1000;
		// Buying a Golden Nugget must give the bonus standing that Inventory reports.
		Phone.buy("Golden Nugget", 1);
		assertTrue(Inventory.hasBonusStanding());
	}

}
