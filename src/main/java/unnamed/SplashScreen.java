/*
 * Shows the title and logo images on a black background and reveals the sound prompt once
 * splashDuration milliseconds have passed since construction. After that, onKey chooses a volume
 * and moves on.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
   private int splashDuration = 2000;
   /**
    * A one-element array whose 0 entry fills the background black.
    */
   private int[] backgroundColor = new int[1];
   private long startTime;
   private Image titleImage;
   private Image logoImage;
   private Image soundPrompt;
   private boolean timeUp;
   private boolean promptVisible = false;
   private int logoY = 30;

   public SplashScreen() {
      this.startTime = System.currentTimeMillis();

      try {
         if (this.titleImage == null) {
            this.titleImage = Image.createImage("/Logo/GameLogo.png");
         }

         if (this.logoImage == null) {
            this.logoImage = Image.createImage("/Logo/logo0.png");
         }

         if (this.soundPrompt == null) {
            this.soundPrompt = Image.createImage("/Logo/soundAsk.png");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void paint(Graphics graphics) {
      // Fires once, on the first paint more than 2000 ms after construction, and timeUp keeps it
      // from repeating.
      if (System.currentTimeMillis() - this.splashDuration > this.startTime && !this.timeUp) {
         this.timeUp = true;
         this.promptVisible = true;
      }

      graphics.setColor(this.backgroundColor[0]);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.drawImage(this.titleImage, GameConfig.screenWidth >> 1, this.logoY, 17);
      // Both images are horizontally centred with their tops at these y values, and the logo sits
      // 20 pixels below the bottom of the title.
      graphics.drawImage(this.logoImage, GameConfig.screenWidth >> 1, this.logoY + this.titleImage.getHeight() + 20, 17);
      graphics.setColor(16777215);
      if (this.promptVisible) {
         // Anchor 33 puts the prompt's bottom centre at the screen's bottom centre.
         graphics.drawImage(this.soundPrompt, GameConfig.screenWidth >> 1, GameConfig.screenHeight, 33);
      }
   }

   /**
    * Keys do nothing until the prompt is visible. Key 17 sets volume 20 and key 18 sets volume 0;
    * both move on to GameConfig.state 44.
    */
   public final void onKey(int key) {
      if (this.promptVisible) {
         if (key == 17) {
            MidiPlayer.volume = 20;
            GameConfig.state = 44;
            System.out.println("TTTTTTTTTTTTTTTTTTTTTTTT");
         } else if (key == 18) {
            MidiPlayer.volume = 0;
            GameConfig.state = 44;
         }
      }
   }
}
