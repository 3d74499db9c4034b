package app.markup.parse;

import java.io.IOException;
import java.io.Reader;

import app.markup.dom.XmlParseException;

/**
 * A pull parser over a Reader. The text between two pieces of markup is one event: the predefined
 * entities and numeric character references are decoded, an unknown entity is kept as written,
 * and CDATA content is taken as written and joined to the text around it. Attributes are read
 * past.
 */
public class XmlParser extends EventParser {

	private Reader reader;
	/** Characters given back after reading ahead; the last one is read first. */
	private StringBuffer back = new StringBuffer();
	private int line = 1;
	private XmlEvent next;
	/** The end tag that a self-closing start tag still owes. */
	private XmlEvent pendingEnd;
	private boolean ended;

	public XmlParser(Reader reader) {
		this.reader = reader;
	}

	public XmlEvent peek() throws IOException {
		if (next == null)
			next = parseEvent();
		return next;
	}

	public XmlEvent consume() throws IOException {
		XmlEvent e = peek();
		next = null;
		ended = e.type == 8;
		return e;
	}

	/**
	 * Consumes and returns the next event.
	 */
	public XmlEvent read() throws IOException {
		return consume();
	}

	private XmlEvent parseEvent() throws IOException {
		if (pendingEnd != null) {
			XmlEvent e = pendingEnd;
			pendingEnd = null;
			return e;
		}
		if (ended)
			throw new XmlParseException("read past the end of the document", null, line, -1);
		int start = line;
		int c = readChar();
		if (c == -1)
			return new XmlEvent(8, null, null, start);
		if (c != '<') {
			unread(c);
			return readText(start, "");
		}
		c = markupChar();
		if (c == '/')
			return new XmlEvent(16, readUntil(">").trim(), null, start);
		if (c == '?')
			return new XmlEvent(32, null, readUntil("?>"), start);
		if (c == '!') {
			if (skip("[CDATA["))
				return readText(start, readUntil("]]>"));
			if (skip("--"))
				return new XmlEvent(1, null, readUntil("-->"), start);
			return new XmlEvent(2, null, readUntil(">"), start);
		}
		StringBuffer name = new StringBuffer();
		while (c > ' ' && c != '/' && c != '>') {
			name.append((char) c);
			c = markupChar();
		}
		// Read past the attributes; a quoted value may hold '>'. A '/' right before the closing
		// '>' makes the tag self-closing.
		int quote = 0, last = 0;
		while (quote != 0 || c != '>') {
			if (c == quote)
				quote = 0;
			else if (quote == 0 && (c == '"' || c == '\''))
				quote = c;
			last = c;
			c = markupChar();
		}
		if (last == '/')
			pendingEnd = new XmlEvent(16, name.toString(), null, line);
		return new StartTag(name.toString(), start);
	}

	private XmlEvent readText(int start, String cdata) throws IOException {
		StringBuffer buf = new StringBuffer(cdata);
		int c;
		while ((c = readChar()) != -1) {
			if (c == '<') {
				if (!skip("![CDATA[")) {
					unread(c);
					break;
				}
				buf.append(readUntil("]]>"));
			} else if (c == '&')
				buf.append(readReference());
			else
				buf.append((char) c);
		}
		int type = 256;
		for (int i = 0; i < buf.length(); i++)
			if (buf.charAt(i) > ' ')
				type = 128;
		return new XmlEvent(type, null, buf.toString(), start);
	}

	/**
	 * Decodes the reference after '&', or gives it back as written when it is unknown or has no
	 * ';'.
	 */
	private String readReference() throws IOException {
		StringBuffer ref = new StringBuffer();
		int c;
		while ((c = readChar()) > ' ' && c != ';' && c != '<' && c != '&')
			ref.append((char) c);
		if (c != ';') {
			unread(c);
			return "&" + ref;
		}
		String r = ref.toString();
		if (r.equals("amp"))
			return "&";
		if (r.equals("lt"))
			return "<";
		if (r.equals("gt"))
			return ">";
		if (r.equals("quot"))
			return "\"";
		if (r.equals("apos"))
			return "'";
		try {
			if (r.startsWith("#x") || r.startsWith("#X"))
				return String.valueOf((char) Integer.parseInt(r.substring(2), 16));
			if (r.startsWith("#"))
				return String.valueOf((char) Integer.parseInt(r.substring(1)));
		} catch (NumberFormatException e) {
		}
		return "&" + r + ";";
	}

	/**
	 * Reads up to and past end, which must come before the input ends, and returns what came
	 * before it.
	 */
	private String readUntil(String end) throws IOException {
		StringBuffer buf = new StringBuffer();
		int n = end.length();
		while (!endsWith(buf, end))
			buf.append((char) markupChar());
		buf.setLength(buf.length() - n);
		return buf.toString();
	}

	private static boolean endsWith(StringBuffer buf, String s) {
		int k = buf.length() - s.length();
		if (k < 0)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (buf.charAt(k + i) != s.charAt(i))
				return false;
		return true;
	}

	/**
	 * Consumes s where the input goes on with it, and else consumes nothing.
	 */
	private boolean skip(String s) throws IOException {
		int i = 0, c = 0;
		while (i < s.length() && (c = readChar()) == s.charAt(i))
			i++;
		if (i == s.length())
			return true;
		unread(c);
		while (i > 0)
			unread(s.charAt(--i));
		return false;
	}

	private int readChar() throws IOException {
		int n = back.length(), c;
		if (n > 0) {
			c = back.charAt(n - 1);
			back.setLength(n - 1);
		} else
			c = reader.read();
		if (c == '\n')
			line++;
		return c;
	}

	private void unread(int c) {
		if (c == '\n')
			line--;
		if (c != -1)
			back.append((char) c);
	}

	/** Reads a character of markup, where the input must not end. */
	private int markupChar() throws IOException {
		int c = readChar();
		if (c == -1)
			throw new XmlParseException("input ends inside markup", null, line, -1);
		return c;
	}
}
