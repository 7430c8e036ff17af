/*
 * Tests the Town Hall screen, which Phone.open(Phone.TOWN_HALL) returns as a pedroX, on a fresh
 * pet each time. The help tab opens and scrolls topics. The settings tab, reached with Right,
 * flips values stored in GameUtil and runs reset or hibernate behind a confirm prompt. The tests
 * also check that the back key leaves one level per press. They read private fields by name and
 * rely on the row order: row 0 sound, row 1 vibration, row 3 reset and row 4 hibernate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

public class TownHallTest {

	private pedroX townHall;

	@Before
	public void openTownHall() throws Exception {
		Phone.start();
		townHall = (pedroX) Phone.open(Phone.TOWN_HALL);
	}

	/** Goes to the settings tab and down to the row. */
	private void settingsRow(int row) throws Exception {
		Phone.key(Phone.RIGHT);
		for (int i = 0; i < row; i++) {
			Phone.key(Phone.DOWN);
		}
	}

	@Test
	public void aHelpTopicOpensAndScrolls() throws Exception {
		// Down then the left soft key opens the second help topic, and its text must span more
		// than 14 lines so that scrolling is possible.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.LEFT_SOFT);
		String[] lines = (String[]) Phone.get(townHall, "topicLines");
		assertTrue(((Boolean) Phone.get(townHall, "topicOpen")).booleanValue());
		assertEquals("2. Town Hall", lines[0]);
		assertTrue(lines.length > 14);
		Phone.key(Phone.DOWN);
		Phone.ticks(1);
		assertEquals(1, Phone.getInt(townHall, "topicScroll"));
		Phone.key(Phone.LEFT_SOFT);
		assertFalse(((Boolean) Phone.get(townHall, "topicOpen")).booleanValue());
	}

	@Test
	public void aSettingFlipsGameUtilsValueAndShowsItNextVisit() throws Exception {
		// Fire on row 1 turns vibration off; going up to row 0 and pressing the left soft key
		// turns sound off.
		settingsRow(1);
		Phone.key(Phone.FIRE);
		assertFalse(GameUtil.isVibrationOn());
		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT_SOFT);
		assertFalse(GameUtil.isSoundOn());
		// Leaves the screen and opens it again, then checks the value indices kept in the field: 1
		// for sound and vibration, now off, and 0 for the third row, unchanged.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.open(Phone.TOWN_HALL);
		int[] shownValues = (int[]) Phone.get(townHall, "settingValueIndex");
		assertEquals(1, shownValues[0]);
		assertEquals(1, shownValues[1]);
		assertEquals(0, shownValues[2]);
	}

	@Test
	public void resetEmptiesThePet() throws Exception {
		Inventory inventory = Phone.inventory();
		// Fills the pet with money, a Whiskey, an award and a game result. After that, a reset
		// must bring the money back to 100 and clear the items, the loyalty points and the bonus
		// standing.
		inventory.money = 900;
		inventory.buyItem(GameUtil.findItemIndex("Whiskey"), 0);
		inventory.addAward("Golden Nugget");
		inventory.applyGameResult(100, true);
		settingsRow(3);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(100, inventory.money);
		assertEquals(0, inventory.size());
		assertEquals(0, Inventory.loyaltyPoints);
		assertFalse(Inventory.hasBonusStanding());
		Phone.ticks(1);
	}

	@Test
	public void aHibernatedPetWakesAtTheNextStartAndAResetOneReplacesIt() throws Exception {
		Phone.inventory().money = 777;
		Phone.inventory().buyItem(GameUtil.findItemIndex("carrot"), 0);
		// Turns vibration off first, then goes down three rows from row 1 to hibernate on row 4
		// and confirms it.
		settingsRow(1);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT_SOFT);
		Phone.ticks(1);

		// After a restart, the hibernated money, the carrot and the vibration setting must all
		// come back.
		Phone.restart();
		assertEquals(777, Phone.inventory().money);
		assertEquals(1, Phone.inventory().getItemCount("carrot"));
		assertFalse(GameUtil.isVibrationOn());

		townHall = (pedroX) Phone.open(Phone.TOWN_HALL);
		// Confirms a reset, so the next restart must start the default pet, with 100 money and no
		// items, in place of the hibernated one.
		settingsRow(3);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT_SOFT);
		Phone.restart();
		assertEquals(100, Phone.inventory().money);
		assertEquals(0, Phone.inventory().size());
	}

	@Test
	public void fireOnHibernateUnderTheResetPromptOpensNoSecondPrompt() throws Exception {
		settingsRow(3);
		Phone.key(Phone.FIRE);
		// With the reset prompt open, Down and Fire must not open the hibernate prompt on top; the
		// reset prompt stays open.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertTrue(((Boolean) Phone.get(townHall, "resetConfirm")).booleanValue());
		assertFalse("the hibernate prompt would show over the reset that Select runs",
				((Boolean) Phone.get(townHall, "hibernateConfirm")).booleanValue());
	}

	@Test
	public void backUnwindsOneLevelPerPressAndADoneMessageKeepsItsPrompt() throws Exception {
		// Fire then the right soft key must close what Fire opened and leave the Town Hall on
		// screen.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(townHall, Phone.shown());
		Phone.key(Phone.LEFT_SOFT);

		settingsRow(3);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT_SOFT);
		// Money is changed after the reset, so a second left soft press on the done message that
		// ran another reset would set it back to 100.
		Phone.inventory().money = 500;
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT_SOFT);
		assertEquals("no second reset from the done message", 500, Phone.inventory().money);

		// Each right soft press goes back one level: first it closes the reset prompt, then a
		// prompt opened by Fire, and only the last press leaves for the town list, which isn't a
		// Canvas.
		Phone.key(Phone.RIGHT_SOFT);
		assertFalse(((Boolean) Phone.get(townHall, "resetConfirm")).booleanValue());
		assertSame(townHall, Phone.shown());
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(townHall, Phone.shown());
		Phone.key(Phone.RIGHT_SOFT);
		Displayable town = Phone.shown();
		assertFalse(town instanceof Canvas);
	}

}
