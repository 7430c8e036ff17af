import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the real MIDlet in MicroEmulator's headless host, which keeps its record stores in
 * memory, and presses the phone's keys as a user does.
 */
final class Phone {

	/**
	 * Key codes handed to the display. The soft keys match GameUtil's -6 and -7.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static final int TOWN_HALL = 0, SALOON = 1, STATION = 2, RODEO = 3, STORE = 4, SADDLE_BAG = 5;

	static MobilePet pet;

	private static int tick = 0;

	/**
	 * Starts the MIDlet afresh, with no pet hibernated.
	 */
	static MobilePet start() throws Exception {
		// Only once the host is up. Its in-memory stores outlive a restart, so they are deleted
		// for a fresh pet.
		if (MIDletBridge.getMicroEmulator() != null) {
			((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
		}
		return restart();
	}

	/**
	 * Quits the running MIDlet and starts it again, as a user does.
	 */
	static MobilePet restart() throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) {
			// The first start boots the headless host at 176 by 208. The system class loader lets
			// tests cast to the MIDlet's own classes.
			Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "176", "208", "MobilePet"});
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		pet = (MobilePet) MIDletBridge.getCurrentMIDlet();
		sync();
		return pet;
	}

	static Inventory inventory() throws Exception {
		return (Inventory) get(pet, "inventory");
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable shown() {
		return display().getCurrent();
	}

	/**
	 * Picks a site from the town list and opens it.
	 */
	static BaseCanvas open(int site) throws Exception {
		((List) shown()).setSelectedIndex(site, true);
		// FIRE on the IMPLICIT list selects the entry, which reaches MobilePet's commandAction.
		key(FIRE);
		assertTrue(shown() instanceof BaseCanvas);
		return (BaseCanvas) shown();
	}

	/**
	 * Opens the General Store and steps right to the item, painting it as a user sees it.
	 */
	static StoreCanvas browseTo(String name) throws Exception {
		StoreCanvas store = (StoreCanvas) open(STORE);
		while (!((StoreItem) get(store, "currentItem")).description.equals(name)) {
			key(RIGHT);
		}
		ticks(1);
		return store;
	}

	/**
	 * Buys the item in the General Store: Buy, Yes, OK, as many times as asked, then Back.
	 */
	static void buy(String name, int count) throws Exception {
		browseTo(name);
		for (int i = 0; i < count; i++) {
			key(RIGHT_SOFT);
			key(LEFT_SOFT);
			key(RIGHT_SOFT);
		}
		key(LEFT_SOFT);
	}

	static void key(int keyCode) throws Exception {
		press(keyCode);
		release(keyCode);
	}

	static void press(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		sync();
	}

	static void release(int keyCode) throws Exception {
		display().keyReleased(keyCode);
		sync();
	}

	/**
	 * Waits until the events queued so far, and those they queue, have run.
	 */
	static void sync() throws Exception {
		// callSerially runs after the events already queued. The second pass catches those the
		// first batch queued.
		for (int i = 0; i < 2; i++) {
			final boolean[] done = {false};
			Display.getDisplay(pet).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			});
			synchronized (done) {
				// Waits at most 5 seconds, polling every 100 ms, then fails the assert.
				long end = System.currentTimeMillis() + 5000;
				while (!done[0] && System.currentTimeMillis() < end) {
					done.wait(100);
				}
			}
			assertTrue("the phone's event thread stopped", done[0]);
		}
	}

	/**
	 * Stops the shown screen's loop and runs it by hand, painting each frame, so a test steps
	 * through a game at its own pace.
	 */
	static void ticks(int count) throws Exception {
		BaseCanvas screen = (BaseCanvas) shown();
		// Waits for the loop's last update, so no loop tick runs beside the hand-run ones. sync
		// then lets a repaint it queued finish.
		screen.stopLoop();
		sync();
		// An off-screen image of the host's screen size takes each frame.
		Image frame = Image.createImage(176, 208);
		for (int i = 0; i < count; i++) {
			// The static tick keeps counting across screens and tests.
			screen.update(tick++);
			screen.paint(frame.getGraphics());
		}
	}

	static Object get(Object owner, String name) throws Exception {
		return field(owner, name).get(owner);
	}

	static int getInt(Object owner, String name) throws Exception {
		return field(owner, name).getInt(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner, value);
	}

	private static Field field(Object owner, String name) throws Exception {
		// getDeclaredField sees only the owner's own class, not inherited fields. setAccessible
		// opens private ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object call(Object owner, String name, Class[] types, Object[] args) throws Exception {
		Method method = owner.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(owner, args);
	}

}
