/*
 * Draws the opening story text rising from the bottom of a black screen by 4 pixels per paint
 * call, with a skip label at the bottom left. paint also decides when the intro ends. Once the
 * text has risen far enough, or a skip was requested, it sets GameConfig.state to 23.
 * handleKeyPress records that skip request, and paint acts on it in its next call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 开场介绍画面：滚动显示剧情文字
public final class IntroScreen
{
  private String introText = 
    "     \"呜呼公瑾,不幸夭亡!修短故天,人岂不伤?\"话说周瑜夭亡后,看到孔明先生的悼词,小乔怒从中来,她认为此人实乃无耻卑鄙小人,誓要为夫君雪恨,取孔明项上人头……"; 

  private int scrollOffset;
  private boolean keyHeld;
  private boolean skipped;

  public final void paint(Graphics g)
  {
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.setColor(0);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

    GraphicsUtil.drawOutlinedText(g, "跳过", 5, GameConfig.screenHeight - 2, (byte)36, 16777215, 0);
    // The text is clipped 40 pixels above the bottom, so it never covers the skip label.
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight - 40);
    g.setColor(0);
    TextWrap.drawWrappedText(g, this.introText, GameConfig.screenWidth, 0, 
      GameConfig.screenHeight - 40 - this.scrollOffset, GraphicsUtil.lineHeight, (byte)20, 16772492, 7153188);

    // The offset grows only after drawing, so the first call shows the text starting exactly 40
    // pixels above the bottom.
    this.scrollOffset += 4;
    if (this.skipped) {
      this.scrollOffset = (TextWrap.maxY + GraphicsUtil.lineHeight);
      GameConfig.state = 23;
    }
    // Ends once the offset reaches TextWrap.maxY plus one line height. For example, if those stay
    // at 300 and 16, the intro ends after 79 calls (316 / 4).
    if (this.scrollOffset >= TextWrap.maxY + GraphicsUtil.lineHeight) {
      this.scrollOffset = (TextWrap.maxY + GraphicsUtil.lineHeight);
      GameConfig.state = 23;
    }
  }

  public final void handleKeyPress(int key) {
    switch (key) {
    case 0:
    case 9:
    case 18:
      this.keyHeld = true; break;
    case 17:
      this.skipped = true;
    }
  }

  public final void handleKeyRelease(int key)
  {
    switch (key) {
    case 0:
    case 9:
    case 17:
    case 18:
      this.keyHeld = false;
    }
  }
}
