import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Static helpers and data shared by the screens: images, keys, soft key labels, fonts, settings,
 * sound and the store catalogue. MobilePet calls init once at its start.
 */
public final class GameUtil {

	// Soft key labels, each naming what its key does where it is drawn
	public static final String selectLabel = "Select";

	public static final String closeLabel = "Close";

	public static final String changeLabel = "Change";

	public static final String backLabel = "Back";

	public static final String okLabel = "OK";

	public static final String yesLabel = "Yes";

	public static final String cancelLabel = "Cancel";

	public static final String buyLabel = "Buy";

	public static final String useLabel = "Use";

	public static final String continueLabel = "Continue";

	public static final String townLabel = "Town";

	public static final String pauseText = "PAUSED\nPress 5 to carry on.";

	// Stat rows of the results screens
	public static final String cashLabel = "Cash:";

	public static final String payoutLabel = "Payout:";

	public static final String lootLabel = "Loot:";

	public static final String reputationLabel = "Reputation";

	public static final String strengthLabel = "Strength";

	public static final String marksmanshipLabel = "Marksmanship";

	public static final String wantedLabel = "Wanted";

	public static final String boredomLabel = "Boredom";

	public static PixelFont titleFont, bodyFont;

	/**
	 * The catalogue, a Vector of StoreItem read from /store/items.txt; indices are item ids.
	 */
	public static Vector storeItems;

	private static Display display;

	private static Random random = new Random();

	private static int volume;

	private static boolean vibration, trainAlerts;

	private static Player music, sound;

	/**
	 * Creates the fonts, the default settings and the catalogue.
	 */
	public static void init(Display midletDisplay) {
		display = midletDisplay;
		titleFont = new PixelFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		bodyFont = new PixelFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// Default settings. MobilePet's wake replaces them with stored ones when a pet was
		// hibernated.
		volume = 80;
		vibration = true;
		trainAlerts = true;
		storeItems = new Vector();
		try {
			// One item a line, its fields split by '|'; lines starting with '#' are comments
			InputStream in = GameUtil.class.getResourceAsStream("/store/items.txt");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Read byte by byte into memory, since the resource's length is not known ahead.
			for (int b = in.read(); b != -1; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			// The whole file is decoded at once, so no multi-byte character is split. A '\r' left
			// before each '\n' is removed by trim below.
			String[] lines = StringUtil.split("\n", new String(bytes.toByteArray(), "UTF-8"));
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i].trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					// A line with fewer than 12 fields, or a non-numeric number field, throws an
					// unchecked exception that the IOException catch does not take.
					storeItems.addElement(new StoreItem(StringUtil.split("|", line)));
				}
			}
		} catch (IOException e) {
			// Lines are parsed only after the whole file is read, so a read failure leaves the
			// catalogue empty.
			log("store catalogue not read: " + e);
		}
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			log("image not found: " + path);
			// A missing image comes back as null and is logged, not thrown.
			return null;
		}
	}

	public static void log(String message) {
		System.out.println(message);
	}

	/**
	 * A random number from 0 to n - 1.
	 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	public static boolean isLeftSoftKey(int keyCode) {
		// The same codes that Phone's LEFT_SOFT and RIGHT_SOFT press in the tests.
		return keyCode == -6;
	}

	public static boolean isRightSoftKey(int keyCode) {
		return keyCode == -7;
	}

	public static void drawLeftSoftKey(Graphics g, String label, Canvas canvas) {
		drawLeftSoftKey(g, label, canvas, false);
	}

	/**
	 * Draws the label in the bottom left corner; boxed puts it on a plain box, over a busy
	 * background.
	 */
	public static void drawLeftSoftKey(Graphics g, String label, Canvas canvas, boolean boxed) {
		drawSoftKey(g, label, 2, canvas.getHeight(), boxed);
	}

	public static void drawRightSoftKey(Graphics g, String label, Canvas canvas) {
		drawRightSoftKey(g, label, canvas, false);
	}

	public static void drawRightSoftKey(Graphics g, String label, Canvas canvas, boolean boxed) {
		// Right-aligned, so the label's right edge sits 2 pixels in from the screen edge.
		drawSoftKey(g, label, canvas.getWidth() - bodyFont.stringWidth(label) - 2, canvas.getHeight(), boxed);
	}

	private static void drawSoftKey(Graphics g, String label, int x, int bottom, boolean boxed) {
		// The text's top sits one line height plus 1 pixel above the bottom. For example, 208 - 13
		// - 1 = 194 with a 13-pixel font.
		int y = bottom - bodyFont.lineHeight - 1;
		if (boxed) {
			g.setColor(0xf0e6c8);
			// The box reaches 2 pixels past the text on each side and 1 above and below.
			g.fillRect(x - 2, y - 1, bodyFont.stringWidth(label) + 4, bodyFont.lineHeight + 2);
		}
		bodyFont.drawString(g, label, x, y);
	}

	public static boolean isSoundOn() {
		// Sound is on whenever the volume is above 0; there is no separate switch.
		return volume > 0;
	}

	public static void setVolume(int level) {
		volume = level;
	}

	public static boolean isVibrationOn() {
		return vibration;
	}

	public static void setVibration(boolean on) {
		vibration = on;
	}

	public static boolean isTrainAlertsOn() {
		return trainAlerts;
	}

	public static void setTrainAlerts(boolean on) {
		trainAlerts = on;
	}

	/**
	 * Loops /music/name.mid in place of the music playing, while sound is on.
	 */
	public static void playMusic(String name) {
		stopMusic();
		if (isSoundOn()) {
			// A loop count of -1 repeats until stopMusic closes the player.
			music = play("/music/" + name + ".mid", "audio/midi", -1);
		}
	}

	public static void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	/**
	 * Plays /sounds/name.wav once, while sound is on.
	 */
	public static void playSound(String name) {
		if (isSoundOn()) {
			// The last effect is closed first, so only one plays at a time and its player is
			// freed.
			if (sound != null) {
				sound.close();
			}
			sound = play("/sounds/" + name + ".wav", "audio/x-wav", 1);
		}
	}

	private static Player play(String path, String type, int loops) {
		try {
			Player player = Manager.createPlayer(GameUtil.class.getResourceAsStream(path), type);
			player.setLoopCount(loops);
			player.start();
			return player;
		} catch (Exception e) {
			// A phone with no sound device plays on, silent
			log("no sound for " + path + ": " + e);
			return null;
		}
	}

	/**
	 * A short beep of the given MIDI note, while sound is on.
	 */
	public static void playTone(int note) {
		if (isSoundOn()) {
			try {
				// A 50 ms tone at the current volume, on the 0 to 100 scale that setVolume keeps.
				Manager.playTone(note, 50, volume);
			} catch (Exception e) {
				// silent without a sound device
			}
		}
	}

	public static void vibrate(int duration) {
		if (vibration) {
			display.vibrate(duration);
		}
	}

	/**
	 * The catalogue index of the item with that name, or -1.
	 */
	public static int findItemIndex(String name) {
		for (int i = 0; i < storeItems.size(); i++) {
			// Exact match on the name; the first match wins.
			if (((StoreItem) storeItems.elementAt(i)).description.equals(name)) {
				return i;
			}
		}
		return -1;
	}

}
