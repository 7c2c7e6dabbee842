/*
 * Shows the inventory as a panel that slides up from the bottom, lists the non-empty item entries
 * with counts, and scrolls a description of the selected one. Item data lives in the static
 * Inventory arrays, which this view reads and changes directly; names, descriptions, slots and
 * stat columns come from an ItemTable. paint must run each frame, since it advances the open and
 * close slides and the description marquee. Keys go to handleNavigation to move the list and to
 * handleKey for menus and closing. Both handlers ignore input until the opening slide completes,
 * and finished turns true once the closing slide reaches the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryView {
    private ItemTable database;
    private Image borderImage, frameImage, cursorImage, iconImage;
    /**
     * selectedRow is the cursor row within the visible window and scrollOffset the first listed
     * entry; getSelectedIndex combines them. slideY is the panel's top edge, moving between topY
     * and the screen bottom.
     */
    private int rowHeight, selectedRow, slideY, footerHeight, visibleRows;
    private int scrollOffset;
    /**
     * browsing is true only while no action menu is up, and only then does handleNavigation move
     * the list.
     */
    private boolean opened, closing, browsing, assigningHotkey,
            confirmingDiscard;
    private int slideSpeed, confirmIndex, hotkeySlot;
    /**
     * arrowFrame cycles 0 to 2 to make cursors bob; descDelay counts frames before the description
     * scrolls, and descScroll is its offset.
     */
    private int topY, arrowFrame, descScroll, descDelay;
    private String description;
    private String[] itemNames, actionLabels, quickItems;
    private Image countIcon;
    private boolean actionMenuOpen;
    /**
     * Indexes actionLabels: 0 use, 1 hotkey, 2 discard.
     */
    private int actionIndex;
    public boolean finished;

    public InventoryView(int topY) {
        actionLabels = new String[] { "使用", "设置", "丢弃" };
        rowHeight = GraphicsUtil.lineHeight + 2;
        footerHeight = 0;
        browsing = true;
        assigningHotkey = false;
        slideSpeed = 5;
        quickItems = new String[] { "无", "无" };
        String[] menuTitles = { "道具", "整理", "设置", "丢弃" };
        String[] menuLabels = { "无", "道具", "整理", "设置", "丢弃", "返回", "使用", "确定" };

        borderImage = GraphicsUtil.loadImage("/other/drawitem/kuang2.png");
        frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
        cursorImage = GraphicsUtil.loadImage("/other/drawitem/yumao0.png");
        iconImage = GraphicsUtil.loadImage("/other/drawitem/math.png");
        countIcon = GraphicsUtil.loadImage("/other/drawitem/math.png");
        this.topY = topY;

        // Overrides the height set above; rows are lineHeight + 1 apart.
        rowHeight = (GraphicsUtil.lineHeight + 1);
        footerHeight = borderImage.getHeight() + 5;
        slideY = GameConfig.screenHeight - footerHeight;
        // For example, a 320-pixel screen, topY 40, a 30-pixel border and 17-pixel rows give 250 /
        // 17 = 14, minus 2, so 12 rows.
        visibleRows = (GameConfig.screenHeight - this.topY - borderImage.getHeight()) / rowHeight - 2;
        database = new ItemTable();
        Inventory.compact();

        refreshQuickItems();
        rebuildItemNames();
        refreshDescription();
    }

    /**
     * The two quick items come from Inventory.equipped[4] and [5].
     */
    private void refreshQuickItems() {
        for (int i = 0; i < quickItems.length; i++)
            quickItems[i] = database
                    .getName(Inventory.equipped[i + 4]);
    }

    /**
     * Counts rows with a non-zero id in column 0, then names rows 0 to count - 1. The names line
     * up with the items only if those rows are the non-empty ones, and it is called right after
     * Inventory.compact here and in discardItem.
     */
    private void rebuildItemNames() {
        int count = 0;
        itemNames = null;
        for (int i = 0; i < Inventory.items.length; i++) {
            if (Inventory.items[i][0] != 0) {
                count++;
            }
        }
        itemNames = new String[count];
        for (int i = 0; i < itemNames.length; i++) {
            itemNames[i] = database.getName(Inventory.items[i][0]);
        }
    }

    private void refreshDescription() {
        // The row is getSelectedIndex() - 1. With an empty list that index is still 1, so row 0 is
        // read.
        description = database
                .getDescription(Inventory.items[getSelectedIndex() - 1][0]);
    }

    public final void paint(Graphics g) {
        // The opening step grows by 10 per frame: 5, 15, 25 and so on. From 285 with topY 40,
        // slideY passes 280, 265, 240, 205, 160 and 105, then snaps to 40 on the seventh frame.
        // The step is reset so closing starts slowly too.
        if (!opened) {
            slideY = slideY - slideSpeed;
            slideSpeed = slideSpeed + 10;
            if (slideY <= topY) {
                slideSpeed = 5;
                slideY = topY;
                opened = true;
            }
        }
        // Closing accelerates downward the same way; finished is set only when the panel reaches
        // the screen bottom.
        if (closing) {
            slideY = slideY + slideSpeed;
            slideSpeed = slideSpeed + 10;
            if (slideY >= GameConfig.screenHeight) {
                slideY = GameConfig.screenHeight;
                finished = true;
            }
        }
        // This frame's vertical arguments are based on screenHeight - slideY, so it moves down
        // while the second frame, based on slideY, moves up.
        GraphicsUtil.drawFrame(g, frameImage, 0, -topY - slideY
                + GameConfig.screenHeight, GameConfig.screenWidth, -slideY
                + GameConfig.screenHeight, true);
        GraphicsUtil.drawFrame(g, frameImage, 0, slideY,
                GameConfig.screenWidth, slideY
                        + (GameConfig.screenHeight - topY), true);

        int padding = 17;
        int textBaseY = -67;
        GraphicsUtil.drawOutlinedText(g, "所持:", padding,
                textBaseY + slideY - 35, (byte) 20, 16777215, 0);
        // The list base is slideY - 78, so the list, the label and the counter ride with the
        // panel.
        int listY = 42 + slideY - 40 - 40 - 40;
        if (itemNames.length != 0) {
            // Shows the 1-based selection over the total, such as 3/7; skipped for an empty list.
            GraphicsUtil.drawImageCharacters(
                    g,
                    countIcon,
                    52,
                    listY - 19 - 3,
                    7,
                    11,
                    getSelectedIndex() + "/" + itemNames.length);
        }
        g.setColor(8719360);
        // Underline bar for the selected row, at listY + (selectedRow + 1) * rowHeight - 9.
        g.fillRect(padding - 13, listY + selectedRow * rowHeight
                + rowHeight - 5 - 4, 60, 3);
        // Screen row r shows entry scrollOffset + r. The count is read from Inventory.items at the
        // same index as the name, since names were built from the leading rows.
        for (int row = 0; row < visibleRows; row++) {
            int rowIndex = scrollOffset + row;
            if (itemNames.length == 0) {
                break;
            }
            if (rowIndex < itemNames.length
                    && itemNames[rowIndex] != null) {
                GraphicsUtil.drawOutlinedText(g,
                        itemNames[rowIndex],
                        padding - 13, listY + row % visibleRows
                                * rowHeight + rowHeight - 5,
                        (byte) 36, 16777215, 0);
                GraphicsUtil.drawImageCharacters(
                        g,
                        iconImage,
                        padding - 13 + itemNames[rowIndex].length()
                                * GraphicsUtil.wideCharWidth, listY + row % visibleRows
                                * rowHeight, 7, 11,
                        "*" + Inventory.items[rowIndex][1]);
            }
        }
        if (!actionMenuOpen) {
            g.drawImage(
                    cursorImage,
                    -3 - cursorImage.getWidth()
                            + arrowFrame, listY + 4 + selectedRow
                            * rowHeight, 20);
        }
        // Shared by every cursor, which shifts right by 0, 1 and 2 pixels in turn.
        arrowFrame++;
        if (arrowFrame > 2)
            arrowFrame = 0;
        if (!actionMenuOpen) {
        	// Confines the description to the right half, from topY + 10 down to above the border.
        	g.setClip(GameConfig.screenWidth / 2, topY + 15 - 5, GameConfig.screenWidth, GameConfig.screenHeight - borderImage.getHeight() - 10 - (topY + 15));
        	int descX = GameConfig.screenWidth / 2 + 10;
            int descY = slideY + 10;
            int lineH = GraphicsUtil.lineHeight + 2;
            if (description != null) {
                TextWrap.drawWrappedText(g, description,
                		GameConfig.screenWidth / 2 - 20, descX,
                        descY + descScroll, lineH, (byte) 20,
                        16777215, 0);
            }
            // The description waits 11 frames, then rises 4 pixels per frame. When its bottom,
            // estimated from TextWrap.lineCount + 1 lines, reaches topY + 15, descScroll jumps so
            // the text restarts at screenHeight minus the border height, looping.
            if (descDelay > 10) {
                descScroll = descScroll - 4;
                if (descY + descScroll + (TextWrap.lineCount + 1)
                        * lineH <= topY + 15) {
                    descScroll = GameConfig.screenHeight - descY
                        - borderImage.getHeight();
                }
            } else {
                descDelay = descDelay + 1;
            }
            // Resets the clip so later drawing is not confined to the description area.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else {
            paintActionMenu(g);
        }
    }

    /**
     * The hotkey picker is checked first, then the discard prompt, then the action list. Each
     * places the cursor from its own index times the line height.
     */
    private void paintActionMenu(Graphics g) {
        int menuX = GameConfig.screenWidth / 2 + 40;
        int menuY = slideY + 20;
        int lineH = GraphicsUtil.lineHeight + 2;
        if (assigningHotkey) {
            GraphicsUtil.drawOutlinedText(g, "*键", menuX,
                    menuY, (byte) 20, 16777215, 5658198);
            GraphicsUtil.drawOutlinedText(g, "#键", menuX, menuY
                    + lineH, (byte) 20, 16777215, 5658198);
            g.drawImage(cursorImage, menuX - 5
                    - cursorImage.getWidth() + arrowFrame, menuY
                    + 3 + hotkeySlot * lineH, 20);
        } else if (confirmingDiscard) {
            // The prompt shows the selected name and count; confirmIndex 0 is yes and 1 is no.
            int confirmX = GameConfig.screenWidth / 2 + 10;
            int confirmY = slideY + 15;
            GraphicsUtil.drawOutlinedText(g, "丢弃", confirmX,
                    confirmY, (byte) 20, 16777215, 5658198);
            GraphicsUtil.drawOutlinedText(g, itemNames[getSelectedIndex() - 1] + "x"
                    + Inventory.items[getSelectedIndex() - 1][1]
                    + "个?", confirmX, confirmY + lineH,
                    (byte) 20, 16777215, 5658198);
            int optX = GameConfig.screenWidth / 2 + 40;
            GraphicsUtil.drawOutlinedText(g, "是", optX, confirmY
                    + lineH * 2, (byte) 20, 16777215, 5658198);
            GraphicsUtil.drawOutlinedText(g, "否", optX, confirmY
                    + lineH * 3, (byte) 20, 16777215, 5658198);
            g.drawImage(cursorImage, optX - 5
                    - cursorImage.getWidth() + arrowFrame, confirmY
                    + 3 + lineH * 2 + confirmIndex * lineH, 20);
        } else {
            for (int i = 0; i < actionLabels.length; i++) {
                GraphicsUtil.drawOutlinedText(g, actionLabels[i],
                        menuX, menuY + i * lineH, (byte) 20,
                        16777215, 0);
            }
            g.drawImage(cursorImage, menuX - 5
                    - cursorImage.getWidth() + arrowFrame, menuY
                    + 3 + actionIndex * lineH, 20);
        }
    }

    /**
     * paint uses all of these images, so call this only once the view is no longer painted.
     */
    public final void releaseImages() {
        borderImage = null;
        countIcon = null;
        frameImage = null;
        cursorImage = null;
        iconImage = null;
        System.gc();
    }

    /**
     * Input is modal: the discard prompt takes keys first, then the hotkey picker, then the list
     * and action menu. Codes 0, 9 and 17 confirm, 1/6 and 2/12 move, and 18 backs out one level.
     */
    public final void handleKey(int keyCode) {
        if (!opened) {
            return;
        }
        if (confirmingDiscard) {
            switch (keyCode) {
                case 0:
                case 9:
                case 17:
                    // Either answer returns to browsing; only index 0 discards.
                    if (confirmIndex == 0) {
                        discardItem();
                    }
                    confirmIndex = 0;
                    confirmingDiscard = false;
                    actionMenuOpen = false;
                    browsing = true;
                    break;
                case 2:
                case 12:
                    confirmIndex = confirmIndex + 1;
                    if (confirmIndex > 1) confirmIndex = 0;
                    break;
                case 1:
                case 6:
                    confirmIndex = confirmIndex - 1;
                    if (confirmIndex < 0) confirmIndex = 1;
                    break;
                // Backing out here keeps the action menu open.
                case 18:
                    confirmIndex = 0;
                    confirmingDiscard = false;
                    break;
            }
            return;
        }
        if (assigningHotkey) {
            switch (keyCode) {
                case 0:
                case 9:
                case 17:
                    // hotkeySlot 0 (*) and 1 (#) map to the last two entries of Inventory.equipped.
                    // Confirming keeps the hotkey mode open; only key 18 leaves it.
                    Inventory.equipped[Inventory.equipped.length - 2 + hotkeySlot] = Inventory.items[getSelectedIndex() - 1][0];
                    // refreshQuickItems reads equipped[4] and [5], which match the slots written
                    // above only when equipped has six entries.
                    refreshQuickItems();
                    break;
                case 2:
                case 12:
                    // Unlike the discard prompt, hotkey slots clamp at 0 and 1 instead of
                    // wrapping.
                    hotkeySlot = hotkeySlot + 1;
                    if (hotkeySlot > 1) hotkeySlot = 1;
                    break;
                case 1:
                case 6:
                    hotkeySlot = hotkeySlot - 1;
                    if (hotkeySlot < 0) hotkeySlot = 0;
                    break;
                case 18:
                    assigningHotkey = false;
                    hotkeySlot = 0;
                    break;
            }
            return;
        }
        switch (keyCode) {
            case 0:
            case 9:
            case 17:
                if (!actionMenuOpen) {
                    // Opens the menu only for a non-empty row. Clearing browsing stops
                    // handleNavigation from moving the list.
                    if (Inventory.items[getSelectedIndex() - 1][0] != 0) {
                        browsing = false;
                        actionMenuOpen = true;
                    }
                } else {
                    switch (actionIndex) {
                        case 0:
                            // Use needs a real item with a count above 0 and a table slot no
                            // higher than Inventory.level. It passes column 4 to adjustHp and
                            // column 5 to addEnergy, spends one, and discards the entry at 0. The
                            // menu stays open.
                            if (Inventory.items[getSelectedIndex() - 1][0] != 0
                                    && Inventory.items[getSelectedIndex() - 1][1] > 0
                                    && database.getSlot(Inventory.items[getSelectedIndex() - 1][0]) <= Inventory.level) {
                                Inventory.adjustHp(lookupColumn(Inventory.items[getSelectedIndex() - 1][0], 4));
                                Inventory.addEnergy(lookupColumn(Inventory.items[getSelectedIndex() - 1][0], 5));
                                Inventory.items[getSelectedIndex() - 1][1] -= 1;
                                if (Inventory.items[getSelectedIndex() - 1][1] == 0) {
                                    discardItem();
                                }
                            }
                            break;
                        case 1:
                            if (!assigningHotkey) {
                                // Follows the same level rule as use but ignores the count.
                                if (Inventory.items[getSelectedIndex() - 1][0] != 0
                                        && database.getSlot(Inventory.items[getSelectedIndex() - 1][0]) <= Inventory.level) {
                                    assigningHotkey = true;
                                }
                            }
                            break;
                        case 2:
                            if (!assigningHotkey) {
                                if (Inventory.items[getSelectedIndex() - 1][0] != 0) {
                                    confirmingDiscard = true;
                                }
                            }
                            break;
                    }
                }
                break;
            case 1:
            case 6:
                // Moves only the action cursor, wrapping across the three actions.
                if (browsing || !actionMenuOpen) {
                } else {
                    actionIndex = actionIndex - 1;
                    if (actionIndex < 0)
                        actionIndex = 2;
                }
                break;
            case 2:
            case 12:
                if (browsing || !actionMenuOpen) {
                } else {
                    actionIndex = actionIndex + 1;
                    if (actionIndex > 2)
                        actionIndex = 0;
                }
                break;
            // Accepted but do nothing.
            case 3:
            case 8:
                break;
            case 4:
            case 10:
                break;
            case 18:
                // With no menu open this starts the closing slide. Otherwise it closes the menu
                // and restarts the marquee; actionIndex is kept, so the menu reopens on the last
                // action.
                if (!actionMenuOpen) {
                    closing = true;
                } else {
                    actionMenuOpen = false;
                    browsing = true;
                    descDelay = 0;
                    descScroll = 0;
                }
                break;
        }
    }

    // Reads a numeric column from the table row of the given item id, 0 if absent.
    private int lookupColumn(int id, int column) {
        if (id != 0) {
            // Row 0 is never matched, and ids compare as strings. A non-numeric cell makes
            // Integer.parseInt throw NumberFormatException.
            for (int row = 1; row < database.itemTable.length; row++) {
                if (database.itemTable[row][0].equals(String.valueOf(id))) {
                    return Integer.parseInt(database.itemTable[row][column]);
                }
            }
        }
        return 0;
    }

    /**
     * Order matters: clear the entry, compact, then rebuild names before the selection is clamped
     * against the new length, and load the description of the item selected after that.
     */
    private void discardItem() {
        Inventory.items[getSelectedIndex() - 1][0] = 0;
        Inventory.items[getSelectedIndex() - 1][1] = 0;
        Inventory.compact();
        rebuildItemNames();
        // The window steps back one entry on every discard, clamped at 0, and selectedRow is then
        // fitted to the shorter list. With 5 items, offset 2 and row 2 selecting item 5,
        // discarding leaves 4 items, offset 1 and row 2, which selects item 4.
        scrollOffset = scrollOffset - 1;
        if (scrollOffset < 0)
            scrollOffset = 0;
        if (selectedRow > itemNames.length - 1) {
            selectedRow = itemNames.length - 1;
        }
        // An emptied list gives -1 above; this restores row 0.
        if (selectedRow < 0) {
            selectedRow = 0;
        }
        refreshDescription();
    }

    /**
     * The description restarts only when the selected index actually changes, so pressing at
     * either end leaves the marquee running.
     */
    public final void handleNavigation(int keyCode) {
        if (!opened) {
            return;
        }
        switch (keyCode) {
            case 1:
            case 6:
                if (browsing) {
                	int lastItem = getSelectedIndex() - 1;
                    selectedRow = selectedRow - 1;
                    // At the top row the window scrolls back one entry instead, stopping at the
                    // first.
                    if (selectedRow < 0) {
                        selectedRow = 0;
                        scrollOffset = scrollOffset - 1;
                        if (scrollOffset < 0)
                            scrollOffset = 0;
                    }
                    if (lastItem != getSelectedIndex() - 1) {
                        descDelay = 0;
                        descScroll = 0;
                        refreshDescription();
                    }
                }
                break;
            case 2:
            case 12:
                if (browsing) {
                	int lastItem = getSelectedIndex() - 1;
                    selectedRow = selectedRow + 1;
                    if (selectedRow > itemNames.length - 1) {
                        selectedRow = itemNames.length - 1;
                    }
                    // At the last visible row the window scrolls instead, with scrollOffset capped
                    // at length - 1 - selectedRow so the last item ends on that row. With 15 items
                    // and 12 rows, the offset stops at 3, where row 11 selects item 15.
                    if (selectedRow > visibleRows - 1) {
                        selectedRow = visibleRows - 1;
                        scrollOffset = scrollOffset + 1;
                        if (scrollOffset > itemNames.length - 1 - selectedRow) {
                            scrollOffset = itemNames.length - 1
                                    - selectedRow;
                            if (itemNames.length == 0)
                                scrollOffset = 0;
                        }
                    }
                    if (selectedRow < 0) {
                        selectedRow = 0;
                    }
                    if (lastItem != getSelectedIndex() - 1) {
                        descDelay = 0;
                        descScroll = 0;
                        refreshDescription();
                    }
                }
                break;
        }
    }

    /**
     * Returns a 1-based index, wrapping once past the length: offset 3, row 2 and 5 items give 6,
     * returned as 1. An empty list gives 1.
     */
    private int getSelectedIndex() {
        int idx = scrollOffset + selectedRow + 1;
        if (idx > itemNames.length) {
            idx -= itemNames.length;
        }
        return idx;
    }
}
