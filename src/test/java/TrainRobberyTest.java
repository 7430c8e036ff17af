/*
 * Plays the Station's train robbery game through the Phone harness. It covers winning by reaching
 * the lever, banking the loot, pausing, how owned guns set damage and ammo, and how ducking
 * changes bullet hits and pickups. board() opens the Station and gets past the title. own() sets
 * an item's count to 1 straight in the inventory before boarding. Each test asserts the canvas's
 * private state against the constants below.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TrainRobberyTest {

	/**
	 * State values that these tests expect from the canvas's state field.
	 */
	private static final int PLAY = 1, END_WIN = 2, END_FAIL = 3, SCORE = 4, PAUSE = 5, NEW_GUNS = 6;

	private Inventory inventory;

	private TrainRobberyCanvas train;

	@Before
	public void startPet() throws Exception {
		Phone.start();
		inventory = Phone.inventory();
	}

	private void own(String item) {
		inventory.setCount(item, 1);
	}

	/** Opens the Station and passes the title. */
	private void board() throws Exception {
		train = (TrainRobberyCanvas) Phone.open(Phone.STATION);
		Phone.ticks(1);
		Phone.key(Phone.FIRE);
		Phone.ticks(1);
	}

	private int state() throws Exception {
		return Phone.getInt(train, "state");
	}

	@Test
	public void walkingToTheLeverStopsTheTrainAndTheLootIsBanked() throws Exception {
		own("Sheriff's Badge");
		board();
		assertEquals(PLAY, state());
		// Holds Right whenever the player stands still, for up to 3000 frames, until the stopping
		// flag shows that the lever has been reached.
		for (int i = 0; i < 3000 && !((Boolean) Phone.get(train, "stopping")).booleanValue(); i++) {
			if (train.walkSpeed == 0) {
				Phone.press(Phone.RIGHT);
			}
			Phone.ticks(1);
		}
		// Right stays held down through the braking.
		for (int i = 0; i < 1000 && state() == PLAY; i++) {
			Phone.ticks(1);
		}
		assertEquals(END_WIN, state());
		assertTrue(((Boolean) Phone.get(train, "won")).booleanValue());
		// After a win, the right soft key moves through state 3 to the score state 4. Leaving the
		// score screen adds the loot, at least 100, to the money and gives loyalty points.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.ticks(1);
		assertEquals(END_FAIL, state());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.ticks(1);
		assertEquals(SCORE, state());
		int money = inventory.money, loot = Phone.getInt(train, "loot");
		assertTrue(loot >= 100);
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(money + loot, inventory.money);
		assertTrue(Inventory.loyaltyPoints > 0);
		assertFalse(Phone.shown() instanceof Canvas);
	}

	@Test
	public void minimisingPausesPlayAndFiveResumesIt() throws Exception {
		board();
		// pauseApp must switch play to PAUSE, and key 5 after startApp must return it to PLAY.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(PAUSE, state());
		MIDletBridge.getMIDletAccess().startApp();
		Phone.ticks(1);
		Phone.key(Canvas.KEY_NUM5);
		assertEquals(PLAY, state());
		Phone.key(Phone.LEFT_SOFT);
		assertFalse(Phone.shown() instanceof Canvas);
	}

	@Test
	public void theGunIsChosenWhenBothAreOwnedAndEachRoundsDamageComesFromItsGun() throws Exception {
		own("Six Shooter");
		own("Big Iron Shotgun");
		own("Golden Bullets");
		board();
		// With both guns owned, the game first shows the NEW_GUNS chooser. Choosing Left with
		// Golden Bullets gives a damage of 4.
		assertEquals(NEW_GUNS, state());
		Phone.key(Phone.LEFT);
		Phone.ticks(2);
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(PLAY, state());
		assertEquals(4, Phone.getInt(train, "damage"));
		Phone.key(Phone.LEFT_SOFT);

		// Without either gun, play starts without the chooser, with a damage of 1 and a reload
		// time of 30.
		inventory.setCount("Six Shooter", 0);
		inventory.setCount("Big Iron Shotgun", 0);
		board();
		assertEquals(1, Phone.getInt(train, "damage"));
		assertEquals(30, Phone.getInt(train, "reloadTime"));
		Phone.key(Phone.LEFT_SOFT);

		own("Six Shooter");
		own("Big Iron Shotgun");
		own("Ammo Belt");
		board();
		// Choosing Right with the Ammo Belt gives a damage of 2 and 6 rounds.
		Phone.key(Phone.RIGHT);
		Phone.ticks(2);
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(2, Phone.getInt(train, "damage"));
		assertEquals(6, Phone.getInt(train, "maxAmmo"));
	}

	@Test
	public void aDuckingPlayerDodgesAllButLowBulletsAndTakesOnlyThePickupsAtHisFeet() throws Exception {
		own("Sheriff's Badge");
		board();
		// Holds Down so the player ducks, and then reads his position and the ground line.
		Phone.press(Phone.DOWN);
		Phone.ticks(0);
		int x = train.pedroX, y = Phone.getInt(train, "pedroY"), ground = Phone.getInt(train, "groundY");
		Vector bullets = (Vector) Phone.get(train, "bullets");
		// A bullet at y + 13 with its last argument false must miss the ducking player, so health
		// stays at 100. One at y + 19 with that argument true hits, so health drops by 10 to 90.
		bullets.addElement(new Bullet(train, x + 5, y + 13, 0, 0, false, 4, 2, false));
		Phone.ticks(1);
		assertEquals(100, Phone.getInt(train, "health"));
		bullets.removeAllElements();
		bullets.addElement(new Bullet(train, x + 5, y + 19, 0, 0, false, 4, 2, true));
		Phone.ticks(1);
		assertEquals(90, Phone.getInt(train, "health"));

		Vector pickups = (Vector) Phone.get(train, "pickups");
		Class[] types = {int.class, int.class, int.class};
		// A pickup 30 pixels ahead of him stays in the list, while one at x + 2, at his feet, is
		// taken. The list therefore still holds just one.
		Phone.call(train, "spawnPickup", types, new Object[] {1, x + 30, ground - 10});
		Phone.ticks(1);
		assertEquals("a pickup beyond him stays", 1, pickups.size());
		Phone.call(train, "spawnPickup", types, new Object[] {2, x + 2, ground - 10});
		Phone.ticks(1);
		assertEquals(1, pickups.size());
	}

}
