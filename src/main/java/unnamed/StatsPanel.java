/*
 * Shows a stat panel that slides up from the bottom edge to targetY and slides back down after key
 * 18. The constructor loads images and sums equipment bonuses once from Inventory, so only a new
 * panel reflects later equipment changes. Each draw call advances the slide and sets finished once
 * the panel is off screen again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatsPanel {

	private Image frameImage;
	private Image[] wordImages;
	private Image digitImage;

	private int slideY = GameConfig.screenHeight;
	private int targetY;

	private boolean slideDone;
	private int slideSpeed;

	private boolean closing;
	public boolean finished;

	private ItemTable itemTable;

	private int[] baseValues, bonuses;
	private int[][] worn;

	public StatsPanel(int targetY) {
		this.targetY = targetY;

		itemTable = new ItemTable();

		frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
		wordImages = GraphicsUtil.loadImageSequence(5, 0, "/State/word", ".png");
		digitImage = GraphicsUtil.loadImage("/other/drawitem/math.png");

		baseValues = Inventory.getBaseStats();
		worn = Inventory.getEquipment();

		bonuses = new int[baseValues.length];

		for (int idx = 0; idx < bonuses.length; idx++) {
			for (int piece = 0; piece < worn.length; piece++) {
				// Each piece adds its item field at attackColumn plus the stat index, plus five
				// times its second value; one piece with field 3 and second value 2 adds 13.
				bonuses[idx] += itemTable.getField(worn[piece][0], itemTable.attackColumn + idx) + worn[piece][1] * 5;
			}
		}
	}

	public final void draw(Graphics g) {
		// 面板滑入, 速度逐帧加快
		if (!slideDone) {
			slideY -= slideSpeed;
			slideSpeed += 10;
			if (slideY <= targetY) {
				slideSpeed = 5;
				slideY = targetY;
				slideDone = true;
			}
		}

		// 面板滑出, 到底后标记结束
		if (closing) {
			slideY += slideSpeed;
			slideSpeed += 10;
			if (slideY >= GameConfig.screenHeight) {
				slideY = GameConfig.screenHeight;
				finished = true;
			}
		}

		// The first frame runs opposite slideY, its lower edge at screenHeight minus slideY, while
		// the second follows slideY, so they move toward each other.
		GraphicsUtil.drawFrame(g, frameImage, 0, -targetY - slideY + GameConfig.screenHeight, GameConfig.screenWidth, -slideY + GameConfig.screenHeight, true);
		GraphicsUtil.drawFrame(g, frameImage, 0, slideY, GameConfig.screenWidth, slideY + (GameConfig.screenHeight - targetY), true);

		int y = slideY + 10;
		int step = wordImages[0].getWidth() - 15;

		// The loop runs over every word image, so baseValues and bonuses need at least that many
		// entries.
		for (int idx = 0; idx < wordImages.length; idx++) {
			// Even indexes go in the left column and odd ones 80 pixels right, one row per pair.
			g.drawImage(wordImages[idx], 10 + idx % 2 * 80, y - 2 + step * (idx / 2), 20);

			if (bonuses[idx] != 0) {
				GraphicsUtil.drawImageCharacters(g, digitImage, 50 + idx % 2 * 80, y + step * (idx / 2), 7, 11, String.valueOf(baseValues[idx] + bonuses[idx]));
			} else {
				GraphicsUtil.drawImageCharacters(g, digitImage, 50 + idx % 2 * 80, y + step * (idx / 2), 7, 11, String.valueOf(baseValues[idx]));
			}
		}

		// These y values use screenHeight minus slideY, so the labels and bar move with the first
		// frame.
		GraphicsUtil.drawOutlinedText(g, "经验条", 5, -64 - slideY + GameConfig.screenHeight + 40 - 3, (byte) 20, 0xFFF18C, 0);

		int barY = -84 - slideY + GameConfig.screenHeight + 40 + 9;

		g.setColor(0xFFFFFF);
		g.drawRect(9, barY, 101, 5);
		g.setColor(0x00FF00);
		g.fillRect(10, barY + 1, TrigTable.proportion(Inventory.experience, Inventory.getExpToNextLevel(), 100) - 1, 4);

		int labelY = -116 - slideY + GameConfig.screenHeight + 40 - 20;

		GraphicsUtil.drawOutlinedText(g, "小乔", 15, labelY, (byte) 20, 0xFFF18C, 0);
		GraphicsUtil.drawOutlinedText(g, "等级", 15, labelY + 20, (byte) 20, 0xFFF18C, 0);
		GraphicsUtil.drawImageCharacters(g, digitImage, 55, labelY + 20 + 3, 7, 11, String.valueOf(Inventory.getLevel()));
		GraphicsUtil.drawOutlinedText(g, "生命", 50, labelY, (byte) 20, 0xFFF18C, 0);
		GraphicsUtil.drawImageCharacters(g, digitImage, 85, labelY + 3, 7, 11, String.valueOf(Inventory.getHp()));
	}

	public final void onKey(int keyCode) {
		switch (keyCode) {
			// Only key 18 starts closing, and repeated presses change nothing.
			case 18:
				if (!closing) {
					closing = true;
				}
				break;
		}
	}

	public final void release() {
		// draw reads these images, so it must not run after release.
		frameImage = null;
		wordImages = null;
		digitImage = null;
		System.gc();
	}
}
