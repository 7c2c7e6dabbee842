/*
 * Runs the in-game pause menu as a per-frame state machine that paint advances and handleKey
 * steers. paint first slides the frame in or out through slideOffsets. It then either draws the
 * selection icon with its help text ticker and save or quit messages, or hands drawing to one of
 * five sub panels picked by selectedIndex. Confirming entries 0 to 4 sets active, which scrolls
 * the menu away and then opens the panel; a finished panel is released and resetState scrolls the
 * menu back. Saving starts an UpdateThread, and saveGame reports its outcome through saveState,
 * which paint and handleKey poll.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameMenuScreen {
   private String[] helpTexts = new String[]{
      "装备:方向键上下选择不同部位,按左软键确认需要替换的装备和武器.",
      "道具:方向键上下选择不同道具,左软键装备或使用该道具,回复类药物商人不收购.",
      "状态:人物属性在此一览无遗.",
      "任务:方向键上下,选择不同任务查看任务,左软键放弃被选中的任务.",
      "设置:方向键左右调整游戏音量，左软键确认.",
      "返回:继续游戏.",
      "保存:记录游戏进度.",
      "退出:结束游戏."
   };
   /**
    * Only its length is used here: wordImages gets menuLabels.length - 1 images, and a label value
    * v draws wordImages[v - 1].
    */
   private String[] menuLabels = new String[]{"无", "道具", "整理", "设置", "丢弃", "返回", "使用", "确定", "放弃"};
   /**
    * Left and right soft key label values, where 0 means no label is drawn; the left starts at 7
    * and the right at 5.
    */
   private int[] slotIcons = new int[]{7, 5};
   /**
    * Maps selectedIndex to the charImages frame drawn at the centre. Its length of 8 sets the wrap
    * in moveSelection and matches helpTexts. Entries 0 to 4 open sub panels, 5 returns, 6 saves
    * and 7 asks to quit.
    */
   private byte[] frameOrder = new byte[]{0, 3, 6, 4, 7, 2, 5, 8};
   private StatsPanel statusMenu;
   private InventoryView itemMenu;
   private InventoryPanel equipMenu;
   private CharSelectPanel taskMenu;
   private VolumePanel settingsMenu;
   private Image frameImage;
   private Image[] charImages;
   private Image[] boxImages;
   private Image[] wordImages;
   /**
    * Index 0 moves between -17 and 0, and index 1 between GameConfig.screenHeight and 0. Index 1 also pushes
    * the soft key labels down while the frame is hidden.
    */
   private int[] slideOffsets;
   private boolean slideInDone;
   private boolean slideOutRequested;
   private boolean exiting = false;
   /**
    * Set by paint once both slide offsets reach their hidden positions; nothing here resets it.
    */
   public boolean slideOutDone = false;
   private boolean saving = false;
   private boolean exitPrompt = false;
   private int selectedIndex = 0;
   private boolean active = false;
   /**
    * Index 0 decides when the box scroll is done, and index 1 moves the left edge of the help text
    * clip. Both fall below 0 while the menu scrolls away and climb back to 0 when it returns.
    */
   private int[] scrollOffsets;
   private boolean subViewOpen;
   /**
    * Grows by 10 on every frame of a scroll, so the steps accelerate as 10, 20, 30 and so on. It
    * goes back to 10 when a scroll completes.
    */
   private int scrollSpeed = 10;
   private boolean scrollFinished;
   /**
    * Read once at construction, so GameConfig.screenHeight must already be set; slideOffsets[1] relies on it
    * the same way.
    */
   private int panelHeight = GameConfig.screenHeight / 2;
   private int textTimer;
   private int textScrollX;
   /**
    * 0 idle, 1 saving in progress, 2 saved, 3 failed; saveGame writes 2 or 3.
    */
   private byte saveState;
   private Image arrowImage;

   public GameMenuScreen() {
      this.boxImages = GraphicsUtil.loadImageSequence(3, 0, "/other/drawitem/kuang", ".png");
      this.frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
      this.arrowImage = GraphicsUtil.loadImage("/other/drawitem/jiantou.png");
      this.slideOffsets = new int[2];
      this.slideOffsets[0] = -17;
      this.slideOffsets[1] = GameConfig.screenHeight;
      this.scrollOffsets = new int[2];
      this.charImages = GraphicsUtil.loadImageSequence(9, 0, "/charstate/char", ".png");
      // Eight label images, one fewer than menuLabels, indexed by label value minus 1.
      this.wordImages = GraphicsUtil.loadImageSequence(this.menuLabels.length - 1, 0, "/other/drawitem/word", ".png");
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // slide the menu frame out of or into the screen
      if (this.slideOutRequested && !this.slideOutDone) {
         // Going out, index 0 steps back toward -17 and index 1 toward screenHeight. slideOutDone
         // waits until both are clamped, so the slower index 1 decides. With screenHeight 320 that
         // takes 7 frames: 50 × 7 = 350, clamped to 320.
         this.slideOffsets[0] -= 10;
         if (this.slideOffsets[0] < -17) {
            this.slideOffsets[0] = -17;
         }

         this.slideOffsets[1] += 50;
         if (this.slideOffsets[1] >= GameConfig.screenHeight) {
            this.slideOffsets[1] = GameConfig.screenHeight;
         }

         if (this.slideOffsets[0] == -17 && this.slideOffsets[1] == GameConfig.screenHeight) {
            this.slideOutDone = true;
         }
      } else if (!this.exiting && !this.slideInDone) {
         this.slideOffsets[0] += 10;
         if (this.slideOffsets[0] >= 0) {
            this.slideOffsets[0] = 0;
         }

         this.slideOffsets[1] -= 50;
         if (this.slideOffsets[1] <= 0) {
            this.slideOffsets[1] = 0;
         }

         if (this.slideOffsets[0] == 0 && this.slideOffsets[1] == 0) {
            this.slideInDone = true;
         }
      }

      if (this.slideInDone && !this.subViewOpen) {
         // Within this branch subViewOpen is false, so this is really active or exiting, and the
         // contents scroll left until both offsets pass their limits. Index 1 stops once it is
         // below 10 - screenWidth. With screenWidth 240 it runs -10, -30, -60, -100, -150, -210,
         // -280 and stops after the seventh frame.
         if (this.active && !this.subViewOpen || this.exiting) {
            if ((GameConfig.screenWidth - 2 * (this.boxImages[0].getWidth() + 15)) / 3 - this.scrollOffsets[0] <= GameConfig.screenWidth) {
               this.scrollOffsets[0] -= this.scrollSpeed;
            }

            if (GameConfig.screenWidth + this.scrollOffsets[1] - 10 >= 0) {
               this.scrollOffsets[1] -= this.scrollSpeed;
            }

            this.scrollSpeed += 10;
            if ((GameConfig.screenWidth - 2 * (this.boxImages[0].getWidth() + 15)) / 3 - this.scrollOffsets[0] > GameConfig.screenWidth && GameConfig.screenWidth + this.scrollOffsets[1] - 10 < 0) {
               this.scrollSpeed = 10;
               // When exiting, the scroll ends without opening a panel; otherwise the panel for
               // selectedIndex is drawn from the next frame on.
               if (!this.exiting) {
                  this.subViewOpen = true;
               }
            }
         } else if (!this.active && !this.scrollFinished) {
            for (int i = 0; i < this.scrollOffsets.length; i++) {
               if (this.scrollOffsets[i] < 0) {
                  this.scrollOffsets[i] += this.scrollSpeed;
               } else {
                  this.scrollOffsets[i] = 0;
               }
            }

            this.scrollSpeed += 10;
            if (this.scrollOffsets[0] == 0 && this.scrollOffsets[1] == 0) {
               this.scrollSpeed = 10;
               this.scrollFinished = true;
            }
         }

         this.boxImages[0].getHeight();
         this.boxImages[0].getWidth();
         GraphicsUtil.drawClippedImage(graphics, this.arrowImage, GameConfig.screenWidth / 2 - this.arrowImage.getWidth() / 2, 32, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2, 0, 0, (byte)20);
         GraphicsUtil.drawClippedImage(graphics, this.arrowImage, GameConfig.screenWidth / 2 - this.arrowImage.getWidth() / 2, 52 - this.arrowImage.getHeight() / 2 + 20, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2, 0, this.arrowImage.getHeight() / 2, (byte)20);
         graphics.drawImage(this.boxImages[0], GameConfig.screenWidth / 2, 52, 3);
         // The centre icon is the frameOrder frame for the current entry.
         graphics.drawImage(this.charImages[this.frameOrder[this.selectedIndex]], GameConfig.screenWidth / 2, 52, 3);
         int textTop = GameConfig.screenHeight / 2 + 10;
         if (!this.subViewOpen) {
            GraphicsUtil.drawFrame(graphics, this.frameImage, 0, textTop, GameConfig.screenWidth, textTop + GameConfig.screenHeight / 2 - 10, true);
            // While saving, the message reads wait for saveState 1, failed for 3, and saved
            // otherwise.
            if (this.saving) {
               String message = "保存完毕";
               if (this.saveState == 1) {
                  message = "请稍等";
               } else if (this.saveState == 3) {
                  message = "保存失败";
               }

               GraphicsUtil.drawOutlinedText(graphics, message, GameConfig.screenWidth / 2, textTop + 15, (byte)17, 16777215, 0);
            } else if (!this.exitPrompt) {
               // The clip's right edge stays at screenWidth - 10; only its left edge follows
               // scrollOffsets[1], so the ticker is cut on the left as the menu scrolls.
               graphics.setClip(0 + this.scrollOffsets[1] + 10, textTop + 8, GameConfig.screenWidth - (0 + this.scrollOffsets[1] + 10 + 10), 55);
               GraphicsUtil.drawOutlinedText(graphics, this.helpTexts[this.selectedIndex], 10 - this.textScrollX, textTop + 10, (byte)20, 16777215, 0);
               // scroll the help text after a short pause, wrapping around once it has left the view
               if (this.textTimer > 20) {
                  // The text holds still for 21 frames after each selection change, then moves 4
                  // pixels a frame. A 30 character help line with wideCharWidth 12 counts as 360
                  // pixels and wraps once textScrollX exceeds 370.
                  this.textScrollX += 4;
                  // The width estimate counts every character as wideCharWidth. On reset the text
                  // starts at x = GameConfig.screenWidth and enters from the right.
                  if (10 - this.textScrollX + this.helpTexts[this.selectedIndex].length() * GraphicsUtil.wideCharWidth < 0) {
                     this.textScrollX = -(GameConfig.screenWidth - 10);
                  }
               } else {
                  this.textTimer++;
               }
            } else {
               GraphicsUtil.drawOutlinedText(graphics, "退出游戏?", GameConfig.screenWidth / 2, textTop + 15, (byte)17, 16777215, 0);
            }
         }
      } else if (this.subViewOpen) {
         // Each panel is built on first use with panelHeight and painted every frame. Once its
         // finished flag is set it is dropped, and resetState starts the menu returning.
         switch (this.selectedIndex) {
            case 0:
               if (this.equipMenu == null) {
                  this.equipMenu = new InventoryPanel(this.panelHeight);
               }

               this.equipMenu.paint(graphics);
               if (this.equipMenu.finished) {
                  this.equipMenu.release();
                  this.equipMenu = null;
                  this.resetState();
               }
               break;
            case 1:
               if (this.itemMenu == null) {
                  this.itemMenu = new InventoryView(this.panelHeight);
               }

               this.itemMenu.paint(graphics);
               if (this.itemMenu.finished) {
                  this.itemMenu.releaseImages();
                  this.itemMenu = null;
                  this.resetState();
               }
               break;
            case 2:
               if (this.statusMenu == null) {
                  this.statusMenu = new StatsPanel(this.panelHeight);
               }

               this.statusMenu.draw(graphics);
               if (this.statusMenu.finished) {
                  this.statusMenu.release();
                  this.statusMenu = null;
                  this.resetState();
               }
               break;
            case 3:
               if (this.taskMenu == null) {
                  this.taskMenu = new CharSelectPanel(this.panelHeight);
               }

               this.taskMenu.paint(graphics);
               if (this.taskMenu.finished) {
                  this.taskMenu.clearImages();
                  this.taskMenu = null;
                  this.resetState();
               }
               break;
            case 4:
               if (this.settingsMenu == null) {
                  this.settingsMenu = new VolumePanel(this.panelHeight);
               }

               this.settingsMenu.paint(graphics);
               if (this.settingsMenu.finished) {
                  this.settingsMenu = null;
                  this.resetState();
               }
         }
      }

      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // Soft key labels show while the menu sits idle after scrolling back, or while a panel is
      // open.
      if (this.scrollFinished && !this.active || this.active && this.subViewOpen) {
         if (this.subViewOpen) {
            switch (this.selectedIndex) {
               case 3:
                  if (this.taskMenu != null) {
                     // While the task panel exists its left label value is 0, so no left label is
                     // drawn; the other panels put 7 back.
                     this.slotIcons[0] = 0;
                  }
                  break;
               default:
                  this.slotIcons[0] = 7;
            }
         }

         // soft key labels in the bottom corners
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if (this.slotIcons[1] != 0) {
            // The right label is centred in a box-wide area at the bottom right, and
            // slideOffsets[1] moves it with the frame.
            graphics.drawImage(this.wordImages[this.slotIcons[1] - 1], GameConfig.screenWidth - this.boxImages[2].getWidth() + this.boxImages[2].getWidth() / 2, GameConfig.screenHeight - this.boxImages[2].getHeight() / 2 + this.slideOffsets[1], 3);
         }

         // The left label is hidden while entry 2 or 4 is active.
         if (this.slotIcons[0] != 0 && (this.selectedIndex != 4 && this.selectedIndex != 2 && this.active || !this.active)) {
            graphics.drawImage(this.wordImages[this.slotIcons[0] - 1], 0 + this.boxImages[2].getWidth() / 2, GameConfig.screenHeight - this.boxImages[2].getHeight() / 2 + this.slideOffsets[1], 3);
         }
      }

      // The money header shows only while no panel is active.
      if (!this.active) {
         GraphicsUtil.drawFrame(graphics, this.frameImage, 0, 0, GameConfig.screenWidth, 24, true);
         GraphicsUtil.drawOutlinedText(graphics, "资金:" + Inventory.getMoney(), GameConfig.screenWidth / 2, 5, (byte)17, 16777215, 0);
      }
   }

   /**
    * Clearing active makes the following paint frames scroll the menu back, and clearing
    * scrollFinished lets that scroll run.
    */
   private void resetState() {
      this.scrollFinished = false;
      // the task panel may have hidden the left label
      this.slotIcons[0] = 7;
      this.subViewOpen = false;
      this.active = false;
   }

   /**
    * paint still reads boxImages, charImages and frameImage, so it must not run after this call.
    */
   public final void releaseImages() {
      this.boxImages = null;
      this.charImages = null;
      this.frameImage = null;
      System.gc();
   }

   /**
    * Passes key events on only while active, and only to the panels for entries 0, 1 and 4 once
    * they exist; entries 2 and 3 ignore them.
    */
   public final void forwardKey(int key) {
      if (this.active) {
         switch (this.selectedIndex) {
            case 0:
               if (this.equipMenu != null) {
                  this.equipMenu.handleRepeat(key);
               }
               break;
            case 1:
               if (this.itemMenu != null) {
                  this.itemMenu.handleNavigation(key);
               }
               break;
            case 4:
               if (this.settingsMenu != null) {
                  this.settingsMenu.keyReleased(key);
               }
         }
      }
   }

   /**
    * The checks run in priority order: quit prompt, save message, open sub panel, then menu
    * navigation. Key 18 dismisses the prompt and key 17 leaves through GameConfig.state 1.
    */
   public final void handleKey(int key) {
      if (this.exitPrompt) {
         if (key == 18) {
            this.exitPrompt = false;
         }

         if (key == 17) {
            this.exitPrompt = false;
            this.selectedIndex = 0;
            GameConfig.state = 1;
         }
      } else if (this.saving) {
         // Keys are swallowed until saveState reaches 2 (saved) or 3 (failed). Any key then clears
         // the message.
         if (this.saveState >= 2) {
            this.saveState = 0;
            this.saving = false;
         }
      } else if (this.active && this.subViewOpen) {
         switch (this.selectedIndex) {
            case 0:
               if (this.equipMenu != null) {
                  this.equipMenu.handleKey(key);
               }
               break;
            case 1:
               if (this.itemMenu != null) {
                  this.itemMenu.handleKey(key);
               }
               break;
            case 2:
               if (this.statusMenu != null) {
                  this.statusMenu.onKey(key);
               }
               break;
            case 3:
               if (this.taskMenu != null) {
                  this.taskMenu.onKey(key);
               }
               break;
            case 4:
               if (this.settingsMenu != null) {
                  this.settingsMenu.keyPressed(key);
               }
         }
      } else if (this.slideInDone && !this.active) {
         // Keys 0, 9 and 17 confirm the current entry.
         switch (key) {
            case 0:
            case 9:
            case 17:
               // The save thread starts only from saveState 0, and saving blocks further menu keys
               // until it ends.
               if (this.selectedIndex == 6) {
                  if (this.saveState == 0) {
                     this.saveState = 1;
                     new UpdateThread(this).start();
                  }

                  this.saving = true;
               } else if (!this.active && this.selectedIndex != 5 && this.selectedIndex != 7) {
                  this.active = true;
               } else if (this.selectedIndex == 5) {
                  // Return slides the frame out and sets exiting so that the frame does not slide
                  // back in.
                  this.exiting = true;
                  this.slideOutRequested = true;
               } else if (this.selectedIndex == 7) {
                  if (!this.exitPrompt) {
                     this.exitPrompt = true;
                  }
               }
               break;
            case 1:
            case 6:
               // Keys 1 and 6 move up and keys 2 and 12 move down; either move also calls
               // resetTypewriter.
               this.moveSelection(-1);
               GraphicsUtil.resetTypewriter();
               break;
            case 2:
            case 12:
               this.moveSelection(1);
               GraphicsUtil.resetTypewriter();
            case 3:
            case 8:
            case 4:
            case 10:
            case 5:
            case 7:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            default:
               break;
            case 18:
               if (!this.active) {
                  // Key 18 leaves the menu the same way as Return.
                  this.exiting = true;
                  this.slideOutRequested = true;
               }
         }
      }
   }

   /**
    * Wraps the index into 0 to 7: stepping -1 from 0 gives -1, then 8 + -1 = 7, and stepping +1
    * from 7 gives 8, then 0. Resetting the timer and offset restarts the help ticker with its
    * pause.
    */
   private void moveSelection(int step) {
      this.selectedIndex += step;
      if (this.selectedIndex < 0) {
         this.selectedIndex = this.frameOrder.length + this.selectedIndex;
      }

      if (this.selectedIndex > this.frameOrder.length - 1) {
         this.selectedIndex -= this.frameOrder.length;
      }

      this.textTimer = 0;
      this.textScrollX = 0;
   }

   // writes the whole game state into record 1 of the "sanguo" record store
   static void saveGame(GameMenuScreen screen) {
      // Field order and widths define the record layout, so any reader must take them in exactly
      // this order. Every value is an int except the last byte.
      // 2 保存完毕, 3 保存失败
      byte result = 2;
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         // Two-level arrays are written row by row. No lengths are written, so every array's
         // current size is part of the record format.
         for (int i = 0; i < Inventory.getEquipment().length; i++) {
            for (int j = 0; j < Inventory.getEquipment()[i].length; j++) {
               out.writeInt(Inventory.getEquipment()[i][j]);
            }
         }

         for (int i = 0; i < Inventory.items.length; i++) {
            for (int j = 0; j < Inventory.items[i].length; j++) {
               out.writeInt(Inventory.items[i][j]);
            }
         }

         for (int i = 0; i < Inventory.equipped.length; i++) {
            out.writeInt(Inventory.equipped[i]);
         }

         for (int i = 0; i < Inventory.vitals.length; i++) {
            out.writeInt(Inventory.vitals[i]);
         }

         for (int i = 0; i < Inventory.skillFlags.length; i++) {
            out.writeInt(Inventory.skillFlags[i]);
         }

         for (int i = 0; i < Inventory.quests.length; i++) {
            for (int j = 0; j < Inventory.quests[i].length; j++) {
               out.writeInt(Inventory.quests[i][j]);
            }
         }

         out.writeInt(Inventory.money);
         out.writeInt(Inventory.level);
         out.writeInt(Inventory.experience);

         for (int i = 0; i < Inventory.specialFlags.length; i++) {
            out.writeInt(Inventory.specialFlags[i]);
         }

         for (int i = 0; i < Inventory.entries.length; i++) {
            for (int j = 0; j < Inventory.entries[i].length; j++) {
               out.writeInt(Inventory.entries[i][j]);
            }
         }

         for (int i = 0; i < Inventory.cityStates.length; i++) {
            out.writeInt(Inventory.cityStates[i]);
         }

         out.writeInt(Inventory.selectedCity);
         out.writeInt(Inventory.previousCity);
         out.writeInt(Inventory.skillPoints);
         // A single byte, so only the low 8 bits of searchUsed are stored.
         out.writeByte(Inventory.searchUsed);
         byte[] data = bytes.toByteArray();
         String storeName = "sanguo";
         boolean exists = false;

         // Existence is checked before opening because openRecordStore with true creates the
         // store. A new store gets its first record from addRecord, while an existing one has
         // record 1 overwritten.
         String[] stores = RecordStore.listRecordStores();
         if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
               if (stores[i].equals(storeName)) {
                  exists = true;
                  break;
               }
            }
         }

         RecordStore store = null;
         try {
            store = RecordStore.openRecordStore(storeName, true);
            if (exists) {
               store.setRecord(1, data, 0, data.length);
            } else {
               store.addRecord(data, 0, data.length);
            }
         } catch (RecordStoreException e) {
            // A missing record 1 in an existing store also lands here, since setRecord then throws
            // InvalidRecordIDException, a RecordStoreException.
            e.printStackTrace();
            result = 3;
         } finally {
            SaveStore.closeQuietly(store);
         }

         out.close();
         bytes.close();
      } catch (Exception e) {
         // Any other failure, such as an IOException from the stream, also reports 3.
         e.printStackTrace();
         result = 3;
      }
      // The result reaches the screen only here; until then saveState stays 1 and handleKey keeps
      // swallowing keys.
      screen.saveState = result;
   }
}
