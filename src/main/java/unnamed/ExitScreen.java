/*
 * Draws the closing screen on each paint: a black fill, the background image centred on the
 * screen, three text lines stacked downward from the centre in white, and two soft key labels in
 * the bottom corners.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitScreen {
   private final String[] menuItems = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.games.example"};
   private int lineSpacing;
   private Image backgroundImage;
   private int centerX;
   private int centerY;

   public ExitScreen() {
      // Each text line is one wide character tall plus a 4 pixel gap.
      this.lineSpacing = GraphicsUtil.wideCharWidth + 4;
      this.centerX = GameConfig.screenWidth >> 1;
      this.centerY = GameConfig.screenHeight >> 1;

      try {
         // If loading fails, the stack trace is printed and backgroundImage stays null.
         this.backgroundImage = Image.createImage("/GameBegin/last.png");
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.drawImage(this.backgroundImage, this.centerX, this.centerY, 3);
      graphics.setColor(16777215);

      for (byte line = 0; line < this.menuItems.length; line++) {
         graphics.drawString(this.menuItems[line], this.centerX, this.centerY + line * this.lineSpacing, 33);
      }

      graphics.drawString("确认", 0, GameConfig.screenHeight, 36);
      graphics.drawString("退出", GameConfig.screenWidth, GameConfig.screenHeight, 40);
   }
}
