import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It creates the shared parts, the pet's Inventory and the six screens, and shows
 * the town: a list of the sites. Opening a site shows its screen; returnToMenu brings the town
 * back. A hibernated pet is read back at the start.
 */
public final class MobilePet extends MIDlet implements CommandListener {

	private static final int STARTING_MONEY = 100;

	private static final String RECORD_STORE = "pet";

	private Display display = null;

	private List town;

	private Command exitCommand = new Command("Exit", Command.EXIT, 1);

	private Inventory inventory;

	private pedroX townHall;

	private HiLoCanvas saloon;

	private TrainRobberyCanvas station;

	private RodeoGameCanvas rodeo;

	private StoreCanvas store;

	private SaddleBagCanvas saddleBag;

	private BaseCanvas shown = null;

	protected void startApp() {
		// A later startApp is a resume after pauseApp. Only the shown site's loop restarts, since
		// everything else was built on the first call.
		if (display != null) {
			if (shown != null) {
				shown.resume();
			}
			return;
		}
		display = Display.getDisplay(this);
		GameUtil.init(display);
		// Inventory sizes its counts from the catalogue, so init must come first. newPet sets the
		// defaults, and wake then overwrites those it manages to read.
		inventory = new Inventory();
		newPet();
		wake();

		// The screens take the full screen, as a full-screen canvas measures it
		Canvas fullScreen = new GameCanvas(false) {
		};
		fullScreen.setFullScreenMode(true);
		int w = fullScreen.getWidth(), h = fullScreen.getHeight();
		townHall = new pedroX(this, inventory, w, h);
		saloon = new HiLoCanvas(this, inventory, w, h);
		station = new TrainRobberyCanvas(this, inventory, w, h);
		rodeo = new RodeoGameCanvas(this, inventory, w, h);
		store = new StoreCanvas(this, inventory, w, h);
		saddleBag = new SaddleBagCanvas(this, inventory, w, h);

		// The entries' order is the order of sites in open: entry i opens sites[i].
		town = new List("Dawson's Beak", List.IMPLICIT, new String[] {"Town Hall", "Saloon", "Station", "Rodeo", "General Store", "Saddle Bag"}, null);
		town.addCommand(exitCommand);
		town.setCommandListener(this);
		display.setCurrent(town);
		GameUtil.playMusic("8more_mi");
	}

	protected void pauseApp() {
		if (shown != null) {
			shown.pause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (shown != null) {
			shown.stopLoop();
		}
		GameUtil.stopMusic();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		} else {
			open(town.getSelectedIndex());
		}
	}

	/**
	 * Shows the site at that place in the town list, reset for a new visit, and starts its loop.
	 */
	private void open(int site) {
		// Same order as the town list, from 0 Town Hall to 5 Saddle Bag.
		BaseCanvas[] sites = {townHall, saloon, station, rodeo, store, saddleBag};
		shown = sites[site];
		// Images load before the reset and before the first paint.
		shown.loadImages();
		switch (site) {
			case 0:
				townHall.resetState();
				break;
			case 1:
				saloon.startRound(inventory.money);
				break;
			case 2:
				station.resetGame();
				break;
			case 3:
				rodeo.resetGame();
				break;
			case 4:
				store.reset();
				break;
			default:
				saddleBag.resetState();
		}
		display.setCurrent(shown);
		// The loop starts only once the site is current.
		shown.startLoop();
	}

	/**
	 * Leaves the shown site for the town.
	 */
	public void returnToMenu() {
		final BaseCanvas site = shown;
		// Cleared first, so a pauseApp arriving meanwhile leaves the site being left alone.
		shown = null;
		// Waits for the last update unless it is called from the loop's own thread.
		site.stopLoop();
		display.setCurrent(town);
		// Unloaded once the town shows, so a paint of the site still queued has its images
		display.callSerially(new Runnable() {
			public void run() {
				site.unloadImages();
			}
		});
	}

	/**
	 * The pet starts again: starting money, no items, no awards, standing 0. That pet is the
	 * one stored, so an earlier hibernation does not come back.
	 */
	public void reset() {
		newPet();
		hibernate();
	}

	private void newPet() {
		inventory.money = STARTING_MONEY;
		for (int i = 0; i < GameUtil.storeItems.size(); i++) {
			inventory.setCount(((StoreItem) GameUtil.storeItems.elementAt(i)).description, 0);
		}
		// The standing and awards are static, so a new pet must clear them here as well.
		Inventory.loyaltyPoints = 0;
		Inventory.awards.removeAllElements();
	}

	/**
	 * Stores the pet, its item counts, standing, awards and the settings, for the next start.
	 */
	public void hibernate() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(inventory.money);
			for (int i = 0; i < GameUtil.storeItems.size(); i++) {
				out.writeInt(inventory.getItemCount(i));
			}
			out.writeInt(Inventory.loyaltyPoints);
			out.writeInt(Inventory.awards.size());
			for (int i = 0; i < Inventory.awards.size(); i++) {
				out.writeUTF((String) Inventory.awards.elementAt(i));
			}
			// Only whether sound is on is stored, not the level. wake restores "on" as volume 80.
			out.writeBoolean(GameUtil.isSoundOn());
			out.writeBoolean(GameUtil.isVibrationOn());
			out.writeBoolean(GameUtil.isTrainAlertsOn());
			byte[] record = bytes.toByteArray();

			RecordStore pet = RecordStore.openRecordStore(RECORD_STORE, true);
			// The store holds a single record, id 1. The first hibernate adds it and later ones
			// overwrite it.
			if (pet.getNumRecords() == 0) {
				pet.addRecord(record, 0, record.length);
			} else {
				pet.setRecord(1, record, 0, record.length);
			}
			pet.closeRecordStore();
		} catch (Exception e) {
			GameUtil.log("pet not stored: " + e);
		}
	}

	/**
	 * Reads back the pet that hibernate stored, if there is one.
	 */
	private void wake() {
		try {
			// With false, openRecordStore throws when there is no store, ending the read before
			// any field changes.
			RecordStore pet = RecordStore.openRecordStore(RECORD_STORE, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(pet.getRecord(1)));
			pet.closeRecordStore();
			inventory.money = in.readInt();
			// Read in the order hibernate writes. One count is read per item in the present
			// catalogue.
			for (int i = 0; i < GameUtil.storeItems.size(); i++) {
				inventory.setCount(((StoreItem) GameUtil.storeItems.elementAt(i)).description, in.readInt());
			}
			Inventory.loyaltyPoints = in.readInt();
			// A record cut short leaves the fields read so far, with the rest as newPet set them.
			for (int i = in.readInt(); i > 0; i--) {
				inventory.addAward(in.readUTF());
			}
			GameUtil.setVolume(in.readBoolean() ? 80 : 0);
			GameUtil.setVibration(in.readBoolean());
			GameUtil.setTrainAlerts(in.readBoolean());
		} catch (Exception e) {
			// No pet hibernated: the new one plays
		}
	}

}
