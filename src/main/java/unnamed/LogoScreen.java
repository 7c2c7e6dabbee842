/*
 * Plays the splash music once at construction and, on each paint, draws the background and
 * advances a small state machine held in stage, spinFrame, spinCount and tick. Stage 0 shows the
 * three logos for just over stageDelay milliseconds, and stage 1 draws them 10 px lower for a
 * single frame. Stage 2 replaces them with spinning frames at three slots that start 6 ticks
 * apart, each later swapped for a title image that bobs into place. Timing after stage 0 counts
 * paint calls rather than milliseconds, so its speed follows the frame rate.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen advanced one step per paint call. It shows three logos, spins them, slides in
 * title images, then sets GameConfig.state to 1.
 */
public final class LogoScreen {
    
    private Image backgroundImage;
    private Image[] logoImages;
    private Image[] spinImages;
    private Image[] titleImages;
    private byte stage = 0;
    private int stageDelay = 1000;
    private long stageStartTime;
    private int spinFrame = 0;
    private int tick = 0;
    /**
     * Slots are centred at x 68, 120 and 172 (logoStartX + index * logoSpacing), independent of
     * screen width.
     */
    private int logoStartX = 68;
    private int logoSpacing = 52;
    private int spinCount = 0;
    /**
     * Bob offsets are indexed by the order the slots start (middle, left, right), not by slot
     * position.
     */
    private int[] slideOffsets = new int[3];
    /**
     * Bob example: an offset climbs 0, 2 ... 20 in 10 frames, then falls by 2 to 14 and stops. The
     * image y (centre + slideMin - offset) therefore goes from 14 px below centre to 6 px above
     * and settles exactly on centre.
     */
    private int slideSpeed = 2;
    private int slideMax = 20;
    private int slideMin = 14;
    private boolean[] slideUp = new boolean[]{true, true, true};
    
    
    public LogoScreen() {
        this.stageStartTime = System.currentTimeMillis();
        
        try {
            // Each array is filled only when null, as it always is in a new instance. An
            // IOException stops loading at the failing image, leaves later entries null, and is
            // only printed.
            if(this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/Logo/bg.png");
            }
            
            if(this.logoImages == null) {
                this.logoImages = new Image[3];
                this.logoImages[0] = Image.createImage("/Logo/logo0.png");
                this.logoImages[1] = Image.createImage("/Logo/logo1.png");
                this.logoImages[2] = Image.createImage("/Logo/logo2.png");
            }
            
            if(this.spinImages == null) {
                this.spinImages = new Image[3];
                this.spinImages[0] = Image.createImage("/Logo/zhuan1.png");
                this.spinImages[1] = Image.createImage("/Logo/zhuan2.png");
                this.spinImages[2] = Image.createImage("/Logo/zhuan3.png");
            }
            
            if(this.titleImages == null) {
                this.titleImages = new Image[3];
                this.titleImages[0] = Image.createImage("/Logo/logo3.png");
                // The middle title reuses logo0.png.
                this.titleImages[1] = Image.createImage("/Logo/logo0.png");
                this.titleImages[2] = Image.createImage("/Logo/logo4.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        MidiPlayer.playMidi("/Logo/sound.mid", 1);
    }
    
    public final void paint(Graphics graphics) {
        // clipRect intersects with any existing clip. The fill and the centred background (anchor
        // 3 = HCENTER | VCENTER) then redraw the whole frame on every call.
        graphics.clipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(922123);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(this.backgroundImage, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 3);
        switch(this.stage) {
        case 0:
            for(byte index = 0; index < this.logoImages.length; ++index) {
                graphics.drawImage(this.logoImages[index], this.logoStartX + index * this.logoSpacing, GameConfig.screenHeight >> 1, 3);
            }
            
            // Leaves stage 0 once more than stageDelay (1000 ms) has passed since construction;
            // later stages do not read the reset stageStartTime.
            if(System.currentTimeMillis() - this.stageDelay > this.stageStartTime) {
                ++this.stage;
                this.stageStartTime = System.currentTimeMillis();
            }
            break;
        case 1:
            for(byte index = 0; index < this.logoImages.length; ++index) {
                graphics.drawImage(this.logoImages[index], this.logoStartX + index * this.logoSpacing, (GameConfig.screenHeight >> 1) + 10, 3);
            }
            
            // Stage 1 lasts exactly one paint.
            ++this.stage;
            break;
        case 2:
            // Each slot waits for its tick (0, 6, 12) and swaps from spinning to its title once
            // spinCount passes 4, 10 or 16. spinCount rises every third frame, so the middle slot
            // spins during ticks 0-14, the left during 6-32 and the right during 12-50.
            if(this.tick >= 0) {
                if(this.spinCount <= 4) {
                    graphics.drawImage(this.spinImages[this.spinFrame], this.logoStartX + 1 * this.logoSpacing, GameConfig.screenHeight >> 1, 3);
                } else {
                    graphics.drawImage(this.titleImages[1], this.logoStartX + 1 * this.logoSpacing, (GameConfig.screenHeight >> 1) + this.slideMin - this.slideOffsets[0], 3);
                    // slideUp latches false at the peak, so the offset only falls afterwards and
                    // stops at slideMin.
                    if(this.slideOffsets[0] < this.slideMax && this.slideUp[0]) {
                        this.slideOffsets[0] += this.slideSpeed;
                    } else if(this.slideOffsets[0] > this.slideMin) {
                        this.slideUp[0] = false;
                        this.slideOffsets[0] -= this.slideSpeed;
                    }
                }
            }
            
            if(this.tick >= 6) {
                if(this.spinCount <= 10) {
                    graphics.drawImage(this.spinImages[this.spinFrame], this.logoStartX + 0 * this.logoSpacing, GameConfig.screenHeight >> 1, 3);
                } else {
                    graphics.drawImage(this.titleImages[0], this.logoStartX + 0 * this.logoSpacing, (GameConfig.screenHeight >> 1) + this.slideMin - this.slideOffsets[1], 3);
                    if(this.slideOffsets[1] < this.slideMax && this.slideUp[1]) {
                        this.slideOffsets[1] += this.slideSpeed;
                    } else if(this.slideOffsets[1] > this.slideMin) {
                        this.slideUp[1] = false;
                        this.slideOffsets[1] -= this.slideSpeed;
                    }
                }
            }
            
            if(this.tick >= 12) {
                if(this.spinCount <= 16) {
                    graphics.drawImage(this.spinImages[this.spinFrame], this.logoStartX + 2 * this.logoSpacing, GameConfig.screenHeight >> 1, 3);
                } else {
                    graphics.drawImage(this.titleImages[2], this.logoStartX + 2 * this.logoSpacing, (GameConfig.screenHeight >> 1) + this.slideMin - this.slideOffsets[2], 3);
                    if(this.slideOffsets[2] < this.slideMax && this.slideUp[2]) {
                        this.slideOffsets[2] += this.slideSpeed;
                    } else if(this.slideOffsets[2] > this.slideMin) {
                        this.slideUp[2] = false;
                        this.slideOffsets[2] -= this.slideSpeed;
                    }
                }
            }
            
            // All spinning slots share spinFrame, which cycles 0, 1, 2; each wrap adds one to
            // spinCount.
            if(this.spinFrame < this.spinImages.length - 1) {
                ++this.spinFrame;
            } else {
                ++this.spinCount;
                this.spinFrame = 0;
            }
            
            // spinCount reaches 22 at the end of tick 65, after the last title finishes bobbing at
            // tick 64; the assignment repeats on every later paint.
            if(this.spinCount >= 22) {
                GameConfig.state = 1;
            }
            
            ++this.tick;
        }
    }
}
