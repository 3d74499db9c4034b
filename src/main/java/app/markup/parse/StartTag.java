package app.markup.parse;

/**
 * The event of a start tag (type 64); attributes are read past.
 */
public class StartTag extends XmlEvent {

	public StartTag(String name, int line) {
		super(64, name, null, line);
	}
}
