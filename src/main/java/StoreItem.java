/**
 * One entry of the store catalogue, from one line of /store/items.txt: name, cost, multiBuy,
 * available, usable, usableFromBag (1 or 0), boredom, marksmanship, reputation, strength, wanted
 * and the long description, split by '|'.
 */
public final class StoreItem {

	public String description, longDescription;

	public int cost;

	/** More than one can be owned. */
	public boolean multiBuy;

	/** Sold in the General Store; the others are won at the Saloon. */
	public boolean available;

	/** Used up in a game or from the Saddle Bag. */
	public boolean usable;

	/** Can be used from the Saddle Bag, which shows its Use key. */
	public boolean usableFromBag;

	public int boredom, marksmanship, reputation, strength, wanted;

	public StoreItem(String[] fields) {
		description = fields[0];
		// parseInt throws on a blank or non-numeric field, so every number field needs a value, 0
		// included.
		cost = Integer.parseInt(fields[1]);
		// Any flag text other than exactly "1" reads as false.
		multiBuy = fields[2].equals("1");
		available = fields[3].equals("1");
		usable = fields[4].equals("1");
		usableFromBag = fields[5].equals("1");
		boredom = Integer.parseInt(fields[6]);
		marksmanship = Integer.parseInt(fields[7]);
		reputation = Integer.parseInt(fields[8]);
		strength = Integer.parseInt(fields[9]);
		wanted = Integer.parseInt(fields[10]);
		// A '|' inside the long description cuts it short; the text after it becomes a further
		// field that is never read.
		longDescription = fields[11];
	}

}
