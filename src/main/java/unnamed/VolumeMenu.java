/*
 * Draws a volume screen inside a frame and lets held keys change MidiPlayer.volume by one step per
 * paint, passing the result to MidiPlayer.setVolume when the key is released. Every vertical
 * position subtracts slideOffset, so raising it moves the whole panel up. Key 18 starts that exit
 * slide, and paint sets GameConfig.state to 1 once the panel is off screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VolumeMenu
{
    private Image frameImage;
    private Image featherImage;
    private Image digitImage;
    /**
     * Upward shift of the panel in pixels: 0 shows it in place, and screenHeight has it fully off
     * the top.
     */
    private int slideOffset;
    private boolean slideDone;
    private int slideSpeed;
    private boolean exiting;
    private boolean volumeDown;
    private boolean volumeUp;
    
    public VolumeMenu() {
        frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
        featherImage = GraphicsUtil.loadImage("/other/drawitem/yumao0.png");
        digitImage = GraphicsUtil.loadImage("/other/drawitem/math.png");
    }
    
    public final void paint(final Graphics graphics) {
        // Slide the panel in until it rests at the top
        if (!slideDone) {
            // slideOffset starts at 0, so the first paint finishes this branch and leaves
            // slideSpeed at 5 for the exit slide.
            slideOffset -= slideSpeed;
            slideSpeed += 10;
            if (slideOffset <= 0) {
                slideSpeed = 5;
                slideOffset = 0;
                slideDone = true;
            }
        }
        // Slide the panel out, then switch to screen state 1
        if (exiting) {
            // The speed grows by 10 each frame, so the offset runs 5, 20, 45, 80 and so on until
            // it reaches GameConfig.screenHeight. From then on every paint sets state 1 again.
            slideOffset += slideSpeed;
            slideSpeed += 10;
            if (slideOffset >= GameConfig.screenHeight) {
                slideOffset = GameConfig.screenHeight;
                GameConfig.state = 1;
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GraphicsUtil.drawFrame(graphics, frameImage, 0, -slideOffset, GameConfig.screenWidth, -slideOffset + GameConfig.screenHeight, true);
        GraphicsUtil.drawOutlinedText(graphics, "\u8fd4\u56de", GameConfig.screenWidth - 10, GameConfig.screenHeight - slideOffset - 5, (byte) 40, 16777215, 0);
        // Works out to screenHeight - screenHeight / 2 - 55 + lineHeight - slideOffset; for a
        // 320-pixel screen with lineHeight 16 and the panel at rest, that is 121.
        final int rowY = -GameConfig.screenHeight / 2 - slideOffset + GameConfig.screenHeight - 60 + GraphicsUtil.lineHeight + 5;
        GraphicsUtil.drawOutlinedText(graphics, "\u97f3\u91cf", 5, rowY, (byte) 20, 16777215, 0);
        SpriteRenderer.drawSprite(graphics, featherImage, 55, rowY, 20, 1);
        GraphicsUtil.drawImageCharacters(graphics, digitImage, 60 + featherImage.getWidth(), rowY, 7, 11, String.valueOf(MidiPlayer.volume));
        // Places the second feather past the digits at 7 pixels per digit, the width passed to
        // drawImageCharacters above; volume 100 puts it at 88 plus the feather width.
        graphics.drawImage(featherImage, 55 + featherImage.getWidth() + 10 + String.valueOf(MidiPlayer.volume).length() * 7 + 2, rowY, 20);
        // The volume changes by one per paint and is clamped to 0..100; holding the up key from 50
        // reaches 100 after 50 paints and stays there.
        if (volumeDown) {
            if (--MidiPlayer.volume < 0) {
                MidiPlayer.volume = 0;
            }
            return;
        }
        if (volumeUp) {
            if (++MidiPlayer.volume > 100) {
                MidiPlayer.volume = 100;
            }
        }
    }
    
    /**
     * Pressing one direction switches off the other, and keys 0, 9 and 17 are ignored. Nothing
     * clears exiting, so once key 18 is pressed the panel keeps sliding out.
     */
    public final void handleKeyPress(final int keyCode) {
        switch (keyCode) {
            case 0:
            case 9:
            case 17: {
                return;
            }
            case 3:
            case 8: {
                volumeDown = true;
                volumeUp = false;
                return;
            }
            case 4:
            case 10: {
                volumeDown = false;
                volumeUp = true;
                return;
            }
            case 18: {
                exiting = true;
                break;
            }
        }
    }
    
    /**
     * The new volume is passed to MidiPlayer.setVolume only on release. While the key is held,
     * only the MidiPlayer.volume field changes.
     */
    public final void handleKeyRelease(final int keyCode) {
        // Releasing a key of either pair calls setVolume even while the other direction is the one
        // held, and that other direction keeps running.
        switch (keyCode) {
            case 3:
            case 8: {
                volumeDown = false;
                MidiPlayer.setVolume(MidiPlayer.volume);
                return;
            }
            case 4:
            case 10: {
                volumeUp = false;
                MidiPlayer.setVolume(MidiPlayer.volume);
                break;
            }
        }
    }
}
