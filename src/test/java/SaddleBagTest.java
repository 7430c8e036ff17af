/*
 * Checks how items are used from the Saddle Bag screen through the Phone harness. Using one
 * Whiskey out of two leaves one and sets the loyalty points to 5000. Using the last one of a kind
 * removes that kind from the inventory and moves the selection back to index 0. A carrot gives no
 * use prompt. The right soft key asks to use the selected item and the left soft key confirms it;
 * a second left soft press on the done message must use nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

public class SaddleBagTest {

	private Inventory inventory;

	@Before
	public void startPet() throws Exception {
		Phone.start();
		inventory = Phone.inventory();
	}

	/**
	 * Reads the bag's private usingItem flag by name, which is true while a use prompt or its done
	 * message is showing.
	 */
	private boolean usingItem(SaddleBagCanvas bag) throws Exception {
		return ((Boolean) Phone.get(bag, "usingItem")).booleanValue();
	}

	@Test
	public void usingAnItemBoughtTwiceLeavesOneAndMovesTheStanding() throws Exception {
		Phone.buy("Whiskey", 2);
		assertEquals(2, inventory.getItemCount("Whiskey"));

		SaddleBagCanvas bag = (SaddleBagCanvas) Phone.open(Phone.SADDLE_BAG);
		Phone.ticks(1);
		// Opens the use prompt and confirms it, taking one of the two Whiskeys.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(1, inventory.getItemCount("Whiskey"));
		assertEquals(5000, Inventory.loyaltyPoints);
		Phone.ticks(1);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals("the done message uses no other", 1, inventory.getItemCount("Whiskey"));
		// Closes the done message and clears usingItem.
		Phone.key(Phone.RIGHT_SOFT);
		assertFalse(usingItem(bag));
		Phone.ticks(1);
	}

	@Test
	public void theLastOneUsedRemovesTheKindAndAnItemWithoutTheFlagOffersNoUse() throws Exception {
		// Puts one carrot and one Whiskey in the inventory directly, without the store.
		inventory.buyItem(GameUtil.findItemIndex("carrot"), 0);
		inventory.buyItem(GameUtil.findItemIndex("Whiskey"), 0);
		SaddleBagCanvas bag = (SaddleBagCanvas) Phone.open(Phone.SADDLE_BAG);
		// Moves the selection to the second item, the Whiskey.
		Phone.key(Phone.RIGHT);
		Phone.ticks(1);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.LEFT_SOFT);
		// Only the carrot kind is left, so the selection must fall back to index 0 instead of
		// pointing past the end.
		assertEquals(1, inventory.size());
		assertEquals(0, Phone.getInt(bag, "selectedIndex"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.ticks(1);
		assertNotNull(Phone.get(bag, "selectedItem"));

		// A carrot can't be used from the bag, so the right soft key must not open a use prompt.
		Phone.key(Phone.RIGHT_SOFT);
		assertFalse("a carrot is not used from the bag", usingItem(bag));
	}

}
