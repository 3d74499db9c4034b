/*
 * Holds one attribute's name, value and optional prefix. A null prefix becomes empty, and toString
 * shows a prefix in braces, e.g. {a}b="c".
 */
package app.markup;

/**
 * represents an attribute of an element.
 */

public class Attribute {
	String prefix = "";
	String name;
	String value;

	public Attribute(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

	public Attribute(String prefix, String name, String value) {
		super();
		this.prefix = prefix == null ? "" : prefix;
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public String toString() {
		return ((prefix.equals("") ? name : "{" + prefix + "}" + name) + "=\""
				+ value + "\"");
	}
}
