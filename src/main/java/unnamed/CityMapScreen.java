/*
 * Draws and runs a scrolling map of four cities, on which the player's marker moves between
 * neighbouring cities and opens an action menu for each city. While not yet loaded, renderScreen
 * loads one resource per call and advances a progress bar. After loading, each call eases the
 * scroll toward Inventory.selectedCity, then paints the map, the attack prompt or the active
 * popup, the soft-key icons and the help overlay. handleKey changes the same flags that
 * renderScreen reads: on the map it moves the selection or builds the menu from
 * Inventory.cityStates, in the menu it moves the cursor or starts an action, and in a popup it
 * forwards keys to that panel. Panels are created lazily while painting and dropped when they
 * report closed or finished, so painting must run for a panel to exist before its keys are
 * forwarded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game-wide state (selected and previous city, city states, quests, money) lives in the static
 * Inventory, GameConfig and GraphicsUtil fields; this class only keeps screen flags and images.
 */
public final class CityMapScreen {
   /**
    * Chooses the search message: 0 for gold plus an item, 1 for an enemy (the search key handling
    * then sets GameConfig.state to 27), and 2 for nothing found; it is set when a search starts.
    */
   private int resultType = 0;
   private CityData cityData;
   private MapSlot[] slots;
   /**
    * The four direction codes are compared with columns 2 and 3 of cityPositions by the up, down,
    * left and right key groups; a column value of 5 matches none of them, so that move cannot be
    * made from that city.
    */
   private byte dirUp = 0;
   private byte dirDown = 1;
   private byte dirLeft = 2;
   private byte dirRight = 3;
   private ShopPanel tradeDialog;
   private RecruitDialog questDialog;
   private ForgeView forgeView;
   /**
    * Four row labels for the city info panel; the array length also sets the height of the search
    * and attack frames.
    */
   private String[] cityInfoLabels = new String[]{"\u57ce\u5e02  ", "\u52bf\u529b  ", "\u4eba\u53e3  ", "\u5b88\u5c06  "};
   /**
    * Indexed by Inventory.selectedCity to name the attack target.
    */
   private String[] regionNames = new String[]{"襄阳", "新野", "宛", "洛阳"};
   /**
    * Two entries, matching the 0 to 1 range that talkCursor wraps within; the chosen index is
    * passed to RecruitDialog.
    */
   private String[] questNames = new String[]{"主线任务", "支线任务"};
   /**
    * The action codes serve both as the values stored in menuOptions and as indexes into
    * kingdomImages for the icon drawn in the menu frame, so changing one changes which image is
    * shown.
    */
   private byte actionMove = 0;
   private byte actionPlan = 1;
   private byte actionForge = 2;
   private byte actionTrade = 3;
   private byte actionAttack = 4;
   private byte actionTalk = 8;
   private byte actionSearch = 9;
   /**
    * Rebuilt each time the menu opens: state 1 gives five actions, state 0 gives plan and attack,
    * and state 2 gives move and plan; any other state leaves the previous array in place.
    */
   private int[] menuOptions;
   private Image arrowImage;
   private Image frameImage;
   // x, y, key direction that moves to the next city, key direction that moves to the previous city
   private int[][] cityPositions = new int[][]{{51, 200, 0, 5}, {121, 165, 0, 1}, {51, 83, 0, 1}, {68, 26, 5, 1}};
   /**
    * Only x and y are read, to place every city's faction point; its length of 4 sets the loop
    * count in drawMapUnits and assignGovernors.
    */
   private int[][] cityPositionsDefault = new int[][]{{51, 200}, {121, 165}, {51, 83}, {68, 26}};
   private Image backgroundImage;
   private Image[] kingdomImages;
   private Image unitImage;
   private Image mapImage;
   private Image[] pointImages;
   private Image markerImage;
   /**
    * Cycles 0 to 2, advancing on every fifth renderScreen call after loading, because mapFrameTick
    * counts 0 to 4 before it resets.
    */
   private int mapFrame;
   private int mapFrameTick;
   /**
    * scrollX is zero or positive and is subtracted from x positions; scrollY is zero or negative
    * and is added to y positions. Both move the map content left or up, within the map size minus
    * the screen size.
    */
   private int scrollX;
   private int scrollY;
   /**
    * Once set by key 17 on the map, handleKey ignores every key except those for help, and
    * renderScreen paints only the map image.
    */
   boolean exiting;
   /**
    * menuOpen switches key handling to the menu, showingOptions switches drawing from the unit
    * sprite to the menu frame, and menuReady, set by layoutMenu, lets menu keys act.
    */
   private boolean menuOpen;
   private boolean showingOptions;
   private boolean menuReady;
   private int menuCursor;
   /**
    * Set while an action panel is up; renderScreen then paints that panel in place of the map
    * units, and handleKey routes keys to it.
    */
   private boolean popupOpen;
   private boolean showPlan;
   private boolean showSearch;
   private int searchGold;
   private boolean showForge;
   private boolean showTrade;
   /**
    * Selects which quarter of the unit image strip is visible, 0 to 3, advancing on every fourth
    * drawMapUnits call.
    */
   private int unitFrame;
   private int unitFrameTick;
   private boolean showAttackConfirm;
   private String attackTargetName;
   private int pointFrame;
   private boolean showTalk;
   private int talkCursor;
   private int talkFrame;
   private boolean talkSubmenu;
   /**
    * loaded gates both renderScreen and handleKey; loadProgress runs 0 to 100, and loadStep grows
    * once every resource is present.
    */
   private boolean loaded;
   private int loadProgress;
   private int loadStep = 2;
   private boolean showHelp;
   private HelpScreen helpScreen;
   private Image helpIcon;
   private String searchItemText;
   private String searchEnemyText;

