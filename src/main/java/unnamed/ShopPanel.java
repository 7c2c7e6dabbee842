/*
 * Runs a shop panel that slides up from below the screen. The player first picks the buy or sell
 * tab, then gets a list of items with prices, a scrolling description of the selected one, and a
 * confirmation or result box. The constructor picks the stock by Inventory.selectedCity, and
 * buying or selling changes Inventory and the money directly. The key handlers only change fields,
 * while each paint call advances the slides, the description marquee and the held-key repeat, and
 * sets closed once the slide-out ends. The selection is kept as scrollTop plus selectedRow, turned
 * into a list index by getSelectedIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 商店面板：买入与卖出物品
public final class ShopPanel {
  private ItemTable dataSource;
  /**
   * Default stock, replaced in the constructor when selectedCity is 0, 1 or 2.
   */
  private int[] itemIds = { 1, 2, 3, 4, 5, 6, 7, 100, 101, 102, 200, 201, 203, 300, 301, 600 };

  private int[] prices;

  private String[] itemNames;
  private String description;

  private Image frameImage;
  private Image cursorImage;
  private Image arrowImage;
  private Image tileImage;

  /**
   * Starting at the screen height puts the panel fully below the screen; paint moves it up to 0.
   */
  private int offsetY = GameConfig.screenHeight;

  /**
   * The slide speed grows by 10 each frame. With a 320 pixel screen, offsetY goes 320, 310, 290,
   * 260, 220, 170, 110, 40, then past 0, so the slide-in takes 9 frames.
   */
  private int slideSpeed;
  private int lineHeight = GraphicsUtil.lineHeight + 2;
  private int visibleRows;
  private boolean slideInDone;
  private boolean slidingOut;
  public boolean closed;

  /**
   * scrollTop is the list index of the first visible row; selectedRow is the cursor's row within
   * the visible window.
   */
  private int scrollTop;
  private String[] tabNames = { "买", "卖" };
  private int tabIndex;
  private int animFrame;
  private int selectedRow;
  /**
   * textOffset and pauseCounter drive the description marquee and are reset together by
   * resetScroll.
   */
  private int textOffset;
  private int pauseCounter;
  private boolean scrollingUp;
  private boolean scrollingDown;
  /**
   * Counts frames a scroll key has been held before auto-repeat starts.
   */
  private int holdCounter;
  private boolean messageShown;
  /**
   * resultCode 0 to 4 selects the message shown after a buy attempt.
   */
  private int resultCode;

  private String message;

  private String learnedName;
  private int thumbOffset;
  /**
   * true shows the buy/sell tab chooser; false shows the item list of the chosen tab.
   */
  private boolean tabBarActive = true;
  boolean confirmSale;

  public ShopPanel() {
    this.arrowImage = GraphicsUtil.loadImage("/other/drawitem/jiantou.png");
    this.tileImage = GraphicsUtil.loadImage("/other/drawitem/tile.png");
    this.frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
    this.cursorImage = GraphicsUtil.loadImage("/other/drawitem/yumao0.png");
    // Rows that fit between the 27 pixel header and the bottom area; e.g. screen 320 with line
    // pitch 18 gives (320 - 87) / 18 = 12.
    this.visibleRows = (GameConfig.screenHeight - 60 - 27) / this.lineHeight;
    this.dataSource = new ItemTable();
    if (Inventory.selectedCity == 0) {
      this.itemIds = new int[] { 100, 101, 200, 201, 300, 301, 1, 2, 600, 601, 602, 603, 604 };
    } else if (Inventory.selectedCity == 1) {
      this.itemIds = new int[] { 101, 102, 200, 201, 202, 300, 301, 302, 1, 2, 3, 600, 601, 602, 603, 604 };
    } else if (Inventory.selectedCity == 2) {
      this.itemIds = new int[] { 102, 103, 202, 203, 302, 303, 1, 2, 3, 600, 601, 602, 603, 604 };
    }
  }

  private void updateDescription() {
    if (this.tabIndex == 0)
      this.description = replaceNewlines(this.dataSource.getDescription(this.itemIds[getSelectedIndex() - 1]));
    else if (this.tabIndex == 1) {
      this.description = replaceNewlines(this.dataSource.getDescription(Inventory.items[(getSelectedIndex() - 1)][0]));
    }
    // replaceNewlines returns a single space for null, so trim receives a string here.
    this.description = this.description.trim();
  }

  private static String replaceNewlines(String text) {
    if (text == null || text == "")
      return " ";
    char[] cs = text.toCharArray();
    for (int i = 0; i < cs.length; i++)
      if (cs[i] == '\n') {
        cs[i] = ' ';
      }
    return String.valueOf(cs);
  }

  /**
   * Rebuilds names and prices for the current tab. Buy prices use the buyPriceColumn field and
   * sell prices the sellPriceColumn field. Inventory items with a level of 1 or more show as
   * "name+level".
   */
  private void reloadItems() {
    if (this.tabIndex == 0) {
      this.itemNames = new String[this.itemIds.length];
      this.prices = new int[this.itemIds.length];
      int i = 0;
      for (i = 0; i < this.itemNames.length; i++) {
        this.itemNames[i] = this.dataSource.getName(this.itemIds[i]);
      }
      for (i = 0; i < this.itemIds.length; i++)
        this.prices[i] = this.dataSource.getField(this.itemIds[i], this.dataSource.buyPriceColumn);
    }
    else if (this.tabIndex == 1) {
      // The sell list takes the first getItemCount() rows of Inventory.items, in order.
      this.itemNames = new String[Inventory.getItemCount()];
      this.prices = new int[this.itemNames.length];
      for (int i = 0; i < this.itemNames.length; i++) {
        if (Inventory.items[i][1] >= 1)
          this.itemNames[i] = this.dataSource.getName(Inventory.items[i][0]) + "+" + Inventory.items[i][1];
        else {
          this.itemNames[i] = this.dataSource.getName(Inventory.items[i][0]);
        }
        this.prices[i] = this.dataSource.getField(Inventory.items[i][0], this.dataSource.sellPriceColumn);
      }
    }
    // Resetting to the top keeps the selection in range after a tab switch or a shrinking sell
    // list.
    this.scrollTop = 0;
    this.selectedRow = 0;
  }

  public final void paint(Graphics g)
  {
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    if (!this.slideInDone) {
      this.offsetY -= this.slideSpeed;
      this.slideSpeed += 10;
      if (this.offsetY <= 0) {
        // The speed is reset to 5 so a later slide-out starts slowly and then accelerates by 10
        // per frame.
        this.slideSpeed = 5;
        this.offsetY = 0;
        this.slideInDone = true;
      }
    }
    if (this.slidingOut) {
      this.offsetY += this.slideSpeed;
      this.slideSpeed += 10;
      // closed becomes true only once the panel is fully below the screen.
      if (this.offsetY >= GameConfig.screenHeight) {
        this.offsetY = GameConfig.screenHeight;
        this.closed = true;
      }
    }
    if (this.tabBarActive) {
      GraphicsUtil.drawFrame(g, this.frameImage, 0, this.offsetY, GameConfig.screenWidth, this.offsetY + GameConfig.screenHeight, true);
    } else {
      GraphicsUtil.drawFrame(g, this.frameImage, 0, this.offsetY, GameConfig.screenWidth, this.offsetY + GameConfig.screenHeight, true);
      // The list view adds a 50 pixel band at the bottom for the description.
      GraphicsUtil.drawFrame(g, this.frameImage, 0, this.offsetY + GameConfig.screenHeight - 50, GameConfig.screenWidth, this.offsetY + GameConfig.screenHeight, true);
    }

    if (!this.tabBarActive) {
      for (int i = 0; i < this.tabNames.length; i++) {
        GraphicsUtil.drawOutlinedText(g, "物品", 20, 9 + this.offsetY, (byte)20, 16769416, 0);
        GraphicsUtil.drawOutlinedText(g, "价格", GameConfig.screenWidth - 10 - 20, 9 + this.offsetY, (byte)24, 16769416, 0);
      }
      GraphicsUtil.drawClippedImage(g, this.arrowImage, GameConfig.screenWidth - this.arrowImage.getWidth() - 5, 4 + this.offsetY, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2, 0, 0, (byte)20);
      // Passes TrigTable.proportion the zero-based selection, the last index and the track length
      // left between the arrows. An empty list puts the thumb at the tile's height.
      this.thumbOffset = (
        this.itemNames.length == 0 ? this.tileImage.getHeight() : 
        TrigTable.proportion(getSelectedIndex() - 1, this.itemNames.length - 1, GameConfig.screenHeight / 2 + 5 - this.tileImage.getHeight() - this.arrowImage.getHeight() / 2));

      g.drawImage(this.tileImage, GameConfig.screenWidth - this.arrowImage.getWidth() - 4, 4 + 
        this.offsetY + this.arrowImage.getHeight() / 2 + this.thumbOffset, 20);

      GraphicsUtil.drawClippedImage(g, this.arrowImage, GameConfig.screenWidth - this.arrowImage.getWidth() - 5, 4 + 
        this.offsetY + GameConfig.screenHeight / 2 + 5, this.arrowImage.getWidth(), 
        this.arrowImage.getHeight() / 2, 0, this.arrowImage.getHeight() / 2, (byte)20);

      for (int i = 0; i < this.visibleRows; i++) {
        int row;
        // Rows past the end of the list are left blank.
        if ((row = this.scrollTop + i) < this.itemNames.length) {
          g.setColor(16777215);
          g.drawString(this.itemNames[row], 12, 
            27 + i * this.lineHeight + this.offsetY, 
            20);

          GraphicsUtil.drawOutlinedText(g, "X" + this.prices[row], 
            GameConfig.screenWidth - 25, 
            27 + i * this.lineHeight + this.offsetY, 
            (byte)24, 
            16777215, 
            0);
        }
      }

      // animFrame cycles 0, 1, 2, moving the cursor up to 2 pixels left for a small bob.
      g.drawImage(this.cursorImage, 10 - this.animFrame - this.cursorImage.getWidth(), 27 + this.offsetY + 3 + this.selectedRow * this.lineHeight, 20);

      if (++this.animFrame > 2) {
        this.animFrame = 0;
      }

      // 底部描述文字，停顿后向左滚动
      g.setClip(5, GameConfig.screenHeight - 43, GameConfig.screenWidth - 5 + this.offsetY - GraphicsUtil.wideCharWidth, GraphicsUtil.lineHeight);
      GraphicsUtil.drawOutlinedText(g, this.description, 20 + this.textOffset, GameConfig.screenHeight - 43 + this.offsetY, (byte)20, 16777215, 0);

      // The marquee holds still for 31 frames, then moves 2 pixels per frame. Once the text's
      // right end passes x 20, it restarts from the right. For example, 10 characters at width 12
      // wrap when textOffset drops below -120.
      if (this.pauseCounter > 30) {
        this.textOffset -= 2;
        if (20 + this.textOffset + this.description.length() * GraphicsUtil.wideCharWidth < 20)
          this.textOffset = GameConfig.screenWidth - 5 - 20;
      }
      else {
        this.pauseCounter++;
      }
    } else {
      paintTabs(g);
    }
    // The sale confirmation box takes priority over a result message.
    if (this.confirmSale) {
      GraphicsUtil.drawFrame(g, this.frameImage, 0, GameConfig.screenHeight / 2 - 20, GameConfig.screenWidth, GameConfig.screenHeight / 2 + 20, true);
      GraphicsUtil.drawOutlinedText(g, 
        "确定卖出" + this.message + "?", GameConfig.screenWidth / 2, 
        GameConfig.screenHeight / 2 - 10, (byte)17, 16777215, 0);
    }
    else if (this.messageShown) {
      GraphicsUtil.drawFrame(g, this.frameImage, 0, GameConfig.screenHeight / 2 - 20, GameConfig.screenWidth, GameConfig.screenHeight / 2 + 20, true);
      GraphicsUtil.drawOutlinedText(g, this.message, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 10, (byte)17, 16777215, 0);
    }

    // 按住方向键时连续移动光标
    if ((!this.scrollingUp) && (!this.scrollingDown)) { this.holdCounter = 0; return; }
    if (this.holdCounter <= 5) {
      this.holdCounter += 1;
      return;
    }
    if (this.scrollingUp) {
      moveUp();
      return;
    }
    if (this.scrollingDown) {
      moveDown();
      return;
    }
  }

  private void resetScroll() {
    this.pauseCounter = 0;
    this.textOffset = 0;
  }

  private void paintTabs(Graphics g) {
    for (int i = 0; i < this.tabNames.length; i++) {
      GraphicsUtil.drawOutlinedText(g, this.tabNames[i], GameConfig.screenWidth / 2, 
        GameConfig.screenHeight / 2 - (GraphicsUtil.lineHeight + 2) + i * (GraphicsUtil.lineHeight + 2) + this.offsetY, (byte)17, 16777215, 0);
    }

    g.drawImage(this.cursorImage, 40, 
      GameConfig.screenHeight / 2 - (GraphicsUtil.lineHeight + 2) + this.tabIndex * (GraphicsUtil.lineHeight + 2) + this.offsetY + 2, 20);

    GraphicsUtil.drawOutlinedText(g, "资金:" + Inventory.getMoney(), GameConfig.screenWidth / 2, 10, (byte)17, 16777215, 0);
  }

  private void moveDown() {
    // The old index is remembered so the description is rebuilt only when the selection actually
    // changes.
    int oldIndex = getSelectedIndex() - 1;
    this.selectedRow += 1;
    if (this.selectedRow > this.itemNames.length - 1) {
      this.selectedRow = (this.itemNames.length - 1);
      if (this.selectedRow < 0) {
        this.selectedRow = 0;
      }
    }
    // Past the last visible row the cursor stays put and the window scrolls instead. scrollTop is
    // capped so the last item lands on the cursor row: with 20 items and 12 rows, it stops at 20 -
    // 1 - 11 = 8.
    if (this.selectedRow > this.visibleRows - 1) {
      this.selectedRow = (this.visibleRows - 1);
      this.scrollTop += 1;
      if (this.scrollTop > this.itemNames.length - 1 - this.selectedRow) {
        this.scrollTop = (this.itemNames.length - 1 - this.selectedRow);
        if (this.itemNames.length == 0) {
          this.scrollTop = 0;
        }
      }
    }
    if (oldIndex != getSelectedIndex() - 1) {
      resetScroll();
      updateDescription();
    }
  }

  private void moveUp() {
    int oldIndex = getSelectedIndex() - 1;
    this.selectedRow -= 1;
    // At the top row the window scrolls up instead, stopping at 0.
    if (this.selectedRow < 0) {
      this.selectedRow = 0;
      this.scrollTop -= 1;
      if (this.scrollTop < 0) {
        this.scrollTop = 0;
      }
    }
    if (oldIndex != getSelectedIndex() - 1) {
      resetScroll();
      updateDescription();
    }
  }

  // 返回从 1 开始的选中序号
  private int getSelectedIndex() {
    // The one-based index is scrollTop + selectedRow + 1, reduced once by the list length when it
    // exceeds it; e.g. length 5 and sum 6 gives 1.
    int selected;
    if ((selected = this.scrollTop + this.selectedRow + 1) > this.itemNames.length)
      selected -= this.itemNames.length;
    return selected;
  }

  public final void handleKeyPress(int key)
  {
    // Any key first dismisses a shown message, and that key does nothing else.
    if (this.messageShown) {
      this.messageShown = false;
      return;
    }
    if (this.confirmSale) {
      if ((key == 17) || (key == 0) || (key == 9)) {
        // The message uses the name before removal, because reloadItems rebuilds itemNames
        // afterwards.
        this.message = "卖出" + this.itemNames[(getSelectedIndex() - 1)] + "1个";
        Inventory.removeItem(getSelectedIndex() - 1);
        Inventory.compact();
        // prices still holds the array from before the sale, since reloadItems runs afterwards, so
        // this adds the sold row's sell price.
        Inventory.addMoney(this.prices[(getSelectedIndex() - 1)]);
        // Reloading moves the cursor back to the first row.
        reloadItems();
        updateDescription();
        this.messageShown = true;
        this.confirmSale = false;
      }
      else if (key == 18)
        this.confirmSale = false;
    }
    else {
      // Input is ignored until the slide-in has finished.
      if (!this.slideInDone) return;
      switch (key) {
      case 0:
      case 9:
      case 17:
        if (this.tabBarActive) {
          this.tabBarActive = false;
          reloadItems();
          updateDescription();
        }
        else {
          if (this.tabIndex == 0)
          {
            // resultCode 0 means not enough money, and nothing is bought.
            if (Inventory.getMoney() >= this.prices[(getSelectedIndex() - 1)])
            {
              // 400-599 为技能书：400-499 与 500-599 各记一组习得标记
              if ((this.itemIds[(getSelectedIndex() - 1)] >= 400) && (this.itemIds[(getSelectedIndex() - 1)] < 600))
              {
                // Column 8 of the item gives the slot in skillFlags or specialFlags; money is
                // taken only if that slot is still 0.
                int index = this.dataSource.getField(this.itemIds[(getSelectedIndex() - 1)], 8);
                if (((this.itemIds[(getSelectedIndex() - 1)] < 500) && (Inventory.skillFlags[index] == 0)) || (
                  (this.itemIds[(getSelectedIndex() - 1)] >= 500) && (Inventory.specialFlags[index] == 0)))
                {
                  Inventory.addMoney(-this.prices[(getSelectedIndex() - 1)]);
                  this.resultCode = 3;
                  this.learnedName = this.dataSource.getName(this.itemIds[(getSelectedIndex() - 1)]);
                  if (this.itemIds[(getSelectedIndex() - 1)] < 500) {
                    Inventory.skillFlags[index] = 1;
                  }
                  else if (this.itemIds[(getSelectedIndex() - 1)] >= 500)
                    Inventory.specialFlags[index] = 1;
                }
                else {
                  this.resultCode = 4;
                }
              }
              else if ((this.itemIds[(getSelectedIndex() - 1)] >= 100) && (this.itemIds[(getSelectedIndex() - 1)] < 400))
              {
                if (Inventory.addEquipment(this.itemIds[(getSelectedIndex() - 1)]))
                {
                  Inventory.addMoney(-this.prices[(getSelectedIndex() - 1)]);
                  this.resultCode = 2;
                  Inventory.compact();
                }
                else
                {
                  this.resultCode = 1;
                }
              }
              else if (Inventory.addItem(this.itemIds[(getSelectedIndex() - 1)], 1))
              {
                Inventory.addMoney(-this.prices[(getSelectedIndex() - 1)]);
                this.resultCode = 2;
                Inventory.compact();
              }
              else
              {
                this.resultCode = 1;
              }
            }
            else
              this.resultCode = 0;
            switch (this.resultCode) {
            case 0:
              message = "金钱不够"; break;
            case 1:
              message = "物品已满"; break;
            case 2:
              message = "购买" + this.itemNames[(getSelectedIndex() - 1)] + "1个"; 
              break;
            case 3:
              message = "习得" + this.learnedName; break;
            case 4:
              message = "已习得技能";
            }

            this.messageShown = true;
          }
          else if ((
            (this.tabIndex == 1) && 
            (Inventory.items[(getSelectedIndex() - 1)][0] != 0))) {
            this.message = this.itemNames[(getSelectedIndex() - 1)];
            this.confirmSale = true;
          }
        }

        break;
      case 1:
      case 6:
        if (this.tabBarActive) {
          // On the tab bar these keys cycle the tab backwards, wrapping from 0 to 1. In the list
          // they only arm the repeat, and the release makes the single move.
          this.tabIndex -= 1;
          if (this.tabIndex < 0) {
            this.tabIndex = 1;
          }
          reloadItems();
        }
        else {
          this.scrollingUp = true;
          this.scrollingDown = false;
        }
        break;
      case 2:
      case 12:
        if (this.tabBarActive) {
          this.tabIndex += 1;
          if (this.tabIndex > 1) {
            this.tabIndex = 0;
          }
          reloadItems();
        }
        else {
          this.scrollingUp = false;
          this.scrollingDown = true;
        }
        break;
      // In the list this returns to the tab bar; on the tab bar it starts the slide-out.
      case 18:
        if (!this.tabBarActive) {
          this.tabBarActive = true;
        }
        else if ((!this.messageShown) && (!this.confirmSale))
          this.slidingOut = true;
        break;
      }
    }
  }

  /**
   * Each release of up or down stops the repeat and moves exactly one row, only when its press
   * armed the repeat in the list.
   */
  public final void handleKeyRelease(int key)
  {
    switch (key) {
    case 1:
    case 6:
      if (this.scrollingUp) {
        this.scrollingUp = false;
        moveUp();
      }
      break;
    case 2:
    case 12:
      if (this.scrollingDown) {
        this.scrollingDown = false;
        moveDown();
      }
      break;
    }
  }

  /**
   * paint reads these images, so it must not be called after they are released.
   */
  public final void releaseImages() {
    this.arrowImage = (this.tileImage = this.frameImage = this.cursorImage = null);
    this.dataSource = null;
  }
}
