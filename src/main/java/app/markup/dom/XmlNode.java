package app.markup.dom;

/**
 * A node of a built document, as handed to a ParseHandler.
 */
public class XmlNode {

}