   /**
    * Only the help icon and arrow are loaded here; every other image is loaded in stages by
    * renderScreen before loaded becomes true.
    */
   public CityMapScreen() {
      this.cityData = new CityData();
      this.helpIcon = GraphicsUtil.loadImage("/city/help.png");
      this.arrowImage = GraphicsUtil.loadImage("/other/drawitem/jiantou.png");
   }

   /**
    * Requires slots and frameImage to be non-null, which the loading stages in renderScreen
    * guarantee; it fills any empty slot with a new MapSlot and marks the menu ready for key input.
    */
   private void layoutMenu(int baseX, int baseY) {
      this.menuReady = true;

      for(int index = 0; index < this.slots.length; ++index) {
         if (this.slots[index] == null) {
            this.slots[index] = new MapSlot();
         }

         if (index % 2 == 0) {
            this.frameImage.getWidth();
         }

         this.frameImage.getHeight();
      }

   }

   /**
    * Called each frame. Before loading finishes it only advances the loader; afterwards it paints
    * the whole screen in layers, with the map first and the help overlay last.
    */
   public final void renderScreen(Graphics g) {
      if (!this.loaded) {
         g.setColor(0);
         g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.setColor(0x00FF00);
         // The bar's width is loadProgress scaled across the screen width by TrigTable.proportion.
         g.fillRect(0, GameConfig.screenHeight - 5, TrigTable.proportion(this.loadProgress, 100, GameConfig.screenWidth - 1), 4);
         g.setColor(0);
         g.drawString("读取中..." + this.loadProgress * 100 / 100 + "%", GameConfig.screenWidth / 2, GameConfig.screenHeight - 50, 33);
         // Progress advances on every loading call, whichever stage runs. The text above it shows
         // the value from before this addition.
         this.loadProgress += this.loadStep;
         // Each branch loads a single resource per call, so loading spans several frames and the
         // bar redraws between them. Starting from 0, the seven stages (including the one that
         // allocates slots) take progress to 14.
         if (this.kingdomImages == null) {
            this.kingdomImages = GraphicsUtil.loadImageSequence(11, 0, "/city/", ".png");
         } else if (this.backgroundImage == null) {
            this.backgroundImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
         } else if (this.frameImage == null) {
            this.frameImage = GraphicsUtil.loadImage("/other/drawitem/kuang2.png");
         } else if (this.pointImages == null) {
            this.pointImages = GraphicsUtil.loadImageSequence(4, 0, "/city/point/", ".png");
            // Governors are assigned once, right after the point images load, so cityData reflects
            // Inventory.cityStates as they were at load time.
            this.assignGovernors();
         } else if (this.unitImage == null) {
            this.unitImage = GraphicsUtil.loadImage("/city/playerarrow.png");
         } else if (this.mapImage == null) {
            this.mapImage = GraphicsUtil.loadImage("/city/map.png");
         } else if (this.slots != null) {
            this.loadStep += 2;
            if (this.loadProgress >= 100) {
               // The value is clamped to 100 so the bar never exceeds the screen width. Music
               // starts only here, once everything is loaded.
               this.loadStep = 2;
               MidiPlayer.playMidi("/mid/0.mid", -1);
               MidiPlayer.resume();
               this.loadProgress = 100;
               this.loaded = true;
            }
         } else {
            this.slots = new MapSlot[5];
         }

      } else {
         int unitOffset;
         // The unit sprite is offset from the city's x by a fraction of the strip width; this
         // offset decides which side of screen centre the unit counts as.
         if (this.cityPositions[Inventory.selectedCity][0] > GameConfig.screenWidth) {
            unitOffset = -this.unitImage.getWidth() / 8;
         } else {
            unitOffset = this.unitImage.getWidth() / 4;
         }

         // Scrolling eases by 6 pixels per frame rather than jumping, and is clamped so the map
         // never slides past its right edge.
         if (this.cityPositions[Inventory.selectedCity][0] + unitOffset > GameConfig.screenWidth / 2) {
            this.scrollX += 6;
            if (this.scrollX > this.mapImage.getWidth() - GameConfig.screenWidth) {
               this.scrollX = this.mapImage.getWidth() - GameConfig.screenWidth;
            }
         }

         // The test uses the unscrolled city y, so while it holds, scrollY keeps falling by 6 each
         // frame until it reaches the clamp of minus (map height minus screen height).
         if (this.cityPositions[Inventory.selectedCity][1] + this.unitImage.getHeight() > GameConfig.screenHeight) {
            this.scrollY -= 6;
            if (this.scrollY < -(this.mapImage.getHeight() - GameConfig.screenHeight)) {
               this.scrollY = -(this.mapImage.getHeight() - GameConfig.screenHeight);
            }
         }

         // When the city no longer needs scrolling, each axis steps 6 pixels back toward 0 and
         // stops exactly at 0.
         if (this.scrollX != 0 && this.cityPositions[Inventory.selectedCity][0] + unitOffset <= GameConfig.screenWidth / 2) {
            this.scrollX -= 6;
            if (this.scrollX <= 0) {
               this.scrollX = 0;
            }
         }

         if (this.scrollY != 0 && this.cityPositions[Inventory.selectedCity][1] + this.unitImage.getHeight() <= GameConfig.screenHeight) {
            this.scrollY += 6;
            if (this.scrollY >= 0) {
               this.scrollY = 0;
            }
         }

         // Panels and drawMapUnits narrow the clip, and the Graphics may keep it between frames,
         // so it is reset before the full map is drawn.
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.drawImage(this.mapImage, -this.scrollX, this.scrollY, 20);
         if (this.mapFrameTick > 3) {
            ++this.mapFrame;
            if (this.mapFrame > 2) {
               this.mapFrame = 0;
            }

            this.mapFrameTick = 0;
         } else {
            ++this.mapFrameTick;
         }

         if (!this.exiting) {
            // The attack prompt replaces the unit layer. "Yes" is offered only when main quest
            // slot 0 targets selectedCity minus 1 with status 1, the same test that handleKey
            // applies before starting the battle.
            if (this.showAttackConfirm) {
               int rowHeight = GraphicsUtil.lineHeight + 2;
               GraphicsUtil.drawFrame(g, this.backgroundImage, 0, GameConfig.screenHeight / 2 + this.cityInfoLabels.length * rowHeight / 2 - 5, GameConfig.screenWidth, GameConfig.screenHeight, true);
               if (Inventory.quests[0][0] == Inventory.selectedCity - 1 && Inventory.quests[0][1] == 1) {
                  GraphicsUtil.drawOutlinedText(g, "攻打城市" + this.attackTargetName + "?", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + rowHeight * 2 + 15, (byte)17, 16777215, 0);
                  GraphicsUtil.drawLeftRightText(g, 5, GameConfig.screenHeight - 5, 0, "是", "否", 16777215, 0);
               } else {
                  TextWrap.drawWrappedText(g, "暂无攻打" + this.attackTargetName + "的计划,请去城内查询任务", GameConfig.screenWidth - 20 - GraphicsUtil.wideCharWidth, 20, GameConfig.screenHeight / 2 + rowHeight * 3, rowHeight, (byte)20, 16777215, 0);
                  GraphicsUtil.drawLeftRightText(g, 5, GameConfig.screenHeight - 5, 0, "", "返回", 16777215, 0);
               }
            } else {
               // Only the first set flag is painted, in the order talk, forge, trade, search,
               // plan; a stale earlier flag would hide a later panel.
               if (!this.popupOpen) {
                  this.drawMapUnits(g);
               } else {
                  if (this.showTalk) {
                     this.drawQuestList(g);
                  } else if (this.showForge) {
                     // ForgeView is built on the first frame it is needed. Once it reports closed,
                     // it is released and both flags are cleared, so the next frame returns to the
                     // open menu.
                     if (this.forgeView == null) {
                        this.forgeView = new ForgeView();
                     }

                     this.forgeView.paint(g);
                     if (this.forgeView.closed) {
                        this.forgeView.release();
                        this.forgeView = null;
                        this.popupOpen = false;
                        this.showForge = false;
                     }
                  } else if (this.showTrade) {
                     // Same lifecycle as the forge view; handleKey only forwards keys once this
                     // paint has created the panel.
                     if (this.tradeDialog == null) {
                        this.tradeDialog = new ShopPanel();
                     }

                     this.tradeDialog.paint(g);
                     if (this.tradeDialog.closed) {
                        this.tradeDialog.releaseImages();
                        this.tradeDialog = null;
                        this.showTrade = false;
                        this.popupOpen = false;
                     }
                  } else if (this.showSearch) {
                     int rowHeight = GraphicsUtil.lineHeight + 2;
                     GraphicsUtil.drawFrame(g, this.backgroundImage, 0, GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2 - 5, GameConfig.screenWidth, GameConfig.screenHeight / 2 + 5 + this.cityInfoLabels.length * rowHeight / 2, true);
                     g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                     // A resultType of 1 only shows the message; the battle starts in handleKey
                     // after the text has been fully revealed and dismissed.
                     switch(this.resultType) {
                     case 0:
                        GraphicsUtil.drawTypewriterText(g, 15, GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2, GameConfig.screenWidth - 5, this.cityInfoLabels.length * rowHeight, 16777215, 0, "搜索：获得金钱" + this.searchGold + " 发现道具:" + this.searchItemText);
                        break;
                     case 1:
                        GraphicsUtil.drawTypewriterText(g, 15, GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2, GameConfig.screenWidth - 5, this.cityInfoLabels.length * rowHeight, 16777215, 0, "发现" + this.searchEnemyText + ",即将进入战斗!");
                        break;
                     case 2:
                        GraphicsUtil.drawTypewriterText(g, 15, GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2, GameConfig.screenWidth - 5, this.cityInfoLabels.length * rowHeight, 16777215, 0, "搜索：什么都没有找到.....(先去看看有什么任务可以接吧!)");
                     }
                  } else if (this.showPlan) {
                     this.drawCityInfo(g);
                  }

                  // The quest-list marker image is dropped whenever the list is not shown, so
                  // drawQuestList reloads it when the list next opens.
                  if (!this.showTalk) {
                     this.markerImage = null;
                  }
               }
            }
         }

         g.setColor(0);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         // On the map, icons 6 and 7 label the soft keys. In the menu, icon 5 is on the right, and
         // forge or trade show icon 7 on the left, or icon 10 while the shop has confirmSale set.
         if (!this.exiting && !this.showAttackConfirm) {
            if (!this.showHelp && !this.exiting && !this.menuOpen) {
               g.drawImage(this.helpIcon, GameConfig.screenWidth - this.helpIcon.getWidth(), 0, 20);
            }

            if (!this.showingOptions) {
               g.drawImage(this.kingdomImages[6], 5 + this.frameImage.getWidth() / 2, GameConfig.screenHeight - this.frameImage.getHeight() / 2, 3);
               g.drawImage(this.kingdomImages[7], GameConfig.screenWidth - 5 - this.frameImage.getWidth() / 2, GameConfig.screenHeight - this.frameImage.getHeight() / 2, 3);
            } else if (this.menuReady && !this.talkSubmenu) {
               g.drawImage(this.kingdomImages[5], GameConfig.screenWidth - 5 - this.frameImage.getWidth() / 2, GameConfig.screenHeight - this.frameImage.getHeight() / 2, 3);
               if (this.showForge || this.showTrade) {
                  if (this.tradeDialog == null || this.tradeDialog != null && !this.tradeDialog.confirmSale) {
                     g.drawImage(this.kingdomImages[7], 5 + this.frameImage.getWidth() / 2, GameConfig.screenHeight - this.frameImage.getHeight() / 2, 3);
                  } else {
                     g.drawImage(this.kingdomImages[10], 5 + this.frameImage.getWidth() / 2, GameConfig.screenHeight - this.frameImage.getHeight() / 2, 3);
                  }
               }
            }
         }

         // Help is painted last so it covers everything; it is created lazily and discarded when
         // it reports finished.
         if (this.showHelp) {
            if (this.helpScreen == null) {
               this.helpScreen = new HelpScreen(true, 1);
            }

            this.helpScreen.paint(g);
            if (this.helpScreen.finished) {
               this.helpScreen.releaseImages();
               this.helpScreen = null;
               this.showHelp = false;
            }
         }
      }
   }

