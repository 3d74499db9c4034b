/*
 * Checks the article canvas's paging keys, line justification and last-word wrapping by drawing
 * pages into a Graphics stub that keeps only the strings. Every canvas is built on the one reader
 * that the emulator hosts. paint asserts that each drawn line fits the canvas width in its font,
 * then hands the lines back. The paging test also checks that the pages together draw the whole
 * text, so wrapping and hyphenation neither lose nor repeat characters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ArticleCanvasTest {
  /** A page's Graphics that records the lines drawn on it and drops the rest. */
  static class Page extends Graphics {
    List<String> lines = new ArrayList<>();

    public void drawString(String s, int x, int y, int anchor) { lines.add(s); }
    public void setColor(int rgb) {}
    public void setFont(Font font) {}
    public void fillRect(int x, int y, int width, int height) {}
    public void drawLine(int x1, int y1, int x2, int y2) {}
    public int getClipX() { return 0; }
    public int getClipY() { return 0; }
    public int getClipWidth() { return 0; }
    public int getClipHeight() { return 0; }
  }

  private static ArticleCanvas article(String title, String description) throws Exception {
    ArticleCanvas canvas = new ArticleCanvas(Emulator.reader());
    canvas.prependQuote(title);
    canvas.appendText(description);
    return canvas;
  }

  private static List<String> paint(ArticleCanvas canvas) {
    Page page = new Page();
    canvas.paint(page);
    // The width rule is checked here for every page any test paints, with the canvas's own font
    // measuring each drawn string.
    for (String line : page.lines) assertTrue(line, canvas.font.stringWidth(line) <= canvas.width);
    return page.lines;
  }

  @Test
  public void pagesThroughAnArticle() throws Exception {
    String paragraph = "";
    for (int i = 0; i < 6; i++) paragraph += "Short words fill this line and wrap onto the next one. ";
    String description = paragraph + "<br>  Second paragraph with <b>bold</b> text and Number "
        + "123456789012345678901234567890123456789012345 end.<br />" + paragraph + "Last word ";
    ArticleCanvas canvas = article("Title", description);

    List<String> drawn = new ArrayList<>(paint(canvas));
    // The first page of this long text must be full.
    assertEquals(canvas.linesPerPage, canvas.pageLineCount);
    // lineOffsets holds the text offset at which each page line starts, so the entry just past the
    // last line is where the next page begins.
    int next = canvas.lineOffsets[canvas.linesPerPage];
    canvas.keyPressed('8');
    assertEquals(next, canvas.offset);
    drawn.addAll(paint(canvas));
    // The second page is short and ends at textLength, so the text takes exactly two pages.
    assertTrue(canvas.pageLineCount < canvas.linesPerPage);
    assertEquals(canvas.textLength, canvas.lineOffsets[canvas.pageLineCount]);
    // Tags are stripped from the source, and spaces and hyphens are dropped on both sides, so only
    // the hyphens wrapping adds and changes in spacing are forgiven. The title is drawn first and
    // joined to the text by "# ".
    assertEquals(("Title# " + description).replaceAll("<[^>]*>", "").replaceAll("[\\s-]", ""),
        String.join("", drawn).replaceAll("[\\s-]", ""));

    // On the last page, 8 leaves the offset where it is, and 2 goes back to the start.
    canvas.keyPressed('8');
    assertEquals(next, canvas.offset);
    canvas.keyPressed('2');
    assertEquals(0, canvas.offset);

    assertEquals(java.util.Arrays.asList("Title# Hello world."), paint(article("Title", "Hello world.")));

    // On a phone where 2 is also the UP game action, 2 still goes back a single page.
    ArticleCanvas phone = new ArticleCanvas(Emulator.reader()) {
      public int getGameAction(int key) { return key == '2' ? UP : 0; }
    };
    phone.appendText(description + description);
    // Key 2 and scrollBack(linesPerPage) start from the same end offset, so going back by key must
    // land where going back a full page does.
    phone.offset = phone.textLength;
    phone.keyPressed('2');
    int back = phone.offset;
    phone.offset = phone.textLength;
    phone.scrollBack(phone.linesPerPage);
    assertEquals(phone.offset, back);
  }

  @Test
  public void justifyLineSpreadsSpacesFromTheRight() {
    StringBuffer line = new StringBuffer("a b c d");
    ArticleCanvas.justifyLine(line, 5);
    // Five spaces go into three gaps, filled from the right: the two rightmost gaps get two more
    // spaces each and the leftmost gets one.
    assertEquals("a  b   c   d", line.toString());
    line = new StringBuffer("  a b");
    ArticleCanvas.justifyLine(line, 2);
    // Leading spaces are not a gap between words, so both extra spaces go between a and b.
    assertEquals("  a   b", line.toString());
  }

  private static String wrap(ArticleCanvas canvas, String line) {
    StringBuffer sb = new StringBuffer(line);
    // wrapLastWord gets the full width of the line and returns how many trailing characters go
    // back to be read on the next line. The helper shows the kept line with runs of spaces
    // collapsed, then a bar, then that tail.
    int reread = canvas.wrapLastWord(sb, canvas.font.stringWidth(line));
    return sb.toString().replaceAll(" +", " ") + "|" + line.substring(line.length() - reread);
  }

  @Test
  public void wrapLastWordHyphenatesOrBreaks() throws Exception {
    ArticleCanvas canvas = new ArticleCanvas(Emulator.reader());
    // No hyphen before a soft sign.
    assertEquals("Мы видим мале-|нький", wrap(canvas, "Мы видим маленький"));
    // The hyphen goes inside the long word, and the rest, "ре", is read again.
    assertEquals("Сегодня мы наблюдали перерасп-|ре", wrap(canvas, "Сегодня мы наблюдали перераспре"));
    // A run of digits is broken after the comma, without a hyphen.
    assertEquals("Сегодня в городе 12345,|678901234", wrap(canvas, "Сегодня в городе 12345,678901234"));
  }
}
