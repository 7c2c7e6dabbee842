/*
 * Draws a framed volume setting that slides up from the bottom of the screen and lets keys change
 * the shared MIDI volume. keyPressed sets a direction flag or starts closing, and each paint call
 * moves the panel, draws the label, feather icons and digits, then steps the volume by one while a
 * volume key is held. keyReleased clears the flag and pushes the new level to MidiPlayer. finished
 * turns true once the panel has slid back off screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VolumePanel {
	private Image frameImage;
	private int offsetY;
	private int targetY;
	private int speed;
	private boolean slideDone;
	private Image digitImage;
	private Image featherImage;
	private boolean closing;
	public boolean finished;
	private boolean volumeDown;
	private boolean volumeUp;

	public VolumePanel(int targetY) {
		// starts off screen and slides in
		offsetY = GameConfig.screenHeight;
		speed = 0;
		slideDone = false;
		closing = false;
		finished = false;
		volumeUp = false;
		volumeDown = false;
		this.targetY = targetY;
		frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
		featherImage = GraphicsUtil.loadImage("/other/drawitem/yumao0.png");
		digitImage = GraphicsUtil.loadImage("/other/drawitem/math.png");
	}

	public final void paint(Graphics graphics) {
		if (!slideDone) {
			// The slide-in speeds up: speed starts at 0 and grows by 10 each frame, so the offset
			// drops by 0, 10, 20, 30 and so on until targetY is reached, and speed then resets to
			// 5 so the closing slide also starts slowly.
			offsetY -= speed;
			speed += 10;
			if (offsetY <= targetY) {
				speed = 5;
				offsetY = targetY;
				slideDone = true;
			}
		}
		if (closing) {
			offsetY += speed;
			speed += 10;
			if (offsetY >= GameConfig.screenHeight) {
				offsetY = GameConfig.screenHeight;
				finished = true;
			}
		}
		GraphicsUtil.drawFrame(graphics, frameImage, 0,
				-targetY - offsetY + GameConfig.screenHeight, GameConfig.screenWidth, -offsetY
						+ GameConfig.screenHeight, true);
		int lineSpacing = GraphicsUtil.lineHeight + 5;
		GraphicsUtil.drawOutlinedText(graphics, "音量", 5,
				-40 - offsetY + GameConfig.screenHeight - 60 + lineSpacing, (byte) 20, 0xffffff, 0);
		SpriteRenderer.drawSprite(graphics, featherImage, 45, -35 - offsetY
				+ GameConfig.screenHeight - 60 + lineSpacing, 20, 1);
		GraphicsUtil.drawImageCharacters(graphics, digitImage, 50
				+ featherImage.getWidth(), -35 - offsetY + GameConfig.screenHeight - 60 + lineSpacing, 7,
				11, String.valueOf(MidiPlayer.volume));
		graphics.drawImage(featherImage, 55 + featherImage.getWidth() + 10
				+ String.valueOf(MidiPlayer.volume).length() * 7 + 2, -35
				- offsetY + GameConfig.screenHeight - 60 + lineSpacing, 20);
		// The volume moves by one per painted frame while a key is held, so holding for 30 frames
		// from 20 reaches 50, and it stays within 0..100.
		if (volumeDown) {
			MidiPlayer.volume--;
			if (MidiPlayer.volume < 0) {
				MidiPlayer.volume = 0;
				return;
			}
		} else if (volumeUp) {
			MidiPlayer.volume++;
			if (MidiPlayer.volume > 100) {
				MidiPlayer.volume = 100;
				return;
			}
		}
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case 0:
		case 9:
		case 17:
			break;
		case 3:
		case 8:
			volumeDown = true;
			volumeUp = false;
			break;
		case 4:
		case 10:
			volumeDown = false;
			volumeUp = true;
			break;
		case 18:
			closing = true;
			break;
		}
	}

	public final void keyReleased(int keyCode) {
		switch (keyCode) {
		case 3:
		case 8:
			volumeDown = false;
			MidiPlayer.setVolume(MidiPlayer.volume);
			break;
		case 4:
		case 10:
			volumeUp = false;
			MidiPlayer.setVolume(MidiPlayer.volume);
			break;
		}
	}
}
