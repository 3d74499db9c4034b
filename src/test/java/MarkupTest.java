/*
 * Checks the pull parser event by event, the reading helpers it inherits, the escaper's flags and
 * namespace scope lookups. events renders each event as its type, then ":name" and "=text" when
 * present, then "@line", and stops after the end-of-document event of type 8. One string thus
 * shows event types, decoding and line counting at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

import app.markup.Attribute;
import app.markup.NamespaceScope;
import app.markup.XmlEscaper;
import app.markup.dom.XmlParseException;
import app.markup.parse.XmlEvent;
import app.markup.parse.XmlParser;

public class MarkupTest {
  private static String events(String xml) throws IOException {
    XmlParser parser = new XmlParser(new StringReader(xml));
    StringBuilder out = new StringBuilder();
    XmlEvent e;
    do {
      e = parser.read();
      out.append(e.getType()).append(e.getName() == null ? "" : ":" + e.getName())
          .append(e.getText() == null ? "" : "=" + e.getText()).append('@').append(e.getLine()).append(' ');
    } while (e.getType() != 8);
    return out.toString().trim();
  }

  private static void assertFails(String xml, String message) throws IOException {
    XmlParser parser = new XmlParser(new StringReader(xml));
    try {
      while (true) parser.read();
    } catch (XmlParseException e) {
      assertEquals(message, e.getMessage());
    }
  }

  @Test
  public void parserDecodesTextAndTags() throws IOException {
    assertEquals("32=xml version=\"1.0\"@1 256=\n@1 1= c @2 64:a@2 128=x & <y> \" ' Жa &nbsp; AT&T@2 16:a@2 8@2",
        events("<?xml version=\"1.0\"?>\n<!-- c --><a>x &amp; &lt;y&gt; &quot; &apos; &#1046;&#x61; &nbsp; AT&T</a>"));
    // A quoted '>' or '/' inside an attribute ends nothing. The CDATA section keeps its markup and
    // &amp; undecoded and joins the text around it into one event. The self-closing e gives a
    // start event and an end event.
    assertEquals("64:rss@1 64:d@1 128=a <b>&amp; c@1 16:d@1 64:e@1 16:e@1 16:rss@1 8@1",
        events("<rss a=\"1>2\" b='/'><d>a <![CDATA[<b>&amp;]]> c</d><e x=\"y\"/></rss>"));
    assertEquals("2=DOCTYPE rss@1 256=\n\n@1 64:rss@3 128=\n text\n@3 16:rss@5 8@5",
        events("<!DOCTYPE rss>\n\n<rss>\n text\n</rss>"));
  }

  @Test
  public void parserStopsAtTheEnd() throws IOException {
    assertFails("<rss>\n<item>", "read past the end of the document (line 2)");
    assertFails("<html>\n<body", "input ends inside markup (line 2)");
  }

  @Test
  public void eventParserReads() throws IOException {
    XmlParser parser = new XmlParser(new StringReader(
        "<?xml version=\"1.0\"?>\n<rss><channel><title>A <b>B</b></title><item>x</item></channel><t>one&amp;two</t></rss>"));
    parser.skipWhitespace();
    assertEquals(2, parser.getLineNumber());
    assertTrue(parser.matches(64, "rss", null));
    parser.expect(64, "rss", null);
    parser.expect(64, "channel", null);
    Vector events = new Vector();
    // The five events gathered here come from the title element, and the second of them is the
    // nested b start tag.
    parser.readElement(events);
    assertEquals(5, events.size());
    assertEquals("b", ((XmlEvent) events.elementAt(1)).getName());
    parser.skipElement();
    try {
      // A failed expect throws with the event's own text and line and leaves the event unconsumed,
      // so the next expect still gets </channel>.
      parser.expect(128, null, "other");
      fail();
    } catch (XmlParseException e) {
      assertEquals("unexpected: </channel> at line 2 (line 2)", e.getMessage());
    }
    parser.expect(16, "channel", null);
    parser.expect(64, "t", null);
    assertEquals("one&two", parser.readText());
    parser.expect(16, "t", null);
  }

  @Test
  public void escaperFlags() {
    String text = "<a href=\"x\">Ж & 'y'</a>";
    // Without flags only <, > and & are escaped. QUOTE_ESCAPE adds the double quote, and
    // NON_ASCII_ESCAPE turns non-ASCII letters into numeric references. The apostrophe stays as
    // written in all three.
    assertEquals("&lt;a href=\"x\"&gt;Ж &amp; 'y'&lt;/a&gt;", XmlEscaper.escape(text));
    assertEquals("&lt;a href=&quot;x&quot;&gt;Ж &amp; 'y'&lt;/a&gt;", XmlEscaper.escape(text, XmlEscaper.QUOTE_ESCAPE));
    assertEquals("&lt;a href=\"x\"&gt;&#1046; &amp; 'y'&lt;/a&gt;", XmlEscaper.escape(text, XmlEscaper.NON_ASCII_ESCAPE));
  }

  @Test
  public void namespaceScopes() {
    NamespaceScope outer = new NamespaceScope(NamespaceScope.ROOT, "a", "urn:outer");
    NamespaceScope inner = new NamespaceScope(new NamespaceScope(outer, "b", "urn:b"), "a", "urn:inner");
    // The inner binding of a hides the outer one, so from inner the outer URI has no prefix while
    // outer still finds it. The empty prefix resolves to an empty URI, and an unbound prefix
    // resolves to null.
    assertEquals("urn:inner", inner.resolveUri("a"));
    assertEquals("urn:b", inner.resolveUri("b"));
    assertEquals("", inner.resolveUri(""));
    assertNull(inner.resolveUri("c"));
    assertEquals("a", inner.findPrefix("urn:inner"));
    assertNull(inner.findPrefix("urn:outer"));
    assertEquals("a", outer.findPrefix("urn:outer"));
    // An attribute with a prefix shows it in braces before the name; without one, only the name is
    // shown.
    assertEquals("{p}a=\"1\"", new Attribute("p", "a", "1").toString());
    assertEquals("a=\"1\"", new Attribute(null, "a", "1").toString());
  }
}
