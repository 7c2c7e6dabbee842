/*
 * Draws text over several lines, breaking at newlines or before the character that would overflow
 * maxWidth. It records in static fields the number of breaks made and the lowest y reached.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrap
{
  /**
   * maxY is never reset here, so it keeps the largest y across all calls.
   */
  static int maxY = 0;
  static int lineCount = 0;

  /**
   * Returns the index just past a newline, the index of the first overflowing character, or 0 when
   * the rest fits. A 0 ends the caller's loop, and so does a first character wider than maxWidth.
   */
  private static int measureLineBreak(String text, Font font, int maxWidth)
  {
    int lineWidth = 0;
    for (int j = 0; j < text.length(); j++)
    {
      char c = text.charAt(j);
      if (c == '\n')
        return j + 1;
      lineWidth += font.charWidth(c);
      if (lineWidth > maxWidth)
        return j;
    }
    return 0;
  }

  public static void drawWrappedText(Graphics g, String text, int maxWidth, int x, int y, int lineSpacing, byte anchor, int fillColor, int outlineColor)
  {
    lineCount = 0;
    int breakAt;
    while ((breakAt = measureLineBreak(text, g.getFont(), maxWidth)) != 0)
    {
      // A newline is dropped from the drawn line but consumed from the text.
      String line = text.charAt(breakAt - 1) == '\n' ? text.substring(0, breakAt - 1) : text.substring(0, breakAt);
      GraphicsUtil.drawOutlinedText(g, line, x, y, (byte)20, fillColor, outlineColor);
      text = text.substring(breakAt, text.length());
      y += lineSpacing;
      lineCount += 1;
      if (maxY < y)
        maxY = y;
    }
    GraphicsUtil.drawOutlinedText(g, text, x, y, (byte)20, fillColor, outlineColor);
  }

  public static void drawWrappedText(Graphics g, String text, int maxWidth, int x, int y, int lineSpacing)
  {
    lineCount = 0;
    int breakAt;
    while ((breakAt = measureLineBreak(text, g.getFont(), maxWidth)) != 0)
    {
      String line;
      if (text.charAt(breakAt - 1) == '\n')
        line = text.substring(0, breakAt - 1);
      else
        line = text.substring(0, breakAt);
      g.drawString(line, x, y, 0);
      text = text.substring(breakAt, text.length());
      y += lineSpacing;
      lineCount += 1;
      if (maxY < y)
        maxY = y;
    }
    g.drawString(text, x, y, 0);
  }
}
