import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in black in one of the phone's fonts, and wraps it to a width.
 */
public final class PixelFont {

	public int lineHeight;

	private Font font;

	public PixelFont(Font font) {
		this.font = font;
		lineHeight = font.getHeight();
	}

	/**
	 * Draws the text with its top left at x, y; the colour set on g is kept for the caller.
	 */
	public void drawString(Graphics g, String text, int x, int y) {
		int colour = g.getColor();
		g.setFont(font);
		g.setColor(0x000000);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(colour);
	}

	public int stringWidth(String text) {
		return font.stringWidth(text);
	}

	/**
	 * Breaks the text into lines no wider than width, at spaces and at its own '\n', and joins
	 * them with '\n'. A word wider than width stands on a line of its own.
	 */
	public String wrapText(String text, int width) {
		StringBuffer wrapped = new StringBuffer();
		String[] paragraphs = StringUtil.split("\n", text);
		for (int p = 0; p < paragraphs.length; p++) {
			if (p > 0) {
				wrapped.append('\n');
			}
			String[] words = StringUtil.split(" ", paragraphs[p]);
			// split always gives at least one part, so words[0] exists. An empty paragraph becomes
			// an empty line.
			String line = words[0];
			for (int i = 1; i < words.length; i++) {
				// Measured on the joined line, spaces included.
				if (stringWidth(line + " " + words[i]) > width) {
					wrapped.append(line).append('\n');
					line = words[i];
				} else {
					// Two spaces in a row give an empty word, which is kept as a double space.
					line = line + " " + words[i];
				}
			}
			wrapped.append(line);
		}
		return wrapped.toString();
	}

	/**
	 * Each string is one line, no wider than width unless it holds a single long word.
	 */
	public String[] wrapLines(String text, int width) {
		return StringUtil.split("\n", wrapText(text, width));
	}

}
