package app.markup;

/**
 * the XmlEscaper escapes text so that it can be represented in XML.
 */
public class XmlEscaper {

	public static final String EMPTY = "";
	public static final int NONE = 0;
	public static final int ATTRIBUTE_MODE = 1, FLAG_2 = (1 << 1),
			FLAG_4 = (1 << 2), FLAG_8 = (1 << 3), FLAG_16 = (1 << 4),
			FLAG_32 = (1 << 5), FLAG_64 = (1 << 6), FLAG_128 = (1 << 7),
			FLAG_256 = (1 << 8);
	public static final int DEFAULT_MODE = 0;
	/**
	 * QUOTE_ESCAPE has the same bit as ATTRIBUTE_MODE, and NON_ASCII_ESCAPE the same bit as
	 * FLAG_2.
	 */
	public static final int QUOTE_ESCAPE = (1 << 0);
	public static int NON_ASCII_ESCAPE = (1 << 1);
	public static final int FLAG_1024 = (1 << 10);


	/**
	 * Escapes a text so that it can be included in XML. The return value is not
	 * usable in attributes.
	 */
	public static String escape(String text) {
		return escape(text, DEFAULT_MODE);
	}

	/**
	 * Escapes a text so that it can be included in XML, honouring the
	 * QUOTE_ESCAPE and NON_ASCII_ESCAPE flags.
	 */
	public static String escape(String text, int flags) {
		// A null text throws here.
		int len = text.length();
		// Escaping only lengthens text, so the input length is a lower bound for capacity.
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				if ((flags & QUOTE_ESCAPE) != 0)
					buf.append("&quot;");
				else
					buf.append('"');
				break;
			default:
				// Non-ASCII chars become decimal references, e.g. 'é' (233) becomes "&#233;". Each
				// UTF-16 char is handled alone, so a surrogate pair gives two references.
				// Apostrophes are never escaped.
				if (((flags & NON_ASCII_ESCAPE) != 0) && (c >= 0x80))
					buf.append("&#" + ((int) c) + ";");
				else
					buf.append(c);
			}
		}
		return buf.toString();
	}

}
