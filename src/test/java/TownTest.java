/*
 * Opens each of the six town sites in turn, from the town List shown after start, and leaves it
 * again. Each site must return to that same List object. The screens and leaveKeys arrays are
 * indexed by the site number passed to Phone.open, so both arrays must follow the same order.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class TownTest {

	@Test
	public void eachSiteOpensAndItsLeaveKeyReturnsToTown() throws Exception {
		Phone.start();
		List town = (List) Phone.shown();
		// The back key for each site, in the same order as screens: the right soft key for the
		// first two sites and the left soft key for the other four.
		int[] leaveKeys = {Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT};
		Class[] screens = {pedroX.class, HiLoCanvas.class, TrainRobberyCanvas.class, RodeoGameCanvas.class, StoreCanvas.class, SaddleBagCanvas.class};
		for (int site = 0; site < screens.length; site++) {
			assertTrue(screens[site].isInstance(Phone.open(site)));
			// The screen runs on its own loop for a while, painted by the phone
			Thread.sleep(300);
			// Syncs with the harness after the screen's loop has run, so that the key press comes
			// after its painting.
			Phone.sync();
			Phone.key(leaveKeys[site]);
			assertSame(town, Phone.shown());
		}
	}

}