   /**
    * For each city whose state is above 0, overwrites columns 2 and 4 of its cityData.cityInfo row
    * with "吴" and that city's default governor.
    */
   private void assignGovernors() {
      for(int index = 0; index < this.cityPositionsDefault.length; ++index) {
         if (Inventory.cityStates[index] > 0) {
            this.cityData.cityInfo[index][2] = "吴";
            this.cityData.cityInfo[index][4] = this.cityData.defaultGovernors[index];
         }
      }

   }

   /**
    * Shows either the two-entry quest list with a moving marker or, once talkSubmenu is set, the
    * RecruitDialog for the chosen entry.
    */
   private void drawQuestList(Graphics g) {
      int rowHeight;
      int i;
      if (!this.talkSubmenu) {
         if (this.markerImage == null) {
            this.markerImage = GraphicsUtil.loadImage("/other/drawitem/yumao0.png");
         }

         rowHeight = GraphicsUtil.lineHeight + 2;
         GraphicsUtil.drawFrame(g, this.backgroundImage, 0, GameConfig.screenHeight / 2 - rowHeight * this.questNames.length / 2 - 5, GameConfig.screenWidth, GameConfig.screenHeight / 2 + 5 + rowHeight * this.questNames.length / 2, true);

         for(i = 0; i < this.questNames.length; ++i) {
            GraphicsUtil.drawOutlinedText(g, this.questNames[i], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - rowHeight + i * rowHeight, (byte)17, 16777215, 0);
         }

         g.drawImage(this.kingdomImages[10], 2, GameConfig.screenHeight - 2, 36);
         g.drawImage(this.kingdomImages[5], GameConfig.screenWidth - 2, GameConfig.screenHeight - 2, 40);
         // The marker's x moves left by talkFrame pixels (0 to 2) on each frame, making it jitter,
         // and its y follows the talkCursor row.
         g.drawImage(this.markerImage, GameConfig.screenWidth / 2 - 3 - 2 * GraphicsUtil.wideCharWidth - this.talkFrame - this.markerImage.getWidth(), GameConfig.screenHeight / 2 - rowHeight + 4 + this.talkCursor * rowHeight, 20);
         ++this.talkFrame;
         if (this.talkFrame > 2) {
            this.talkFrame = 0;
         }
      } else {
         // The dialog receives talkCursor as its quest kind. When it closes, the list returns with
         // the cursor where it was.
         if (this.questDialog == null) {
            this.questDialog = new RecruitDialog(this.talkCursor);
         }

         this.questDialog.paint(g);
         if (this.questDialog.closed) {
            this.questDialog = null;
            this.talkSubmenu = false;
         }
      }

   }

