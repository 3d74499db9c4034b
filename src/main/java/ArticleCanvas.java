/*
 * Shows an article as pages of word-wrapped, justified text with a scroll bar. appendText turns br
 * tags into newlines and adds them to the text, and each paint lays out lines from offset,
 * skipping other tags, collapsing spaces and breaking lines at break characters or at hyphenation
 * points. paint records where each drawn line and the next page start, along with the character
 * before each start. goToLine uses that record to page forward, while scrollBack estimates an
 * earlier page start by walking the text backwards.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.ui.BaseCanvas;

public class ArticleCanvas extends BaseCanvas implements CommandListener {

  private NokiaReader reader;
  private Command backCommand;

  private String text;
  int width, height;
  int lineHeight;
  int linesPerPage;
  int pageLineCount;
  /**
   * Start of each line drawn by the last paint, plus one slot for the start of the next page.
   */
  int[] lineOffsets;
  /**
   * Character before each recorded start; a newline there makes paint keep up to INDENT_WIDTH
   * leading spaces as an indent.
   */
  char[] lineChars;
  char lastChar;
  Font font;
  int spaceWidth;
  int hyphenWidth;
  int offset=0;
  int textLength;
  boolean horizontal;

  static final int SCROLL_TRACK_COLOR = 0x8080FF;
  static final int SCROLL_THUMB_COLOR = 0xFF0000;
  static final int MIN_THUMB_SIZE = 3;
  static final int WHITE = 0xffffff;
  static final int BLACK = 0x000000;
  static final int INDENT_WIDTH = 3;
  static final int SCROLL_STEP = 1;
  static final String QUOTE_PREFIX = "# ";

  public ArticleCanvas(NokiaReader reader) {
    this.reader = reader;
    backCommand = new Command("Назад", Command.BACK, 1);
    addCommand(backCommand);
    setCommandListener(this);
    width = getWidth();
    height = getHeight();
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // Lines are packed one pixel tighter than the font; for example, a 14-pixel font on a
    // 208-pixel screen gives 13-pixel lines and 16 lines per page.
    lineHeight = font.getHeight() - 1;
    linesPerPage = height / lineHeight;
    spaceWidth = font.charWidth(' ');
    hyphenWidth = font.charWidth('-');
    lineOffsets = new int[linesPerPage+1];
    lineChars = new char[linesPerPage+1];
    lastChar = '\n';
    // If pixels are left over below the last line, the scroll bar goes along the bottom row;
    // otherwise it runs down the right column.
    horizontal = (height%lineHeight) != 0;
    text = "";
  }

  protected void appendText( String content )
  {
    offset = 0;

    StringBuffer decodedInput = new StringBuffer();

    for (int i=0; i<content.length(); i++) {
      // "<br>", "<br/>" or "<br />" becomes a newline; i stops on its '>', which the loop skips.
      if (content.charAt(i)=='<' && i+3<content.length() &&
          content.charAt(i+1)=='b' && content.charAt(i+2)=='r') {
          while (content.charAt(i)!='>' && i+1<content.length()) i += 1;
          decodedInput.append('\n');
      } else {
        decodedInput.append(content.charAt(i));
      }
    }
    // Text accumulates across calls until commandAction empties it.
    text = text + decodedInput.toString();
    textLength = text.length();
    repaint();
    
  }
  protected void prependQuote( String content )
  {
    // textLength and the display are refreshed only by appendText.
    text = content + QUOTE_PREFIX + text;
  }

  public void commandAction(Command c, Displayable s) {
    reader.display.setCurrent(reader.itemView);
    text = "";
  }

  /**
   * Adds spaces extra blanks to the inner gaps and leaves the leading indent alone. Each gap gets
   * spaces/total, and walking back from the end, the rightmost spaces%total gaps get one more; for
   * example, 5 spread over 2 gaps gives 3 to the right gap and 2 to the left.
   */
  static void justifyLine( StringBuffer sb, int spaces ) {
    if (spaces > 0) {
      int i = 0, end = sb.length();
      while (sb.charAt(i)==' ') i += 1;
      int total = 0;
      while (++i<end) {
        if (sb.charAt(i)==' ') total += 1;
      }
      if (total==0) return;

      int space = spaces / total;
      int remain = spaces % total;

      do {
        if (sb.charAt(--i)==' ') {
          for (int j=0; j<space; j++) {
            sb.insert(i, ' ');
          }
          if (remain!=0) {
            sb.insert(i, ' ');
            remain -= 1;
          }
          total -= 1;
        }
      } while (total!=0);
    }
  }

  static private boolean isBreakChar( char c ) {
    return (c==' ' || c=='!' || c=='.' || c==',' ||
            c==';' || c=='?' || c=='-' || c=='+' ||
            c=='=' || c==')' || c=='}' || c==']' ||
            c=='\\' || c=='/' || c==':');
  }

  /**
   * Trims sb, whose last character pushed its width totalWidth past width, and returns how many
   * characters paint must reread for the next line. It breaks after the nearest break character,
   * or else hyphenates by the vowel and consonant rule, or else drops only the last character.
   * Leftover pixels become (width - lineWidth) / spaceWidth justify spaces; for example,
   * (176-160)/4 = 4.
   */
  int wrapLastWord(StringBuffer sb, int totalWidth) {
    int end = sb.length(), i = end-1;
    char c = sb.charAt(i);
    char d = sb.charAt(i-1);
    int totalSpaces;
    if (isBreakChar(d)) {
      // end of this line
      if (d==' ') {
        sb.delete(i-1, end);
        totalSpaces = totalWidth - (spaceWidth + font.charWidth(c));
      } else {
        sb.delete(i, end);
        totalSpaces = totalWidth - font.charWidth(c);
      }
      // justify line
      justifyLine(sb, (width-totalSpaces)/spaceWidth);
      return 1;
    }

    while (i > 1) {
      c = sb.charAt(i);
      d = sb.charAt(i-1);
      totalWidth -= font.charWidth(c);
      if (isBreakChar(sb.charAt(i-2))) {
        // end of this line
        if (sb.charAt(i-2)==' ') {
          sb.delete(i-2, end);
          totalSpaces = totalWidth - (spaceWidth + font.charWidth(d));
        } else {
          sb.delete(i-1, end);
          totalSpaces = totalWidth - font.charWidth(d);
        }
        // justify line
        justifyLine(sb, (width-totalSpaces)/spaceWidth);
        // Characters from i-1 onward go to the next line; a space deleted at i-2 is not reread.
        return end-i+1;
      }
      // Not at end of line. can we hyphenate word here?
      if (i+1<end && TextUtil.isLetter(sb.charAt(i+1)) &&
          ((TextUtil.isVowel(d) && (TextUtil.isVowel(c) || TextUtil.isConsonant(c) && !TextUtil.isConsonant(sb.charAt(i+1)))) ||
           (TextUtil.isConsonant(d) && TextUtil.isConsonant(c)))) {
         // yes. replace the rest of the line with a hyphen
        sb.delete(i, end);
        sb.insert(i,'-');
        totalSpaces = totalWidth+hyphenWidth;
        // justify line
        justifyLine(sb, (width-totalSpaces)/spaceWidth);
        return end-i;
      }
      i -= 1;
    }
    sb.deleteCharAt(end-1);
    return 1;
  }

  protected void keyPressed(int key) {
    switch (key) {
       // Besides the UP/DOWN game actions, the keys 2 and 8 and the key codes equal to UP and DOWN
       // page up and down; a key taken here is not taken again where it is also a game action.
       case Canvas.UP: case Canvas.KEY_NUM2: scrollBack(linesPerPage); repaint(); return;
       case Canvas.DOWN: case Canvas.KEY_NUM8: goToLine(linesPerPage); repaint(); return;
    }

    switch (getGameAction(key))
    {
       case Canvas.UP: scrollBack(linesPerPage); break;
       case Canvas.DOWN: goToLine(linesPerPage); break;
    }
    repaint();
  }

  protected void paint(Graphics g) {
    // lc carries the last kept character across lines, so the whitespace handling knows whether a
    // paragraph is starting.
    int off = offset, end, w, lineno=0;
    char lc = lastChar;
    char c, d;
    StringBuffer sb;
    g.setColor(WHITE);
    g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    g.setColor(BLACK);
    g.setFont(font);
    pageLineCount = 0;

      while (off<textLength && lineno<linesPerPage) {
	      lineOffsets[lineno] = off;
        lineChars[lineno] = lc;
	      pageLineCount += 1;
	      end = off;
	      w = 0;
	      sb = new StringBuffer();

	      // Extract a single line of text
	      do {
	 // Fetch next character
	 c = text.charAt(end++);

 // Process tags
 if (c=='<') {
   do {
     d = text.charAt(end++);
   } while (d!='>' && end<textLength);
 } else {

	 // Throw away extra whitespace; the line loop stops at the end of the text
	 if (c==' ') {
	   if (lc=='\n') {
	     if (sb.length() < INDENT_WIDTH) {
	       sb.append(c);
	       w += spaceWidth;
	     }
	   } else if (lc!=' ' && sb.length()>0) {
	     sb.append(c);
	     w += spaceWidth;
	     lc = c;
	   }
	 } else {

	   // Map newline to newline or space according to context
	   if (c=='\n') {
	     d = end<textLength ? text.charAt(end) : '\n';
	     // A newline followed by a space or another newline ends both the paragraph and the line;
	     // a lone newline reads as a space.
	     if (d==' ' || d=='\n') {
	       lc = c;
	       break;
	     }
	     c = ' ';
	   }

	   // Process normal text
	   sb.append(c);
	   w += font.charWidth(c);
	   lc = c;
	 }
 }
	      } while (w<=width && end<textLength);

	      // Extra character, wrap text
	      if (w>width) {
	 // The loop stops once the line width exceeds width; if the character that overflowed was a
	 // space, it is simply dropped before justifying.
	 if (lc==' ' || lc=='\n') {
	   sb.deleteCharAt(sb.length()-1);
          int totalSpaces = w - spaceWidth;
          justifyLine(sb, (width-totalSpaces)/spaceWidth);
	 } else {
	   // end steps back so the next line begins with the characters cut here.
	   end -= wrapLastWord(sb, w);
	 }
	      }
      g.drawString(sb.toString(), 0, lineno*lineHeight, Graphics.TOP | Graphics.LEFT);

      // Prepare for next line
      off = end;
      lineno += 1;
    }

    // This slot holds the start of the next page, which is where goToLine(linesPerPage) jumps.
    lineOffsets[pageLineCount] = off;
    lineChars[pageLineCount] = lc;

    // Draw scrollbar
    if (textLength!=0) {
      if (horizontal) {
        // The thumb scales the shown characters and offset to the track: 400 of 2000 characters on
        // a 176-pixel row give a 35-pixel thumb, and offset 1000 starts it at 88.
        int size = (off-offset) * width / textLength;
        if (size<MIN_THUMB_SIZE) size = MIN_THUMB_SIZE;
        int ofs = offset * width / textLength;
        g.setColor(SCROLL_TRACK_COLOR);
 g.drawLine(0, height-1, width, height-1);
        g.setColor(SCROLL_THUMB_COLOR);
 g.drawLine(ofs, height-1, ofs+size, height-1);
      } else {
        int size = (off-offset) * height / textLength;
        if (size<MIN_THUMB_SIZE) size = MIN_THUMB_SIZE;
        int ofs = offset * height / textLength;
        g.setColor(SCROLL_TRACK_COLOR);
        g.drawLine(width-1, 0, width-1, height);
        g.setColor(SCROLL_THUMB_COLOR);
 g.drawLine(width-1, ofs, width-1, ofs+size);
      }
    }
  }

  /**
   * Moves offset back by about lines screen lines. It counts one line at each newline and each
   * time the summed widths pass width, without collapsing spaces or wrapping words, so it only
   * approximates paint. lastChar keeps whether the last break counted was a newline or an
   * overflow, and at the start of the text offset becomes 0.
   */
  void scrollBack(int lines) {
    int i = offset;
    char c;
    int w = 0;
    lastChar = '\n';
    while (--i>=0 && lines>0) {
      c = text.charAt(i);
      if (c=='\n') {
        w = 0;
        lines -= 1;
 lastChar = '\n';
      } else {
        w += font.charWidth(c);
        if (w>width) {
          w = 0;
          lines -= 1;
   lastChar = ' ';
        }
      }
    }
    offset = i+1;
  }

  void goToLine(int line) {
    // Only a full page advances, so the last page stays put; the offsets come from the latest
    // paint.
    if (pageLineCount==linesPerPage) {
      if (line > linesPerPage) line = linesPerPage;
      offset = lineOffsets[line];
      lastChar = lineChars[line];
    }
  }

}
