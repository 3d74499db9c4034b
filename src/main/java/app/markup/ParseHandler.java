/*
 * A callback that takes either an EventParser or an XmlNode.
 */
package app.markup;

import java.io.IOException;

import app.markup.parse.EventParser;
import app.markup.dom.XmlNode;

public interface ParseHandler {

	public abstract void handle(EventParser parser) throws IOException;

	public abstract void handle(XmlNode node) throws IOException;

}