   /**
    * Draws four rows, each a label followed by its value; the value's x is the label's character
    * count times wideCharWidth past the label start.
    */
   private void drawCityInfo(Graphics g) {
      int rowHeight = GraphicsUtil.lineHeight + 2;
      GraphicsUtil.drawFrame(g, this.backgroundImage, 0, GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2 - 5, GameConfig.screenWidth - 20 + 20, GameConfig.screenHeight / 2 + 5 + this.cityInfoLabels.length * rowHeight / 2, true);

      for(int i = 0; i < this.cityInfoLabels.length; ++i) {
         GraphicsUtil.drawOutlinedText(g, this.cityInfoLabels[i], 25, GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2 + i * rowHeight, (byte)20, 16773516, 0);
         int color;
         if (i == 0) {
            GraphicsUtil.drawOutlinedText(g, this.cityData.cityInfo[Inventory.selectedCity][1], 25 + GraphicsUtil.wideCharWidth * this.cityInfoLabels[i].length(), GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2 + i * rowHeight, (byte)20, 16777215, 0);
         } else if (i == 1) {
            // The faction value is drawn in one colour when it equals "吴" and in the other colour
            // otherwise.
            color = 63558;
            if (!this.cityData.getFaction(Inventory.selectedCity).equals("吴")) {
               color = 16711680;
            }

            GraphicsUtil.drawOutlinedText(g, this.cityData.getFaction(Inventory.selectedCity), 25 + GraphicsUtil.wideCharWidth * this.cityInfoLabels[i].length(), GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2 + i * rowHeight, (byte)20, color, 0);
         } else if (i == 2) {
            GraphicsUtil.drawOutlinedText(g, this.cityData.cityInfo[Inventory.selectedCity][3], 25 + GraphicsUtil.wideCharWidth * this.cityInfoLabels[i].length(), GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2 + i * rowHeight, (byte)20, 16777215, 0);
         } else if (i == 3) {
            // For a governor of another faction, the colour depends on the gap between getLoyalty
            // and the player level. For example, loyalty 12 and level 4 give a gap of 8, which
            // falls in the second tier (10 or less but over 5).
            color = 63558;
            if (!this.cityData.getFaction(Inventory.selectedCity).equals("吴")) {
               if (Math.abs(this.cityData.getLoyalty(Inventory.selectedCity) - Inventory.getLevel()) <= 5) {
                  color = 16775235;
               } else if (Math.abs(this.cityData.getLoyalty(Inventory.selectedCity) - Inventory.getLevel()) <= 10) {
                  color = 16752405;
               } else {
                  color = 16711680;
               }
            }

            GraphicsUtil.drawOutlinedText(g, this.cityData.cityInfo[Inventory.selectedCity][4], 25 + GraphicsUtil.wideCharWidth * this.cityInfoLabels[i].length(), GameConfig.screenHeight / 2 - this.cityInfoLabels.length * rowHeight / 2 + i * rowHeight, (byte)20, color, 0);
         }
      }

   }

