package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrap
{
  /**
   * maxY only grows here and is never reset; lineCount is reset on each draw call.
   */
  static int maxY = 0;
  static int lineCount = 0;

  /**
   * Returns the index to break at: just after a newline, or the first character past the width. 0
   * means the rest fits on one line; a first character wider than the limit also gives 0.
   */
  private static int measureLineBreak(String paramString, Font paramFont, int paramInt)
  {
    int i = 0;
    for (int j = 0; j < paramString.length(); j++)
    {
      char c = paramString.charAt(j);
      if (c == '\n')
        return j + 1;
      i += paramFont.charWidth(c);
      if (i > paramInt)
        return j;
    }
    return 0;
  }

  public static void drawWrappedText(Graphics g, String paramString, int paramInt1, int x, int y, int lineSpacing, byte paramByte, int fillColor, int outlineColor)
  {
    lineCount = 0;
    int breakAt;
    while ((breakAt = measureLineBreak(paramString, g.getFont(), paramInt1)) != 0)
    {
      // The newline is consumed but not drawn.
      String line = paramString.charAt(breakAt - 1) == '\n' ? paramString.substring(0, breakAt - 1) : paramString.substring(0, breakAt);
      GraphicsUtil.drawOutlinedText(g, line, x, y, (byte)20, fillColor, outlineColor);
      paramString = paramString.substring(breakAt, paramString.length());
      y += lineSpacing;
      lineCount += 1;
      if (maxY < y)
        maxY = y;
    }
    // The remainder goes on the last line, even if empty.
    GraphicsUtil.drawOutlinedText(g, paramString, x, y, (byte)20, fillColor, outlineColor);
  }

  public static void drawWrappedText(Graphics g, String paramString, int paramInt1, int x, int y, int paramInt4)
  {
    lineCount = 0;
    int i;
    while ((i = measureLineBreak(paramString, g.getFont(), paramInt1)) != 0)
    {
      String line;
      if (paramString.charAt(i - 1) == '\n')
        line = paramString.substring(0, i - 1);
      else
        line = paramString.substring(0, i);
      g.drawString(line, x, y, 0);
      paramString = paramString.substring(i, paramString.length());
      y += paramInt4;
      lineCount += 1;
      if (maxY < y)
        maxY = y;
    }
    g.drawString(paramString, x, y, 0);
  }
}
