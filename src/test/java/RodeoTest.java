/*
 * Drives the Rodeo screen through the Phone harness to check its ride rules. These cover spending
 * carrots, the results payout, pausing and resuming, and jumping over objects. Each test starts
 * the pet fresh and calls ride() before doing anything else. The tests then read and write the
 * canvas's private fields by name, so they depend on those field names and on the state numbers
 * they assert: 1 while riding, 2 on the results screen and 3 when paused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class RodeoTest {

	private Inventory inventory;

	private RodeoGameCanvas rodeo;

	/**
	 * Starts a new pet before each test and keeps its Inventory, which the assertions compare
	 * against the canvas.
	 */
	@Before
	public void startPet() throws Exception {
		Phone.start();
		inventory = Phone.inventory();
	}

	/** Buys two carrots in the General Store, opens the Rodeo and starts the ride. */
	private void ride() throws Exception {
		Phone.buy("carrot", 2);
		rodeo = (RodeoGameCanvas) Phone.open(Phone.RODEO);
		Phone.key(Phone.FIRE);
		Phone.ticks(1);
		assertEquals(1, Phone.getInt(rodeo, "state"));
	}

	@Test
	public void aRideEndsInResultsThatPayOutAndSaveTheCarrotsLeft() throws Exception {
		ride();
		// Spends one carrot at the start of the ride, so one of the two bought is left to save.
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.getInt(rodeo, "carrots"));
		// Ticks one frame at a time, up to 3000 frames, until the ride reaches results state 2;
		// the cap keeps a ride that never ends from hanging the test.
		for (int i = 0; i < 3000 && Phone.getInt(rodeo, "state") != 2; i++) {
			Phone.ticks(1);
		}
		assertEquals(2, Phone.getInt(rodeo, "state"));
		// One more tick after results appear, before payout and money are read.
		Phone.ticks(1);
		int money = inventory.money, payout = Phone.getInt(rodeo, "payout");
		assertTrue(Phone.getInt(rodeo, "distance") > 0);
		// Leaving the results screen adds the payout read above to the money and returns the
		// carrot left to the inventory.
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(money + payout, inventory.money);
		assertEquals(1, inventory.getItemCount("carrot"));
		assertFalse(Phone.shown() instanceof Canvas);
	}

	@Test
	public void minimisingPausesTheRideAndFiveResumesIt() throws Exception {
		ride();
		// Calling pauseApp directly acts like minimising the app, and the canvas must switch to
		// paused state 3.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(3, Phone.getInt(rodeo, "state"));
		MIDletBridge.getMIDletAccess().startApp();
		Phone.ticks(1);
		// While paused, Fire must be ignored and the state stays 3; only key 5 returns it to
		// riding state 1.
		Phone.key(Phone.FIRE);
		assertEquals(3, Phone.getInt(rodeo, "state"));
		Phone.key(Canvas.KEY_NUM5);
		assertEquals(1, Phone.getInt(rodeo, "state"));
		Phone.key(Phone.LEFT_SOFT);
		// No carrot was spent in this ride, so leaving with the left soft key must keep both
		// carrots bought.
		assertEquals("leaving early saves the carrots left", 2, inventory.getItemCount("carrot"));
	}

	@Test
	public void aJumpClearsAJumpableObjectButNotAnotherOne() throws Exception {
		ride();
		// Called with zero ticks before the object and bird arrays are read.
		Phone.ticks(0);
		int[][] objects = (int[][]) Phone.get(rodeo, "objects");
		int[][] birds = (int[][]) Phone.get(rodeo, "birds");
		// Moves every object and the first bird far up, to y = -10000, so only the gate placed
		// below can touch the horse.
		for (int i = 0; i < objects.length; i++) {
			objects[i][1] = -10000;
		}
		birds[0][1] = -10000;
		int[] gate = objects[0];
		gate[0] = Phone.getInt(rodeo, "horseX");
		gate[1] = Phone.getInt(rodeo, "horseY");
		// Slot 3 set to 1 makes the gate jumpable for this first pass, and slot 6 is set to 1000.
		gate[3] = 1;
		gate[6] = 1000;
		// Jumps and runs one frame over the gate: hitCount stays 0, and exactly one message is
		// added, with a kind below 2.
		Phone.key(Phone.FIRE);
		Phone.ticks(1);
		Vector messages = (Vector) Phone.get(rodeo, "messages");
		assertEquals(0, Phone.getInt(rodeo, "hitCount"));
		assertEquals(1, messages.size());
		assertTrue(((Bubble) messages.elementAt(0)).kind < 2);

		// Clearing slot 3 and changing slot 6 from 1000 to 1001 makes the same array count as
		// another object, one that can't be jumped. The next frame must count a hit, add a message
		// of kind 2 and reset jumpTimer to 0.
		gate[3] = 0;
		gate[6] = 1001;
		Phone.ticks(1);
		assertEquals(1, Phone.getInt(rodeo, "hitCount"));
		assertEquals(2, ((Bubble) messages.elementAt(1)).kind);
		assertEquals(0, Phone.getInt(rodeo, "jumpTimer"));
	}

	@Test
	public void aCarrotIsSpentOnlyOnTheGround() throws Exception {
		ride();
		// Fire starts a jump, so the right soft key pressed in the air must leave both carrots.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(2, Phone.getInt(rodeo, "carrots"));
		// After 15 frames the horse is expected to be back on the ground, where the same key
		// spends one carrot.
		Phone.ticks(15);
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.getInt(rodeo, "carrots"));
	}

}
