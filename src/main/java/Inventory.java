import java.util.Vector;

/**
 * The player's money, items and standing: one instance, shared by all screens. Items are
 * counted by catalogue index. Standing and awards are static, for the Saloon's static checks.
 */
public final class Inventory {

	/** The top standing, which gives the Store's 70% discount. */
	public static final int MAX_POINTS = 1000000;

	/** A game result or an item's reputation moves the standing by this many points a unit. */
	private static final int POINTS_PER_UNIT = 1000;

	/** The standing, 0 to MAX_POINTS. */
	public static int loyaltyPoints = 0;

	/** The names of the awards held. */
	public static Vector awards = new Vector();

	public int money = 0;

	/**
	 * Sized from the catalogue, one count per item id, so GameUtil.init must run before any
	 * Inventory is made.
	 */
	private int[] counts = new int[GameUtil.storeItems.size()];

	public void addMoney(int amount) {
		money += amount;
	}

	public int getItemCount(int index) {
		return counts[index];
	}

	public int getItemCount(String name) {
		return counts[GameUtil.findItemIndex(name)];
	}

	public void setCount(String name, int count) {
		counts[GameUtil.findItemIndex(name)] = count;
	}

	/**
	 * Pays the price and adds one of the item to the Saddle Bag.
	 */
	public void buyItem(int index, int price) {
		// Takes the price whatever money holds; a price of 0 adds the item free.
		money -= price;
		counts[index]++;
	}

	/**
	 * The number of kinds owned; the Saddle Bag lists them in catalogue order.
	 */
	public int size() {
		int kinds = 0;
		for (int id = 0; id < counts.length; id++) {
			if (counts[id] > 0) {
				kinds++;
			}
		}
		return kinds;
	}

	/**
	 * The catalogue index of the i-th kind owned.
	 */
	public int idAt(int i) {
		for (int id = 0; id < counts.length; id++) {
			// i counts down at each kind owned, and the id where it reaches 0 is the i-th kind. An
			// i beyond the kinds owned gives -1.
			if (counts[id] > 0 && i-- == 0) {
				return id;
			}
		}
		return -1;
	}

	public StoreItem itemAt(int i) {
		return (StoreItem) GameUtil.storeItems.elementAt(idAt(i));
	}

	/**
	 * Uses one of the i-th kind owned: its reputation moves the standing. Returns how many are
	 * left.
	 */
	public int useAt(int i) {
		int id = idAt(i);
		applyGameResult(itemAt(i).reputation, true);
		// At 0 the kind drops out of size and idAt, so each later position moves down by one.
		return --counts[id];
	}

	/**
	 * Raises the standing by amount units after a good round, lowers it after a bad one.
	 */
	public void applyGameResult(int amount, boolean won) {
		// For example, 50 units won adds 50,000 points. The result is then clamped to 0 to
		// MAX_POINTS.
		loyaltyPoints += (won ? amount : -amount) * POINTS_PER_UNIT;
		if (loyaltyPoints < 0) {
			loyaltyPoints = 0;
		} else if (loyaltyPoints > MAX_POINTS) {
			loyaltyPoints = MAX_POINTS;
		}
	}

	public void addAward(String name) {
		awards.addElement(name);
	}

	/**
	 * The Saloon dealer's level, 1 to 7, rising evenly with the standing.
	 */
	public static int currentLevel() {
		// Dividing by MAX_POINTS + 1 keeps the top at 7: 7,000,000 / 1,000,001 = 6, plus 1. Each
		// level spans about 142,857 points, and the product fits an int.
		return 1 + loyaltyPoints * 7 / (MAX_POINTS + 1);
	}

	public static boolean hasBonusStanding() {
		return awards.size() > 0;
	}

}
