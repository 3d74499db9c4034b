package app.markup.parse;

/**
 * An event of the pull parser. Its type is one of 1 comment, 2 doctype, 8 end of document, 16 end
 * tag, 32 processing instruction, 64 start tag, 128 text and 256 text that is only white space.
 */
public class XmlEvent {

	int type;
	String name;
	String value;
	int line;

	/**
	 * name is a tag's name as written, or null; value is the decoded text of a text event, or
	 * what a comment, doctype or processing instruction holds.
	 */
	public XmlEvent(int type, String name, String value, int line) {
		this.type = type;
		this.name = name;
		this.value = value;
		this.line = line;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The 1-based line where the event starts.
	 */
	public int getLine() {
		return line;
	}

	public String toString() {
		switch (type) {
		case 8:
			return "end of document at line " + line;
		case 16:
			return "</" + name + "> at line " + line;
		case 64:
			return "<" + name + "> at line " + line;
		default:
			return "event " + type + " \"" + value + "\" at line " + line;
		}
	}
}
