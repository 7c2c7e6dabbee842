/*
 * Shows a sliding equipment panel with three tabs, one per equipment slot, each tab listing the
 * owned items of item slot 3, 4 or 5. The constructor compacts the inventory, then builds the
 * per-tab index lists (buildIndexes), the label strings (refreshLabels) and the stat totals
 * (recomputeTotals). paint slides the panel up to openY and back down when closing, then draws
 * either the equipped summary or the current tab's owned list, and paintDetail draws the
 * description or a menu. handleKey steps through a stack of modes: summary, owned list, then a
 * replace/discard menu, then a discard confirmation; key 18 backs out one level. finished becomes
 * true once the closing slide reaches the screen bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryPanel
{
    private ItemTable items;
    private String[] slotNames;
    private String[] slotDescs;
    private String[][] ownedNames;
    private String[][] ownedDescs;
    private Image frameImage;
    private Image[] iconImages;
    private Image arrowImage;
    private Image mathImage;
    /**
     * Starts at the screen bottom, so the panel begins fully off-screen and slides up.
     */
    private int panelY = GameConfig.screenHeight;
    /**
     * Grows by 10 each frame while sliding, giving steps of 5, 15, 25 and so on, and is reset to 5
     * on arrival.
     */
    private int slideSpeed = 5;
    private boolean slideDone;
    public boolean finished;
    /**
     * One row per equipment slot, with the item id at [0] and the upgrade level at [1].
     */
    private int[][] slotStats;
    private int[] iconTotals;
    /**
     * slotIndexes[t] holds positions in Inventory.entries whose item slot is 3 + t; the owned
     * label arrays are indexed in parallel with it.
     */
    private int[][] slotIndexes;
    private int arrowFrame;
    private int tab;
    /**
     * textScroll is the marquee pixel offset; scrollTimer counts frames before the marquee starts
     * moving.
     */
    private int textScroll;
    private int scrollTimer;
    private boolean closing;
    private boolean detailMode;
    /**
     * cursor is the highlighted row inside the visible window, and scrollIndex is the first item
     * shown.
     */
    private int cursor;
    private int openY;
    private int scrollIndex;
    private int visibleRows;
    private boolean selecting;
    private boolean confirming;
    /**
     * In the confirmation, choice 0 is yes (discard) and 1 is no; choiceIndex picks replace (0) or
     * discard (1).
     */
    private int choice;
    private String[] optionLabels = { "替换", "丢弃" };
    private int choiceIndex;
    private String pendingName;

    public InventoryPanel(int topY)
  {
    openY = topY;
    frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
    iconImages = GraphicsUtil.loadImageSequence(5, 0, "/State/icon", ".png");
    arrowImage = GraphicsUtil.loadImage("/other/drawitem/yumao0.png");
    mathImage = GraphicsUtil.loadImage("/other/drawitem/math.png");
    GraphicsUtil.loadImage("/other/drawitem/weaponarrow.png");

    items = new ItemTable();
    // The index lists are built only after compacting; the discard path in handleKey repeats the
    // same order.
    Inventory.compact();
    slotStats = Inventory.getEquipment();
    iconTotals = new int[iconImages.length];
    slotNames = new String[3];
    slotDescs = new String[3];
    ownedDescs = new String[3][];
    ownedNames = new String[3][];
    buildIndexes();
    refreshLabels(-1);
    recomputeTotals();

    // Rows that fit below openY after 42 px of margins: with a 320 px screen, openY 200 and
    // lineHeight 16, (320 - 200 - 42) / 18 = 4 rows.
    visibleRows = (GameConfig.screenHeight - openY - 22 - 20) / (GraphicsUtil.lineHeight + 2);
  }

  private void recomputeTotals()
  {
    for (int i = 0; i < iconTotals.length; i++)
      for (int j = 0; j < slotStats.length; j++)
      {
        iconTotals[i] = 0;
      }
    // Each icon total sums one item column over the three equipped items.
    for (int i = 0; i < iconTotals.length; i++)
      for (int j = 0; j < slotStats.length; j++)
      {
        if (i == 0)
        {
          // Icon i reads item field attackColumn + i. Icon 0 also adds 5 per upgrade level: field
          // value 12 at level 2 contributes 12 + 10 = 22.
          iconTotals[i] += items.getField(slotStats[j][0], items.attackColumn + i) + slotStats[j][1] * 5;
        }
        else {
          iconTotals[i] += items.getField(slotStats[j][0], items.attackColumn + i);
        }
      }
  }

  private void buildIndexes()
  {
    int slot3Count = 0;
    int slot4Count = 0;
    int slot5Count = 0;

    // Uses two passes: first count each tab's items so the arrays get their exact size, then fill
    // them. Id 0 marks an empty entry, and items whose slot is not 3, 4 or 5 appear in no tab.
    for (int j = 0; j < Inventory.entries.length; j++)
    {
      if (Inventory.entries[j][0] == 0)
        continue;
      switch (items.getSlot(Inventory.entries[j][0]))
      {
      case 3:
        slot3Count++;
        break;
      case 4:
        slot4Count++;
        break;
      case 5:
        slot5Count++;
        break;
      default:
        break;
      }

    }

    // The label arrays are reallocated empty here, so refreshLabels must run after any rebuild
    // before they are drawn.
    slotIndexes = new int[3][];
    slotIndexes[0] = new int[slot3Count];
    slotIndexes[1] = new int[slot4Count];
    slotIndexes[2] = new int[slot5Count];
    ownedDescs[0] = new String[slot3Count];
    ownedDescs[1] = new String[slot4Count];
    ownedDescs[2] = new String[slot5Count];
    ownedNames[0] = new String[slot3Count];
    ownedNames[1] = new String[slot4Count];
    ownedNames[2] = new String[slot5Count];
    slot3Count = 0;
    slot4Count = 0;
    slot5Count = 0;
    for (int j = 0; j < Inventory.entries.length; j++)
    {
      if (Inventory.entries[j][0] == 0)
        continue;
      switch (items.getSlot(Inventory.entries[j][0]))
      {
      case 3:
        slotIndexes[0][(slot3Count++)] = j;
        break;
      case 4:
        slotIndexes[1][(slot4Count++)] = j;
        break;
      case 5:
        slotIndexes[2][(slot5Count++)] = j;
        break;
      default:
        break;
      }

    }
  }

  /**
   * With -1, refreshes all three equipped labels but only the current tab's owned list; any other
   * value refreshes only that tab. Names get "+level" when the level is above 0, so an item at
   * level 2 shows as its name followed by "+2".
   */
  private void refreshLabels(int tabIndex)
  {
    if (tabIndex == -1)
    {
      for (int i = 0; i < slotNames.length; i++)
      {
        if (Inventory.getEquipment()[i][1] > 0)
          slotNames[i] = (items.getName(Inventory.getEquipment()[i][0]) + "+" + Inventory.getEquipment()[i][1]);
        else {
          slotNames[i] = items.getName(Inventory.getEquipment()[i][0]);
        }
        slotDescs[i] = items.getDescription(Inventory.getEquipment()[i][0]);
      }

      for (int i = 0; i < ownedNames[tab].length; i++)
      {
        if (Inventory.entries[slotIndexes[tab][i]][1] >= 1)
          ownedNames[tab][i] = (items.getName(Inventory.entries[slotIndexes[tab][i]][0]) + "+" + Inventory.entries[slotIndexes[tab][i]][1]);
        else {
          ownedNames[tab][i] = items.getName(Inventory.entries[slotIndexes[tab][i]][0]);
        }
        ownedDescs[tab][i] = items.getDescription(Inventory.entries[slotIndexes[tab][i]][0]);
      }

      return;
    }

    if (slotNames != null)
    {
      if (Inventory.getEquipment()[tabIndex][1] > 0)
        slotNames[tabIndex] = (items.getName(Inventory.getEquipment()[tabIndex][0]) + "+" + Inventory.getEquipment()[tabIndex][1]);
      else {
        slotNames[tabIndex] = items.getName(Inventory.getEquipment()[tabIndex][0]);
      }
      slotDescs[tabIndex] = items.getDescription(Inventory.getEquipment()[tabIndex][0]);
    }

    for (int i = 0; i < ownedNames[tabIndex].length; i++)
    {
      if (Inventory.entries[slotIndexes[tabIndex][i]][1] == 0)
        ownedNames[tabIndex][i] = items.getName(Inventory.entries[slotIndexes[tabIndex][i]][0]);
      else {
        ownedNames[tabIndex][i] = (items.getName(Inventory.entries[slotIndexes[tabIndex][i]][0]) + "+" + Inventory.entries[slotIndexes[tabIndex][i]][1]);
      }

      ownedDescs[tabIndex][i] = items.getDescription(Inventory.entries[slotIndexes[tabIndex][i]][0]);
    }
  }

  public final void paint(Graphics g)
  {
    // Slide-in: with a 320 px screen and openY 200, panelY goes 315, 300, 275, 240, then 195,
    // which is clamped to 200 and ends the slide.
    if (!slideDone)
    {
      panelY -= slideSpeed;
      slideSpeed += 10;
      if (panelY <= openY)
      {
        slideSpeed = 5;
        panelY = openY;
        slideDone = true;
      }
    }

    // Closing reuses the growing speed, which was reset to 5 when the slide-in finished.
    if (closing)
    {
      panelY += slideSpeed;
      slideSpeed += 10;
      if (panelY >= GameConfig.screenHeight)
      {
        panelY = GameConfig.screenHeight;
        finished = true;
      }
    }

    // The first frame's y values rise as panelY falls, so it moves in from the top while the
    // second frame moves up from the bottom.
    GraphicsUtil.drawFrame(g, frameImage, 0, -openY - panelY + GameConfig.screenHeight, GameConfig.screenWidth, -panelY + GameConfig.screenHeight, true);
    GraphicsUtil.drawFrame(g, frameImage, 0, panelY, GameConfig.screenWidth, panelY + (GameConfig.screenHeight - openY), true);
    int rowHeight;
    if (!detailMode)
    {
      rowHeight = GraphicsUtil.lineHeight + 5;
      GraphicsUtil.drawOutlinedText(g, "现装备:", 20, -70 - panelY + GameConfig.screenHeight - 20, (byte)20, 16777215, 0);

      for (int i = 0; i < Inventory.getEquipment().length; i++)
      {
        if (i >= slotNames.length)
          continue;
        GraphicsUtil.drawOutlinedText(g, slotNames[i], 25, -panelY + GameConfig.screenHeight - 70 + i * rowHeight + rowHeight - 5, (byte)36, 16777215, 0);
      }

      if (!detailMode)
        g.drawImage(arrowImage, 15 - arrowImage.getWidth() + arrowFrame, -panelY + GameConfig.screenHeight - 70 + 4 + tab * rowHeight, 20);

      // Cycles 0, 1, 2, shifting every arrow drawn this frame by up to 2 px.
      arrowFrame += 1;
      if (arrowFrame > 2)
        arrowFrame = 0;

      int iconX = GameConfig.screenWidth / 2 + 20;
      int iconRowHeight = iconImages[0].getHeight() + 3;
      for (int j = 0; j < iconImages.length; j++)
      {
        g.drawImage(iconImages[j], iconX, -panelY + GameConfig.screenHeight + 2 - 70 + j * iconRowHeight, 20);
        // Each total is drawn as digit glyphs cut from mathImage in 7 by 11 cells.
        GraphicsUtil.drawImageCharacters(g, mathImage, iconX + 20, -panelY + GameConfig.screenHeight + 2 - 70 + j * iconRowHeight, 7, 11, String.valueOf(iconTotals[j]));
      }
    }
    else
    {
      rowHeight = GraphicsUtil.lineHeight + 1;
      int itemIndex;
      GraphicsUtil.drawOutlinedText(g, "所持:", 17, -67 + panelY - 35, (byte)20, 16777215, 0);
      if (ownedNames[tab].length != 0)
      {
        // Shows a "position/count" counter, such as 3/7.
        GraphicsUtil.drawImageCharacters(g, mathImage, 52, -67 + panelY - 32, 7, 11, selectedIndex() + "/" + ownedNames[tab].length);
      }
      // Rows past the end of a short list are skipped rather than drawn empty.
      for (int j = 0; j < visibleRows; j++)
      {
        itemIndex = scrollIndex + j;
        if (ownedNames[tab].length == 0)
          continue;
        if (itemIndex >= ownedNames[tab].length)
          continue;
        if (ownedNames[tab][itemIndex] == null)
          continue;
        GraphicsUtil.drawOutlinedText(g, ownedNames[tab][itemIndex], 22, -82 + panelY + j % visibleRows * rowHeight + rowHeight, (byte)36, 16777215, 0);
      }

      if ((detailMode) && (!selecting))
      {
        g.drawImage(arrowImage, 17 - arrowImage.getWidth() + arrowFrame, panelY - 67 - 15 + 4 + cursor * rowHeight, 20);
      }
    }

    paintDetail(g);
  }

  // 1-based position of the highlighted item in the owned list of the current tab
  private int selectedIndex()
  {
    int idx = scrollIndex + cursor + 1;
    // Wraps past the end: with 5 items, scrollIndex 3 and cursor 2, 6 becomes 1.
    if (idx > ownedNames[tab].length)
      idx -= ownedNames[tab].length;
    return idx;
  }

  private void paintDetail(Graphics g)
  {
    // Clips the scrolling description to the panel interior; the full-screen clip is restored at
    // the end.
    g.setClip(5, openY + 20, GameConfig.screenWidth - 10, GameConfig.screenHeight - 22);
    int textX = 0;
    int y = panelY + 20;
    int lineH = GraphicsUtil.lineHeight + 1;
    if (!selecting)
    {
      if (!detailMode)
      {
        if (tab < slotDescs.length)
          g.setColor(16777215);
        g.drawString(slotDescs[tab], 20 - textScroll, y, 20);
        // Waits 31 frames, then moves the text 4 px per frame. Once its estimated right end
        // (length × wideCharWidth) passes x = 0, it restarts at x = screenWidth, because 20 +
        // (screenWidth - 20) = screenWidth.
        if (scrollTimer > 30)
        {
          textScroll += 4;
          if (20 - textScroll + slotDescs[tab].length() * GraphicsUtil.wideCharWidth < 0)
            textScroll = -(GameConfig.screenWidth - 20);
        }
        else
        {
          scrollTimer += 1;
        }
      }
      else if (cursor < ownedDescs[tab].length)
      {
        g.drawString(ownedDescs[tab][(selectedIndex() - 1)], 20 - textScroll, y, 20);
        if (scrollTimer > 30)
        {
          textScroll += 4;
          if (20 - textScroll + ownedDescs[tab][(selectedIndex() - 1)].length() * GraphicsUtil.wideCharWidth < 0)
            textScroll = -(GameConfig.screenWidth - 20);
        }
        else {
          scrollTimer += 1;
        }
      }
    }
    else
    {
      // Resetting here makes the description restart from its start after the menu closes.
      scrollTimer = 0;
      textScroll = 0;
      textX = GameConfig.screenWidth / 2 + 20;
      int menuY = panelY + 20;
      if (!confirming)
      {
        for (int k = 0; k < optionLabels.length; k++)
          GraphicsUtil.drawOutlinedText(g, optionLabels[k], textX, menuY + k * lineH, (byte)20, 16777215, 0);
        g.drawImage(arrowImage, textX - 5 - arrowImage.getWidth() + arrowFrame, menuY + 3 + choiceIndex * lineH, 20);
      }
      else
      {
        textX = GameConfig.screenWidth / 2 + 10;
        int confirmY = panelY + 15;
        GraphicsUtil.drawOutlinedText(g, "丢弃", textX, confirmY, (byte)20, 16777215, 5658198);
        GraphicsUtil.drawOutlinedText(g, pendingName + "?", textX, confirmY + lineH, (byte)20, 16777215, 5658198);
        int optX = GameConfig.screenWidth / 2 + 40;
        GraphicsUtil.drawOutlinedText(g, "是", optX, confirmY + lineH * 2, (byte)20, 16777215, 5658198);
        GraphicsUtil.drawOutlinedText(g, "否", optX, confirmY + lineH * 3, (byte)20, 16777215, 5658198);
        g.drawImage(arrowImage, optX - 5 - arrowImage.getWidth() + arrowFrame, confirmY + 3 + lineH * 2 + choice * lineH, 20);
      }

    }

    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }

  public final void handleKey(int key)
  {
    // All keys are ignored until the slide-in completes.
    if (!slideDone)
      return;
    if (confirming)
    {
      switch (key)
      {
      case 0:
      case 9:
      case 17:
        if (choice == 0)
        {
          // Discard clears the entry, compacts, and rebuilds every index, label and total.
          // scrollIndex then steps back one and cursor is clamped to the new last item, with 0 as
          // the floor.
          Inventory.entries[slotIndexes[tab][(selectedIndex() - 1)]][0] = 0;
          Inventory.entries[slotIndexes[tab][(selectedIndex() - 1)]][1] = 0;
          Inventory.compact();
          buildIndexes();
          refreshLabels(-1);
          recomputeTotals();
          scrollIndex -= 1;
          if (scrollIndex < 0)
            scrollIndex = 0;
          if (cursor > ownedNames[tab].length - 1)
            cursor = (ownedNames[tab].length - 1);
          if (cursor < 0)
            cursor = 0;
        }

        // Both yes and no close the confirmation and the menu together.
        confirming = false;
        selecting = false;
        choiceIndex = 0;
        choice = 0;
        return;
      case 1:
      case 6:
        choice -= 1;
        if (choice < 0)
          choice = 1;
        break;
      case 2:
      case 12:
        choice += 1;
        if (choice > 1)
          choice = 0;
        break;
      // Backing out of the confirmation returns to the menu, because selecting stays set.
      case 18:
        confirming = false;
        choice = 0;
        break;
      default:
        break;
      }

      return;
    }
    switch (key)
    {
    case 0:
    case 9:
    case 17:
      // The first select opens the owned list, the second opens the menu only if the tab has
      // items, and the third acts on choiceIndex.
      if (!detailMode)
      {
        detailMode = true;
        cursor = 0;
        scrollTimer = 0;
        textScroll = 0;
        return;
      }
      if (!selecting)
      {
        if (slotIndexes[tab].length != 0)
          selecting = true;
        return;
      }
      switch (choiceIndex)
      {
      case 0:
        if (slotIndexes[tab].length != 0)
        {
          // swap the equipped item with the selected owned item
          int[] equipped = new int[2];
          equipped[0] = Inventory.getEquipment()[tab][0];
          equipped[1] = Inventory.getEquipment()[tab][1];
          Inventory.setEquipped(tab, Inventory.entries[slotIndexes[tab][(selectedIndex() - 1)]][0], Inventory.entries[slotIndexes[tab][(selectedIndex() - 1)]][1]);
          Inventory.setEntry(slotIndexes[tab][(selectedIndex() - 1)], equipped[0], equipped[1]);
          selecting = false;
          refreshLabels(tab);
          recomputeTotals();
        }
        break;
      case 1:
        if (!confirming)
        {
          confirming = true;
          // The confirmation shows the bare name, without the upgrade suffix.
          pendingName = items.getName(Inventory.entries[slotIndexes[tab][(selectedIndex() - 1)]][0]);
        }
        break;
      default:
        break;
      }
      return;
    case 1:
    case 6:
      if (!detailMode)
      {
        // Tabs wrap through 0, 1, 2 in both directions; the new tab's labels are refreshed and its
        // marquee restarts.
        tab -= 1;
        if (tab < 0)
          tab = 2;
        refreshLabels(tab);

        scrollTimer = 0;
        textScroll = 0; return;
      }
      if (selecting)
      {
        choiceIndex -= 1;
        if (choiceIndex < 0)
          choiceIndex = 1;
      }
      break;
    case 2:
    case 12:
      if (!detailMode)
      {
        tab += 1;
        if (tab > 2)
          tab = 0;
        refreshLabels(tab);

        scrollTimer = 0;
        textScroll = 0; return;
      }
      if (selecting)
      {
        choiceIndex += 1;
        if (choiceIndex > 1)
          choiceIndex = 0;
      }
      break;
    // Back starts closing from the summary, closes the menu in selecting mode, and otherwise
    // returns from the list to the summary with the scroll reset.
    case 18:
      if (!detailMode)
      {
        if (!closing)
          closing = true;
        return;
      }
      if (selecting)
      {
        selecting = false;
        choiceIndex = 0;
        return;
      }
      scrollIndex = 0;
      cursor = 0;
      detailMode = false;
      break;
    default:
      break;
    }
  }

  /**
   * Moves the list cursor only in list mode outside the menu; unlike handleKey, it does not wait
   * for the slide-in.
   */
  public final void handleRepeat(int key)
  {
    switch (key)
    {
    case 1:
    case 6:
      if ((detailMode) && 
        (!selecting))
      {
        int lastItem = selectedIndex() - 1;
        cursor -= 1;
        // At the top row, the window scrolls up instead, down to scrollIndex 0.
        if (cursor < 0)
        {
          cursor = 0;
          scrollIndex -= 1;
          if (scrollIndex < 0)
            scrollIndex = 0;
        }
        // The marquee restarts only when the highlighted item actually changed.
        if (lastItem != selectedIndex() - 1)
        {
          scrollTimer = 0;
          textScroll = 0;
        }
      }
      break;
    case 2:
    case 12:
      if ((detailMode) && 
        (!selecting))
      {
        int lastItem = selectedIndex() - 1;
        cursor += 1;
        // A list shorter than the window stops the cursor at the last item. Otherwise, at the
        // bottom row the window scrolls, capped so the last item sits on the bottom row: with 10
        // items and 4 rows, scrollIndex stops at 6.
        if (cursor > ownedNames[tab].length - 1)
        {
          cursor = (ownedNames[tab].length - 1);
          if (cursor < 0)
            cursor = 0;
        }
        else if (cursor > visibleRows - 1)
        {
          cursor = (visibleRows - 1);
          scrollIndex += 1;
          if (scrollIndex > ownedNames[tab].length - 1 - cursor)
          {
            scrollIndex = (ownedNames[tab].length - 1 - cursor);
            if (ownedNames[tab].length == 0)
              scrollIndex = 0;
          }
        }
        if (lastItem != selectedIndex() - 1)
        {
          scrollTimer = 0;
          textScroll = 0;
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * Clears the image references, so paint must not run after this call.
   */
  public final void release()
  {
    frameImage = null;
    iconImages = null;
    arrowImage = null;
    mathImage = null;
    System.gc();
  }
}
