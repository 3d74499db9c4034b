package app.markup.dom;

import java.io.IOException;

/**
 * Thrown on malformed input. The message names the line, and the column unless it is -1.
 */
public class XmlParseException extends IOException {

	public XmlParseException(String message, Exception chained, int line,
			int column) {
		super(message + " (line " + line
				+ (column == -1 ? "" : ", column " + column) + ")"
				+ (chained == null ? "" : ": " + chained));
	}
}
