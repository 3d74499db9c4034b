package app.markup.parse;

import java.io.IOException;
import java.util.Vector;

import app.markup.dom.XmlParseException;

/**
 * The EventParser is used for sequiential/event based parsing.
 */
public abstract class EventParser {

	protected boolean active = true;

	/**
	 * skips an element and all it's children. After calling,
	 * <code>peek</code> will point to the element after the closing tag for
	 * the current element
	 */
	public void skipElement() throws IOException {
		readElement(null);
	}

	/**
	 * reads an element and all it's children. After calling,
	 * <code>peek</code> will point to the element after the closing tag for
	 * the current element
	 */
	public void readElement(Vector events) throws IOException {
		// The peeked event must be a StartTag, or the cast throws ClassCastException.
		StartTag start = (StartTag) consume(); // swallow the start tag.
		while (true) {
			XmlEvent element = peek(); // get next element.
			// events gets every event inside the element, including nested start tags and the
			// final closing tag, but not this element's own start tag.
			if (events != null) {
				events.addElement(element);
			}
			// Type 64 starts a nested element, which is read recursively; type 8 or 16 ends this
			// one.
			switch (element.getType()) {
			case 64: // nested element
				readElement(events);
				break;
			case 8:
			case 16: // closing tag
				consume(); // swallow element.
				return;
			default:
				consume();
			}
		}
	}

	/**
	 * return the current line number.
	 */
	public int getLineNumber() throws IOException {
		// This gives the line of the peeked event and does not consume it.
		return peek().getLine();
	}

	/**
	 * Removes the currently peeked event from the stream. This operation MUST
	 * be performed on any returned event from the <code>peek</code> method.
	 * 
	 */
	public abstract XmlEvent consume() throws IOException;

	/**
	 * verifies that the next event matches the requested parameters.
	 */
	public XmlEvent expect(int type, String name, String value)
			throws IOException {
		if (matches(type, name, value)) {
			return consume();
		}
		// peek is called again without a consume, so it still returns the rejected event. The
		// column is reported as -1.
		throw new XmlParseException("unexpected: " + peek(), null, peek().getLine(), -1);
	}

	/**
	 * returns true iff the given event fulfills the given parameters (null
	 * means 'any').
	 */
	public boolean matches(int type, String name, String value)
			throws IOException {
		XmlEvent e = peek();
		// The type must match exactly; a null name or value matches anything.
		return (e.getType() == type
				&& (name == null || name.equals(e.getName())) && (value == null || value
				.equals(e.getValue())));
	}

	/**
	 * skips over events of types 1, 2, 32 and 256 until any other event is
	 * peeked.
	 */
	public void skipWhitespace() throws IOException {
		while (true) {
			switch (peek().type) {
			case 1:
			case 2:
			case 32:
			case 256:
				consume();
				break;
			default:
				return;
			}
		}
	}

	/**
	 * returns the currently peeked element. This element MUST be consumed from
	 * the stream with a call to <code>consume</code> before a subsequent
	 * call to peek.
	 */
	public abstract XmlEvent peek() throws IOException;

	/**
	 * Sets the active flag.
	 * 
	 * @param active
	 *            The active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/*----------------------------------------------------------------------------*/
	/*---------------- High level read methods -----------------------------------*/
	/*----------------------------------------------------------------------------*/

	/**
	 * reads text up to the closing tag of the current element. Other non-text
	 * content is consumed without comment.
	 */
	public String readText() throws IOException {
		// The closing event (16) is left unconsumed for the caller. Types 128 and 256 contribute
		// text, types 2, 8 and 64 throw, and every other type is dropped.
		StringBuffer buf = new StringBuffer();
		while (true) {
			XmlEvent e = peek();
			switch (e.getType()) {
			case 2:
			case 8:
			case 64:
				throw new RuntimeException("Illegal event: " + e);
			case 16:
				return buf.toString();
			case 128:
			case 256:
				consume();
				buf.append(e.getText());
				break;
			default:
				consume();
				break;
			}
		}

	}

}