   /**
    * Draws every city's faction point, the previous-city marker, and then either the menu frame
    * with its arrows or one frame of the unit sprite.
    */
   private void drawMapUnits(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

      int c;
      for(c = 0; c < this.cityPositionsDefault.length; ++c) {
         int drawOffset = 0;
         // The point image offset is 1 for "魏", 2 for "蜀", and 0 for any other faction.
         if (this.cityData.getFaction(c).equals("魏")) {
            drawOffset = 1;
         } else if (this.cityData.getFaction(c).equals("蜀")) {
            drawOffset = 2;
         }

         g.drawImage(this.pointImages[0 + drawOffset], this.cityPositionsDefault[c][0] - 2 - this.scrollX, this.cityPositionsDefault[c][1] - this.pointImages[0].getHeight() + this.scrollY, 17);
      }

      // The +2 cancels the -2, so the previous-city marker sits 2 pixels right of the faction
      // points.
      g.drawImage(this.pointImages[3], this.cityPositions[Inventory.previousCity][0] - 2 - this.scrollX + 2, this.cityPositions[Inventory.previousCity][1] - this.pointImages[0].getHeight() + this.scrollY, 17);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if (this.showingOptions) {
         GraphicsUtil.drawClippedImage(g, this.arrowImage, GameConfig.screenWidth / 2 - this.arrowImage.getWidth() / 2, GameConfig.screenHeight / 2 - 20, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2, 0, 0, (byte)20);
         GraphicsUtil.drawClippedImage(g, this.arrowImage, GameConfig.screenWidth / 2 - this.arrowImage.getWidth() / 2, GameConfig.screenHeight / 2 + this.arrowImage.getHeight() / 2, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2, 0, this.arrowImage.getHeight() / 2, (byte)20);
         g.drawImage(this.frameImage, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 3);
         // The icon index is the action code itself, so the menu's current action picks its own
         // kingdomImages entry.
         g.drawImage(this.kingdomImages[this.menuOptions[this.menuCursor]], GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 3);
      } else if (!this.showingOptions) {
         // The clip is a quarter of the strip wide, and the image is shifted left by unitFrame
         // quarters. With a 64-pixel strip, the clip is 16 wide starting 8 left of the city, and
         // frame 2 draws the strip 40 left of it, showing the third quarter.
         g.setClip(this.cityPositions[Inventory.selectedCity][0] - this.unitImage.getWidth() / 8 - this.scrollX, this.cityPositions[Inventory.selectedCity][1] - 10 - this.unitImage.getHeight() + this.scrollY, this.unitImage.getWidth() / 4, this.unitImage.getHeight());
         g.drawImage(this.unitImage, this.cityPositions[Inventory.selectedCity][0] - this.unitImage.getWidth() / 8 - this.unitFrame * this.unitImage.getWidth() / 4 - this.scrollX, this.cityPositions[Inventory.selectedCity][1] - 10 - this.unitImage.getHeight() + this.scrollY, 20);
      }

      // The unit and point frames both advance on every fourth call; unitFrame wraps after 3 and
      // pointFrame wraps after 2.
      if (this.unitFrameTick > 2) {
         ++this.unitFrame;
         ++this.pointFrame;
         if (this.pointFrame > 2) {
            this.pointFrame = 0;
         }

         if (this.unitFrame > 3) {
            this.unitFrame = 0;
         }

         this.unitFrameTick = 0;
      } else {
         ++this.unitFrameTick;
      }

   }

