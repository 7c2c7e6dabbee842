/*
 * Draws an image horizontally mirrored through a temporary MIDP Sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteRenderer {

	public static void drawSprite(Graphics g, Image img, int x, int y, int anchor, int trans) {
		// 变换类型固定为 1, 映射后为镜像 (2)
		int type = 1;
		if (type == 0) {
			g.drawImage(img, x, y, anchor);
			return;
		} else if (type == 1) {
			type = 2;
		} else if (type == 2) {
			type = 5;
		} else if (type == 3) {
			type = 3;
		} else if (type == 4) {
			type = 6;
		} else if (type == 5) {
			type = 7;
		} else if (type == 6) {
			type = 1;
		} else if (type == 7) {
			type = 4;
		}

		Sprite spr = new Sprite(img);
		// Placing the sprite at x plus the width before mirroring lands the flipped image at x,
		// since setTransform keeps the default top-left reference pixel fixed.
		spr.setPosition(x + img.getWidth(), y);
		spr.setTransform(type);
		spr.paint(g);
	}
}
