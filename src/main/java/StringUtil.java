import java.util.Vector;

/**
 * String helpers that CLDC lacks.
 */
public final class StringUtil {

	/**
	 * The parts of text between the separators; n separators give n + 1 parts.
	 */
	public static String[] split(String separator, String text) {
		Vector parts = new Vector();
		int start = 0, end;
		// Separators side by side or at either end give empty parts. An empty text gives one empty
		// part.
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

}
