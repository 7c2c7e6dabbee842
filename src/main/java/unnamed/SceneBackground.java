/*
 * Loads the layer images for a battle scene kind (0 to 3) and draws them as horizontally repeating
 * strips that scroll with a world x position. drawBackground fills a solid color, then tiles the
 * back layers. drawForeground tiles layers[1] anchored to the bottom, and only for kinds 0 and 2.
 * The constructor loads the images that both draw methods later index. For any other kind nothing
 * is loaded, and the draw methods add nothing beyond the fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 战斗场景背景，按场景种类加载并横向平铺图层
public final class SceneBackground
{
  private int kind;
  private Image[] layers;

  /**
   * Kinds 0 and 2 ask loadImageSequence for three and two images. Kinds 1 and 3 load only image 0
   * from their own folder.
   */
  public SceneBackground(int kind)
  {
    this.kind = kind;
    switch (this.kind)
    {
    case 0:
      if (this.layers == null)
        this.layers = GraphicsUtil.loadImageSequence(3, 0, "/Battle/scense/kind0/", ".png");
      break;
    case 1:
      if (this.layers == null) {
        this.layers = new Image[1];
        for (int i = 0; i < this.layers.length; i++)
          this.layers[i] = GraphicsUtil.loadImage("/Battle/scense/kind1/" + i + ".png");
      }
      break;
    case 2:
      if (this.layers == null)
        this.layers = GraphicsUtil.loadImageSequence(2, 0, "/Battle/scense/kind2/", ".png");
      break;
    case 3:
      if (this.layers == null) {
        this.layers = new Image[1];
        for (int i = 0; i < this.layers.length; i++)
          this.layers[i] = GraphicsUtil.loadImage("/Battle/scense/kind3/" + i + ".png");
      }
      break;
    }
  }

  public final void drawBackground(Graphics g, int x, int xOffset, int y)
  {
    int[] offsets = { x / 18, x };
    g.setColor(43463);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    switch (this.kind) {
    case 0:
      // 远景层以 1/18 的速度滚动
      offsets[0] = (x / 18 % this.layers[2].getWidth());
      offsets[1] = (x % this.layers[0].getWidth());
      // i starts at -1 so a partial tile covers the left edge. A tile is drawn only if its left
      // edge lies within one tile width of the screen. For example, with width 100, screen 240 and
      // x 250, the offset is 50: tiles land at -50, 50, 150 and 250, and -150 is skipped.
      for (int i = -1; i <= GameConfig.screenWidth / this.layers[2].getWidth() + 1; i++) {
        if ((i * this.layers[2].getWidth() - offsets[0] >= -this.layers[2].getWidth()) && 
          (i * this.layers[2].getWidth() - offsets[0] <= GameConfig.screenWidth + this.layers[2].getWidth())) {
          // Anchor 20 is TOP|LEFT, so y is the top edge of every background tile, and xOffset
          // shifts the whole strip.
          g.drawImage(this.layers[2], i * this.layers[2].getWidth() - offsets[0] + xOffset, y, 20);
        }
      }

      for (int i = -1; i <= GameConfig.screenWidth / this.layers[0].getWidth() + 1; i++) {
        if ((i * this.layers[0].getWidth() - offsets[1] >= -this.layers[0].getWidth()) && 
          (i * this.layers[0].getWidth() - offsets[1] <= GameConfig.screenWidth + this.layers[0].getWidth())) {
          g.drawImage(this.layers[0], i * this.layers[0].getWidth() - offsets[1] + xOffset, y, 20);
        }
      }
      break;
    // Kind 2 draws only layers[0] here, at full x speed. Its layers[1] is drawn by drawForeground.
    case 2:
      offsets[1] = (x % this.layers[0].getWidth());
      for (int i = -1; i <= GameConfig.screenWidth / this.layers[0].getWidth() + 1; i++) {
        if ((i * this.layers[0].getWidth() - offsets[1] >= -this.layers[0].getWidth()) && 
          (i * this.layers[0].getWidth() - offsets[1] <= GameConfig.screenWidth + this.layers[0].getWidth())) {
          g.drawImage(this.layers[0], i * this.layers[0].getWidth() - offsets[1] + xOffset, y, 20);
        }
      }
      break;
    case 1:
    case 3:
      // Kinds 1 and 3 have a single layer, so the same tiling runs once on layers[0].
      offsets[1] = (x % this.layers[0].getWidth());
      for (int i = -1; i <= GameConfig.screenWidth / this.layers[0].getWidth() + 1; i++)
        if ((i * this.layers[0].getWidth() - offsets[1] >= -this.layers[0].getWidth()) && 
          (i * this.layers[0].getWidth() - offsets[1] <= GameConfig.screenWidth + this.layers[0].getWidth()))
          g.drawImage(this.layers[0], i * this.layers[0].getWidth() - offsets[1] + xOffset, y, 20);
    }
  }

  public final void drawForeground(Graphics g, int x, int xOffset, int y, int yOffset)
  {
    switch (this.kind) {
    case 0:
    case 2:
      int offset = x % this.layers[1].getWidth();
      // Anchor 36 is BOTTOM|LEFT, so each tile's bottom sits at screenHeight - yOffset + y, plus
      // 25 pixels for kind 0 or 10 for kind 2. The foreground scrolls at full x speed.
      int tileYOffset = this.kind == 2 ? 10 : 25;
      // The loop starts at -2, one tile further left than the background loops.
      for (int i = -2; i <= GameConfig.screenWidth / this.layers[1].getWidth() + 1; i++) {
        if ((i * this.layers[1].getWidth() - offset >= -this.layers[1].getWidth()) && 
          (i * this.layers[1].getWidth() - offset <= GameConfig.screenWidth + this.layers[1].getWidth())) {
          g.drawImage(this.layers[1], i * this.layers[1].getWidth() - offset + xOffset, 
            GameConfig.screenHeight - yOffset + y + tileYOffset, 36);
        }
      }
      break;
    }
  }
}
