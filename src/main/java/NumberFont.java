/*
 * Draws digit strings from one image strip by clipping to a single glyph cell and shifting the
 * strip left so the wanted glyph falls inside that cell; format adds the thousands commas such a
 * string may hold.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws numbers from a strip of equal-width glyphs: the digits 0 to 9, then a comma.
 */
public final class NumberFont {

	private static final String glyphs = "0123456789,";

	private Image strip;

	private int glyphWidth;

	public NumberFont(String path) {
		strip = GameUtil.loadImage(path + ".png");
		glyphWidth = strip.getWidth() / glyphs.length();
	}

	public void drawText(Graphics g, String text, int x, int y) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		for (int i = 0; i < text.length(); i++) {
			g.setClip(x, y, glyphWidth, strip.getHeight());
			// For '3' with 10-pixel glyphs the strip is drawn at x - 30, which puts its fourth
			// cell under the clip.
			g.drawImage(strip, x - glyphs.indexOf(text.charAt(i)) * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
			x += glyphWidth;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public int textWidth(String text) {
		return text.length() * glyphWidth;
	}

	public void dispose() {
		strip = null;
	}

	/**
	 * The number with a comma between each group of three digits, as 12,500.
	 */
	public static String format(int value) {
		String digits = Integer.toString(value);
		StringBuffer formatted = new StringBuffer();
		for (int i = 0; i < digits.length(); i++) {
			// For 12500 the length is 5, so a comma goes only before index 2, giving 12,500.
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				formatted.append(',');
			}
			formatted.append(digits.charAt(i));
		}
		return formatted.toString();
	}

}