   /**
    * Drops the references to the unit and map images and asks the VM to collect garbage; all other
    * images stay referenced.
    */
   public final void releaseImages() {
      this.unitImage = null;
      this.mapImage = null;
      System.gc();
   }

   /**
    * Keys are ignored until loading ends. After that, help takes every key, then exiting blocks
    * the rest. Then a popup, the ready menu or the map handles the key, in that order. Codes 0, 9
    * and 17 confirm, 18 goes back, and 1/6, 2/12, 3/8 and 4/10 are up, down, left and right.
    */
   public final void handleKey(int keyCode) {
      if (this.loaded) {
         if (this.showHelp) {
            if (this.helpScreen != null) {
               this.helpScreen.handleKey(keyCode);
            }

         } else if (!this.exiting) {
            if (this.menuOpen) {
               if (this.popupOpen) {
                  // The plan panel is not in this list. Any key therefore clears popupOpen and
                  // showPlan and hides it.
                  if (!this.showTrade && !this.showSearch && !this.showTalk && !this.showForge && !this.showAttackConfirm) {
                     this.popupOpen = false;
                     this.showPlan = false;
                  }

                  if (this.showAttackConfirm) {
                     // The battle starts only under the same main-quest test used for the prompt;
                     // GameView.defaultMode receives the city index and state 27 takes over.
                     if (keyCode == 17 || keyCode == 9 || keyCode == 0) {
                        if (Inventory.quests[0][0] == Inventory.selectedCity - 1 && Inventory.quests[0][1] == 1) {
                           GameView.defaultMode = Inventory.selectedCity;
                           GameConfig.state = 27;
                           this.popupOpen = false;
                        }
                     } else if (keyCode == 18) {
                        this.popupOpen = false;
                        this.showAttackConfirm = false;
                     }
                  } else if (this.showPlan && keyCode == 18) {
                     this.showPlan = false;
                  } else if (this.showForge) {
                     if (this.forgeView != null) {
                        this.forgeView.handleKey(keyCode);
                     }
                  } else if (this.showTrade) {
                     if (this.tradeDialog != null) {
                        this.tradeDialog.handleKeyPress(keyCode);
                     }
                  } else if (this.showSearch) {
                     // The first key finishes revealing the current page; a key pressed once the
                     // page is fully shown closes the panel, and for an enemy result it also
                     // switches to state 27.
                     if (GraphicsUtil.pageEnds != null) {
                        if (GraphicsUtil.revealIndex >= GraphicsUtil.pageEnds[GraphicsUtil.currentPage]) {
                           if (this.resultType == 1) {
                              GameConfig.state = 27;
                           }

                           GraphicsUtil.resetTypewriter();
                           this.popupOpen = false;
                           this.showSearch = false;
                        } else {
                           GraphicsUtil.revealIndex = GraphicsUtil.pageEnds[GraphicsUtil.currentPage];
                        }
                     }
                  } else if (this.showTalk) {
                     if (!this.talkSubmenu) {
                        switch(keyCode) {
                        case 0:
                        case 9:
                        case 17:
                           this.talkSubmenu = true;
                           break;
                        case 1:
                        case 6:
                           // The cursor wraps over the two quest entries, so up from 0 goes to 1.
                           --this.talkCursor;
                           if (this.talkCursor < 0) {
                              this.talkCursor = 1;
                           }
                           break;
                        case 2:
                        case 12:
                           ++this.talkCursor;
                           if (this.talkCursor > 1) {
                              this.talkCursor = 0;
                           }
                           break;
                        case 18:
                           this.popupOpen = false;
                           this.showTalk = false;
                           this.talkCursor = 0;
                           break;
                        default:
                           break;
                        }
                     } else if (this.questDialog != null) {
                        this.questDialog.handleKeyPress(keyCode);
                     }
                  }

                  // The typewriter is reset after every popup key except while search is shown, so
                  // the search text keeps its reveal progress between presses.
                  if (!this.showSearch) {
                     GraphicsUtil.resetTypewriter();
                  }
               } else if (this.menuReady) {
                  switch(keyCode) {
                  case 0:
                  case 9:
                  case 17:
                     if (!this.popupOpen) {
                        GraphicsUtil.resetTypewriter();
                        this.popupOpen = true;
                        // Move marks the old city as state 2 and the selected city as state 1,
                        // then records it as previousCity; no popup stays open.
                        if (this.menuOptions[this.menuCursor] == this.actionMove) {
                           Inventory.cityStates[Inventory.previousCity] = 2;
                           Inventory.cityStates[Inventory.selectedCity] = 1;
                           Inventory.previousCity = Inventory.selectedCity;
                           this.popupOpen = false;
                        } else if (this.menuOptions[this.menuCursor] == this.actionAttack) {
                           this.attackTargetName = this.regionNames[Inventory.selectedCity];
                           this.showAttackConfirm = true;
                        } else if (this.menuOptions[this.menuCursor] == this.actionPlan) {
                           if (!this.showPlan) {
                              this.showPlan = true;
                           }
                        } else if (this.menuOptions[this.menuCursor] == this.actionForge) {
                           if (!this.showForge) {
                              this.showForge = true;
                           }
                        } else if (this.menuOptions[this.menuCursor] == this.actionTrade) {
                           if (!this.showTrade) {
                              this.showTrade = true;
                           }
                        } else if (this.menuOptions[this.menuCursor] == this.actionTalk) {
                           this.showTalk = true;
                        } else if (this.menuOptions[this.menuCursor] == this.actionSearch && !this.showSearch) {
                           this.showSearch = true;
                           // An active side quest (quest slot 1 not -1 and not 3) turns the search
                           // into an enemy encounter, with GameView.defaultMode set to 4 plus the
                           // quest id. Otherwise, a search with searchUsed at 0 draws gold with
                           // TrigTable.randomOffset(1, 70 * level); at level 3 the upper bound
                           // passed is 210.
                           if (Inventory.quests[1][0] != -1 && Inventory.quests[1][0] != 3) {
                              this.resultType = 1;
                              this.searchEnemyText = (new QuestData()).getText(1, Inventory.quests[1][0], 5);
                              GameView.defaultMode = 4 + Inventory.quests[1][0];
                           } else if (Inventory.searchUsed == 0) {
                              this.resultType = 0;
                              this.searchGold = TrigTable.randomOffset(1, 70 * Inventory.getLevel());
                              // every other slot finds nothing
                              int[] rewardTable = new int[]{0, 100, 0, 101, 0, 200, 0, 201, 0, 300, 0, 301, 0, 1, 0, 2, 0, 600, 0, 601, 0, 602, 0, 603, 0, 604};
                              int rewardId;
                              // An index into the 26-entry table is drawn, and a 0 entry means no
                              // item.
                              if ((rewardId = rewardTable[TrigTable.randomOffset(0, rewardTable.length - 1)]) != 0) {
                                 this.searchItemText = (new ItemTable()).getName(rewardId);
                                 // IDs 100 to 499 are checked against equipment space and all
                                 // others against item space. When space runs out, only the
                                 // message shown changes here. Only the gold goes to
                                 // addMoney.
                                 if (rewardId >= 100 && rewardId < 500) {
                                    if (!Inventory.addEquipment(rewardId)) {
                                       this.searchItemText = this.searchItemText + ",装备已满,丢弃";
                                    }
                                 } else if (!Inventory.addItem(rewardId, 1)) {
                                    this.searchItemText = this.searchItemText + ",物品已满,丢弃";
                                 }
                              } else {
                                 this.searchItemText = "无";
                              }

                              Inventory.addMoney(this.searchGold);
                           } else {
                              this.resultType = 2;
                           }

                           // Every search started sets searchUsed, so while no side quest applies,
                           // any later search gives resultType 2 until something else clears it.
                           Inventory.searchUsed = 1;
                        }
                     }
                     break;
                  case 1:
                  case 6:
                     // The cursor wraps over however many options the city offers; with five
                     // options, up from 0 goes to 4.
                     --this.menuCursor;
                     if (this.menuCursor < 0) {
                        this.menuCursor = this.menuOptions.length - 1;
                     }
                     break;
                  case 2:
                  case 12:
                     ++this.menuCursor;
                     if (this.menuCursor > this.menuOptions.length - 1) {
                        this.menuCursor = 0;
                     }
                     break;
                  case 18:
                     // Back closes the menu and resets the cursor; menuReady stays true.
                     this.menuOpen = false;
                     this.showingOptions = false;
                     this.menuCursor = 0;
                  }
               }
            } else {
               // The pressed direction is matched against the city's forward and back columns to
               // set these flags.
               int moveNext = 0;
               int movePrev = 0;

               switch(keyCode) {
               case 0:
               case 9:
               case 18:
                  if (!this.menuOpen) {
                     this.menuOpen = true;
                     this.showingOptions = true;
                     // The menu contents depend on the selected city's state. Values 0, 1 and 2
                     // each build a list; any other value keeps the last menuOptions.
                     if (Inventory.cityStates[Inventory.selectedCity] == 1) {
                        this.menuOptions = new int[]{this.actionPlan, this.actionSearch, this.actionTalk, this.actionTrade, this.actionForge};
                     } else if (Inventory.cityStates[Inventory.selectedCity] == 0) {
                        this.menuOptions = new int[]{this.actionPlan, this.actionAttack};
                     } else if (Inventory.cityStates[Inventory.selectedCity] == 2) {
                        this.menuOptions = new int[]{this.actionMove, this.actionPlan};
                     }

                     // The menu is placed 20 pixels right of the city and pulled back from the
                     // right edge. Vertically, it must leave room for two extra rows at the
                     // bottom. With 30-pixel frames, five options and a 320-pixel screen, a city
                     // at y 200 exceeds the limit of 251, so menuY becomes 91, never less than 5.
                     int menuX = this.cityPositions[Inventory.selectedCity][0] + 20;
                     int menuY = this.cityPositions[Inventory.selectedCity][1] + this.scrollY;
                     if (menuX + this.frameImage.getWidth() + 20 > GameConfig.screenWidth) {
                        menuX = GameConfig.screenWidth - 20 - this.frameImage.getWidth();
                     }

                     if (menuY + (this.frameImage.getHeight() + 2) * this.menuOptions.length > GameConfig.screenHeight - 5 - 2 * (this.frameImage.getHeight() + 2)) {
                        menuY = GameConfig.screenHeight - 5 - 2 * (this.frameImage.getHeight() + 2) - (this.frameImage.getHeight() + 2) * this.menuOptions.length;
                     }

                     if (menuY < 5) {
                        menuY = 5;
                     }

                     this.layoutMenu(menuX, menuY);
                  }
                  break;
               case 1:
               case 6:
                  if (this.cityPositions[Inventory.selectedCity][2] == this.dirUp) {
                     moveNext = 1;
                  }

                  if (this.cityPositions[Inventory.selectedCity][3] == this.dirUp) {
                     movePrev = 1;
                  }
                  break;
               case 2:
               case 12:
                  if (this.cityPositions[Inventory.selectedCity][2] == this.dirDown) {
                     moveNext = 1;
                  }

                  if (this.cityPositions[Inventory.selectedCity][3] == this.dirDown) {
                     movePrev = 1;
                  }
                  break;
               case 3:
               case 8:
                  if (this.cityPositions[Inventory.selectedCity][2] == this.dirLeft) {
                     moveNext = 1;
                  }

                  if (this.cityPositions[Inventory.selectedCity][3] == this.dirLeft) {
                     movePrev = 1;
                  }
                  break;
               case 4:
               case 10:
                  if (this.cityPositions[Inventory.selectedCity][2] == this.dirRight) {
                     moveNext = 1;
                  }

                  if (this.cityPositions[Inventory.selectedCity][3] == this.dirRight) {
                     movePrev = 1;
                  }
                  break;
               case 15:
                  if (!this.exiting && !this.menuOpen) {
                     // Help opens only from the bare map, before exiting is set.
                     this.showHelp = true;
                  }
                  break;
               case 17:
                  if (!this.exiting) {
                     this.exiting = true;
                  }
                  break;
               default:
                  break;
               }

               // Forward moves need the current city in state 1 or 2, while backward moves need
               // nothing. With the table, up moves forward from cities 0 to 2, and down moves back
               // from cities 1 to 3; the 5 codes keep selectedCity within 0 to 3.
               if (moveNext != 0) {
                  if (Inventory.cityStates[Inventory.selectedCity] == 1 || Inventory.cityStates[Inventory.selectedCity] == 2) {
                     ++Inventory.selectedCity;
                     this.menuCursor = 0;
                  }
               } else if (movePrev != 0) {
                  --Inventory.selectedCity;
                  this.menuCursor = 0;
               }
            }

         }
      }
   }

   /**
    * Key releases go to the help overlay, and while a popup is open, to the trade and quest
    * dialogs.
    */
   public final void handleKeyRelease(int keyCode) {
      if (this.showHelp && this.helpScreen != null) {
         this.helpScreen.handleKeyReleased(keyCode);
      }

      if (this.popupOpen) {
         if (this.showTrade && this.tradeDialog != null) {
            this.tradeDialog.handleKeyRelease(keyCode);
         }

         if (this.showTalk && this.questDialog != null) {
            this.questDialog.handleKeyRelease(keyCode);
         }
      }

   }
}
