/*
 * Runs a forging screen that slides in from the bottom. The player fills a weapon slot and two
 * material slots from inventory lists, sees a success rate and forges, which either raises the
 * weapon's level or fails. paint must run every frame, because besides drawing it advances the
 * slide animation, the forging progress bar and the pointer wobble. handleKey ignores keys until
 * the slide-in ends and while forging runs. Otherwise it moves the pointer, opens and scrolls the
 * list built by refreshItems, records choices in selectedSlots, recomputes successRate and rolls
 * the outcome. The outcome reaches Inventory only on the first key after the result box appears.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ForgeView {

    private String hintText;
    private String forgeLabel;
    /**
     * Display names for the weapon, material one and material two slots. An empty string means the
     * slot is empty, and paint then shows the slot's default label.
     */
    private String[] materialNames;
    /**
     * Names for the list of the slot being filled, rebuilt by refreshItems. An element can stay
     * null when fewer matching entries exist than the count asked for.
     */
    private String[] itemNames;
    /**
     * One row per itemNames entry: Inventory index, then the level (weapon list) or count
     * (material lists), then, for materials only, the forgeValueColumn value.
     */
    private int[][] itemInfo;
    private int[][] selectedSlots;
    private ItemTable nameLookup;
    private Image frameImage;
    private Image featherImage;
    private int[] frameSeq;
    /**
     * slideOffset moves from screenHeight to 0 during the slide-in and back during the slide-out,
     * and every drawn y is shifted by it.
     */
    private boolean slideInDone;
    private int slideSpeed;
    private int slideOffset;
    private boolean slidingOut;
    /**
     * Becomes true in paint once the slide-out reaches the screen height. Nothing in this class
     * resets it.
     */
    public boolean closed;
    private boolean needsRefresh;
    private int frameIndex;
    /**
     * Percentage from 0 to 100, recomputed each time a list choice is confirmed and reset to 0
     * after each result is dismissed.
     */
    private int successRate;
    /**
     * Values 0 to 2 pick a slot, and materialNames.length (3) picks the forge entry below them.
     */
    private int selectedSlot;
    private int cursorRow;
    /**
     * Cycles 0, 1, 2 once per paint to shift the feather pointer sideways.
     */
    private int arrowTick;
    private boolean selectingItem;
    private boolean forging;
    /**
     * 0 is success, 1 is failure and 2 means forging was attempted with no weapon chosen.
     */
    private int resultCode;
    private boolean showResult;
    /**
     * Counts paint calls while forging, from 0 up to 50. It drives both the bar fill and the end
     * of the animation.
     */
    private int progressWidth;
    /**
     * Written by paintItemList on each paint and read by handleKey to know when scrolling down
     * must start.
     */
    private int visibleRows;
    private int scrollOffset;
    private Image mathImage;

    public ForgeView() {
        this.hintText = "根据需要,选择材料,失败武器将消失.";
        this.forgeLabel = "开始铸造";
        this.materialNames = new String[]{"", "", ""};
        // Row 0 holds the weapon's Inventory.entries index and level. Rows 1 and 2 hold a
        // material's Inventory.items index and, in element 2, its value. -1 marks an empty slot.
        this.selectedSlots = new int[][]{{-1, 0}, {-1, 0, 0}, {-1, 0, 0}};
        this.frameSeq = new int[]{2, 1, 0};
        // Starting one full screen height down puts the panel just off the bottom edge, so the
        // slide-in has the whole height to travel.
        this.slideOffset = GameConfig.screenHeight;
        this.needsRefresh = true;
        this.frameIndex = 0;
        this.frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
        this.featherImage = GraphicsUtil.loadImage("/other/drawitem/yumao0.png");
        this.mathImage = GraphicsUtil.loadImage("/other/drawitem/math.png");
        this.nameLookup = new ItemTable();
        // selectedSlot is still 0 here, so the weapon list is built and itemNames is non-null
        // before the first key or paint uses it.
        this.refreshItems();
    }

    public final void paint(Graphics g) {
        // slideSpeed starts at 0 and grows by 10 each frame. With a 320 pixel screen the offset
        // runs 320, 310, 290, 260, 220, 170, 110, 40, then goes below 0 on the ninth frame and is
        // clamped there.
        if (!this.slideInDone) {
            this.slideOffset -= this.slideSpeed;
            this.slideSpeed += 10;
            if (this.slideOffset <= 0) {
                this.slideSpeed = 5;
                this.slideOffset = 0;
                this.slideInDone = true;
            }
        }
        // The slide-out starts with the speed of 5 left by the slide-in and speeds up by 10 per
        // frame until the panel is a full screen height down.
        if (this.slidingOut) {
            this.slideOffset += this.slideSpeed;
            this.slideSpeed += 10;
            if (this.slideOffset >= GameConfig.screenHeight) {
                this.slideOffset = GameConfig.screenHeight;
                this.closed = true;
            }
        }
        // The panel is drawn as two frames of half the screen height each, both moved by
        // slideOffset.
        GraphicsUtil.drawFrame(g, this.frameImage, 0, this.slideOffset, GameConfig.screenWidth, this.slideOffset + GameConfig.screenHeight / 2, true);
        GraphicsUtil.drawFrame(g, this.frameImage, 0, this.slideOffset + GameConfig.screenHeight / 2, GameConfig.screenWidth, this.slideOffset + GameConfig.screenHeight, true);
        String label = "";
        int drawY = 5 + this.slideOffset;
        // Rows are 18 pixels apart. An empty name falls back to the slot's fixed label, so
        // unfilled slots still show what belongs there.
        for (int i = 0; i < 3; i++) {
            label = this.materialNames[i];
            if (this.materialNames[i].equals("")) {
                switch (i) {
                    case 0:
                        label = "武器";
                        break;
                    case 1:
                        label = "材料一";
                        break;
                    case 2:
                        label = "材料二";
                }
            }
            GraphicsUtil.drawOutlinedText(g, label, 20, drawY + i * 18 + 16 - 2, (byte) 36, 16777215, 0);
        }
        // The pointer is hidden while the item list is open or forging runs, because the list
        // draws its own pointer.
        if (!this.selectingItem && !this.forging) {
            // Its y is selectedSlot times 18, the row spacing of the labels. Slot 3 (the forge
            // entry) lands at +54, the same offset used for the forge label below.
            g.drawImage(this.featherImage, 20 + this.arrowTick - this.featherImage.getWidth() - 8, drawY + this.selectedSlot * 18, 20);
        }
        if (this.forging) {
            this.forgeLabel = "铸造中";
        } else {
            this.forgeLabel = "开始铸造";
        }
        // Sits on the fourth row (3 × 18 = 54), so the pointer reaches it when selectedSlot equals
        // materialNames.length.
        GraphicsUtil.drawOutlinedText(g, this.forgeLabel, 20, drawY - 1 + 16 + 54, (byte) 36, 16769416, 0);
        drawY = 30 + this.slideOffset;
        int lineHeight = GraphicsUtil.lineHeight + 2;
        GraphicsUtil.drawOutlinedText(g, "成功率:", GameConfig.screenWidth / 2 + 20, drawY, (byte) 20, 16777215, 0);
        GraphicsUtil.drawOutlinedText(g, this.successRate + "%", GameConfig.screenWidth / 2 + 20 + 10, drawY + lineHeight, (byte) 20, 16777215, 0);
        this.paintItemList(g);
        int barX = GameConfig.screenWidth - 20 - 48 + 5 + 5;
        int barY = 10 + this.slideOffset + 5;
        g.setColor(16777215);
        // The outline is 46 wide. The fill is progressWidth − 5 wide, so it shows nothing while
        // progressWidth is under 6 and reaches 45 pixels at progressWidth 50.
        g.drawRect(barX, barY, 46, 5);
        g.setColor(44800);
        g.fillRect(barX + 1, barY + 1, this.progressWidth - 5, 4);
        // Forging lasts 51 paint calls. progressWidth counts up once per frame, and on passing 50
        // it resets to 0, forging ends and the result box turns on, with the outcome already
        // chosen in handleKey.
        if (this.forging) {
            this.frameIndex++;
            if (this.frameIndex > this.frameSeq.length - 1) {
                this.frameIndex = 1;
            }
            ++this.progressWidth;
            if (this.progressWidth > 50) {
                this.frameIndex = 0;
                this.progressWidth = 0;
                this.forging = false;
                this.showResult = true;
            }
        }
        // The result box is drawn on every frame until handleKey clears showResult on the next key
        // press.
        if (this.showResult) {
            GraphicsUtil.drawFrame(g, this.frameImage, 0, GameConfig.screenHeight / 2 - 10, GameConfig.screenWidth, GameConfig.screenHeight / 2 + 20, true);
            String resultLabel = null;
            switch (this.resultCode) {
                case 0:
                    resultLabel = "锻造成功";
                    break;
                case 1:
                    resultLabel = "锻造失败";
                    break;
                case 2:
                    resultLabel = "材料错误";
                    break;
            }
            GraphicsUtil.drawOutlinedText(g, resultLabel, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, (byte) 17, 16777215, 0);
        }
        // Advanced at the end of every paint, so the list pointer and the slot pointer wobble
        // together.
        ++this.arrowTick;
        if (this.arrowTick > 2) {
            this.arrowTick = 0;
        }
    }

    private void paintItemList(Graphics g) {
        // The list starts 20 pixels below mid-screen. visibleRows is whatever fits between there
        // and 30 pixels above the bottom, so it shrinks while the panel is still sliding.
        int startY = GameConfig.screenHeight / 2 + 20 + this.slideOffset;
        int lineH = GraphicsUtil.lineHeight;
        this.visibleRows = (GameConfig.screenHeight - startY - 30) / lineH;
        if (this.selectingItem) {
            // needsRefresh is set when a list is opened, so the list is rebuilt at most once per
            // opening, on the first paint after it. The rebuild also resets the cursor and scroll.
            if (this.needsRefresh) {
                this.refreshItems();
                this.needsRefresh = false;
            }
            GraphicsUtil.drawOutlinedText(g, "所持:", 18, startY + this.slideOffset - lineH + 4, (byte) 20, 16777215, 0);
            if (this.itemNames.length != 0) {
                // Draws "position/total" with glyphs from mathImage that are 7 wide and 11 high.
                // It is skipped for an empty list.
                GraphicsUtil.drawImageCharacters(g, this.mathImage, 58, startY + this.slideOffset + 4 - lineH, 7, 11, this.getSelectedItemIndex() + "/" + this.itemNames.length);
            }
            for (int i = 0; i < this.visibleRows; i++) {
                int idx = this.scrollOffset + i;
                // Rows past the end of the list and null names left by refreshItems are skipped,
                // not drawn.
                if (this.itemNames == null || idx >= this.itemNames.length || this.itemNames[idx] == null) {
                    continue;
                }
                GraphicsUtil.drawOutlinedText(g, this.itemNames[idx], 18, startY + i * lineH + lineH, (byte) 36, 16777215, 0);
                // The count is shown only for material lists. For the weapon list, itemInfo column
                // 1 holds the level instead.
                if (this.selectedSlot != 0 && this.selectedSlot != this.materialNames.length && this.itemInfo != null) {
                    GraphicsUtil.drawOutlinedText(g, "X" + this.itemInfo[idx][1], 48, startY + i * lineH + lineH - 3, (byte) 36, 16777215, 0);
                }
            }
            g.drawImage(this.featherImage, 18 + this.arrowTick - this.featherImage.getWidth() - 8, startY + 5 + this.cursorRow * lineH, 20);
        } else {
            // While no list is open, the hint text takes the list area and wraps at the screen
            // width minus 20.
            TextWrap.drawWrappedText(g, this.hintText, GameConfig.screenWidth - 20, 10, startY - 16 + this.slideOffset, lineH, (byte) 20, 16777215, 0);
        }
    }

    public final void handleKey(int key) {
        // Keys are ignored during both slides and during the forging animation. That keeps the
        // outcome from being applied before its result is shown.
        if (!this.slidingOut && this.slideInDone && !this.forging) {
            // Any key while a result is shown only dismisses it and applies its effect. The key is
            // not handled further.
            if (this.showResult) {
                this.showResult = false;
                if (this.resultCode == 2) {
                    this.selectedSlots = new int[][]{{-1, 0}, {-1, 0, 0}, {-1, 0, 0}};
                    this.materialNames = new String[]{"", "", ""};
                } else if (this.resultCode == 1) {
                    // On failure the weapon entry is overwritten with zeros and any chosen
                    // materials are removed. All slots are then cleared.
                    Inventory.setEntry(this.selectedSlots[0][0], 0, 0);
                    if (this.selectedSlots[1][0] != -1) {
                        Inventory.removeItem(this.selectedSlots[1][0]);
                    }
                    if (this.selectedSlots[2][0] != -1) {
                        Inventory.removeItem(this.selectedSlots[2][0]);
                    }
                    // compact runs only after both removals, so neither stored material index is
                    // used after the inventory is rearranged.
                    Inventory.compact();
                    this.selectedSlots = new int[][]{{-1, 0}, {-1, 0, 0}, {-1, 0, 0}};
                    this.materialNames = new String[]{"", "", ""};
                } else if (this.resultCode == 0) {
                    // Success raises the level both in the selection and in Inventory.entries
                    // so the two stay equal. The weapon stays selected under its new "+level"
                    // name, and the list is rebuilt.
                    ++this.selectedSlots[0][1];
                    ++Inventory.entries[this.selectedSlots[0][0]][1];
                    if (this.selectedSlots[1][0] != -1) {
                        Inventory.removeItem(this.selectedSlots[1][0]);
                    }
                    if (this.selectedSlots[2][0] != -1) {
                        Inventory.removeItem(this.selectedSlots[2][0]);
                    }
                    Inventory.compact();
                    // Rebuilt from the current row 0 values, so the weapon and its new level stay
                    // chosen while both material slots are cleared.
                    this.selectedSlots = new int[][]{{this.selectedSlots[0][0], this.selectedSlots[0][1]}, {-1, 0, 0}, {-1, 0, 0}};
                    this.materialNames[0] = this.nameLookup.getName(Inventory.entries[this.selectedSlots[0][0]][0]) + "+" + this.selectedSlots[0][1];
                    this.materialNames[1] = "";
                    this.materialNames[2] = "";
                    // The weapon list must be rebuilt so it shows the new "+level" name the next
                    // time it opens.
                    this.needsRefresh = true;
                }
                this.successRate = 0;
                return;
            }
            // Keys 0, 9 and 17 confirm, 1 and 6 move up, 2 and 12 move down, and 18 goes back or
            // closes.
            switch (key) {
                case 0:
                case 9:
                case 17: {
                    if (!this.selectingItem) {
                        // On a slot, confirm opens its list. On the forge entry (selectedSlot
                        // equal to materialNames.length), it forges.
                        if (this.selectedSlot != this.materialNames.length) {
                            this.selectingItem = true;
                            this.needsRefresh = true;
                            return;
                        }
                        // The outcome is fixed now: a TrigTable.randomOffset(0, 99) value below
                        // successRate means success. paint reveals it when the animation ends.
                        if (this.selectedSlots[0][0] != -1) {
                            this.forging = true;
                            if (TrigTable.randomOffset(0, 99) < this.successRate) {
                                this.resultCode = 0;
                            } else {
                                this.resultCode = 1;
                            }
                        } else {
                            // Without a weapon there is no animation. The "material error" result
                            // (code 2) shows at once.
                            this.showResult = true;
                            this.resultCode = 2;
                        }
                        return;
                    }
                    // For an empty list or a null row, only the slot's shown name is cleared. The
                    // list stays open, and selectedSlots and successRate are unchanged.
                    if (this.itemNames == null || this.itemNames.length == 0 || this.itemNames[this.getSelectedItemIndex() - 1] == null) {
                        this.materialNames[this.selectedSlot] = "";
                        return;
                    }
                    // getSelectedItemIndex is 1-based, hence the −1 on every array access here.
                    this.materialNames[this.selectedSlot] = this.itemNames[this.getSelectedItemIndex() - 1];
                    this.selectedSlots[this.selectedSlot][0] = this.itemInfo[this.getSelectedItemIndex() - 1][0];
                    // Slot 0 keeps the weapon's level. Material slots keep their forgeValueColumn
                    // value, which feeds the success rate.
                    if (this.selectedSlot != 0) {
                        this.selectedSlots[this.selectedSlot][2] = this.itemInfo[this.getSelectedItemIndex() - 1][2];
                    } else {
                        this.selectedSlots[this.selectedSlot][1] = this.itemInfo[this.getSelectedItemIndex() - 1][1];
                    }
                    // Example: material one value 50, weapon level 2, weapon sellPriceColumn field
                    // 100. 50×100×100 / ((100+20)×100) = 500000/12000 = 41 after integer division.
                    // Adding material two's value of 30 gives 71.
                    if (this.selectedSlots[0][0] != -1) {
                        // first material's value scaled down by the weapon's level and stat, plus the second material's value
                        int materialPart = this.selectedSlots[1][0] == -1 ? 0 : this.selectedSlots[1][2] * 100 * 100 / ((100 + this.selectedSlots[0][1] * 10) * this.nameLookup.getField(Inventory.entries[this.selectedSlots[0][0]][0], this.nameLookup.sellPriceColumn));
                        int bonusPart = this.selectedSlots[2][0] == -1 ? 0 : this.selectedSlots[2][2];
                        this.successRate = materialPart + bonusPart;
                        // A rate of 100 or more is stored as 100.
                        if (this.successRate > 100) {
                            this.successRate = 100;
                        }
                    } else {
                        // With no weapon chosen the rate stays 0, even if materials are set.
                        this.successRate = 0;
                    }
                    this.selectingItem = false;
                    return;
                }
                case 1:
                case 6: {
                    if (!this.selectingItem) {
                        // Moving up from slot 0 wraps to the forge entry at index 3.
                        --this.selectedSlot;
                        if (this.selectedSlot < 0) {
                            this.selectedSlot = this.materialNames.length;
                            return;
                        }
                    } else {
                        --this.cursorRow;
                        // Moving up past the top row scrolls the window back one item instead,
                        // stopping at scroll 0.
                        if (this.cursorRow < 0) {
                            this.cursorRow = 0;
                            --this.scrollOffset;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                        }
                    }
                    return;
                }
                case 2:
                case 12: {
                    if (!this.selectingItem) {
                        // Moving down from the forge entry wraps to slot 0.
                        ++this.selectedSlot;
                        if (this.selectedSlot > this.materialNames.length) {
                            this.selectedSlot = 0;
                            return;
                        }
                        break;
                    } else {
                        ++this.cursorRow;
                        // The cursor stops on the last item. An empty list would give −1, which is
                        // raised to 0.
                        if (this.cursorRow > this.itemNames.length - 1) {
                            this.cursorRow = this.itemNames.length - 1;
                            if (this.cursorRow < 0) {
                                this.cursorRow = 0;
                                break;
                            }
                        } else if (this.cursorRow > this.visibleRows - 1) {
                            this.cursorRow = this.visibleRows - 1;
                            ++this.scrollOffset;
                            if (this.scrollOffset > this.itemNames.length - 1 - this.cursorRow) {
                                this.scrollOffset = this.itemNames.length - 1 - this.cursorRow;
                                if (this.itemNames.length == 0) {
                                    this.scrollOffset = 0;
                                }
                            }
                        }
                        return;
                    }
                }
                case 18: {
                    // Back closes an open list and keeps the previous choice. Otherwise it starts
                    // the slide-out, after which paint sets closed.
                    if (this.selectingItem) {
                        this.selectingItem = false;
                        return;
                    }
                    this.slidingOut = true;
                    break;
                }
            }
        }
    }

    /**
     * Returns the 1-based list position scrollOffset + cursorRow + 1, wrapped back once if it
     * passes the end. For example, with 5 items, scroll 3 and cursor 4 it gives 8 − 5 = 3.
     */
    private int getSelectedItemIndex() {
        int index;
        if ((index = this.scrollOffset + this.cursorRow + 1) > this.itemNames.length) {
            index -= this.itemNames.length;
        }
        return index;
    }

    /**
     * Rebuilds itemNames and itemInfo for the current slot and puts the cursor on the first row of
     * the unscrolled list.
     */
    private void refreshItems() {
        this.cursorRow = 0;
        this.scrollOffset = 0;
        // There is no case for the forge entry (slot 3), and a list opens only for slots 0 to 2.
        switch (this.selectedSlot) {
            case 0: {
                // The arrays are sized from the Inventory count, and the scan below fills them.
                this.itemNames = new String[Inventory.countWeapons()];
                this.itemInfo = new int[this.itemNames.length][2];
                for (int i = 0; i < this.itemNames.length; i++) {
                    int j = 0;
                    while (j < Inventory.entries.length) {
                        // Weapons are Inventory.entries rows with ids 100 to 199. Requiring j past
                        // the previous match takes each entry once, in ascending index order.
                        // Entries left unmatched stay null, and the list drawing skips them.
                        if (Inventory.entries[j][0] >= 100 && Inventory.entries[j][0] < 200 && (i == 0 || (i > 0 && j > this.itemInfo[i - 1][0]))) {
                            this.itemInfo[i][0] = j;
                            this.itemInfo[i][1] = Inventory.entries[j][1];
                            if (Inventory.entries[j][1] == 0) {
                                this.itemNames[i] = this.nameLookup.getName(Inventory.entries[j][0]);
                                break;
                            }
                            this.itemNames[i] = this.nameLookup.getName(Inventory.entries[j][0]) + "+" + Inventory.entries[j][1];
                            break;
                        } else {
                            ++j;
                        }
                    }
                }
                break;
            }
            case 1: {
                // Material one rows keep three columns: index, count and forge value.
                this.itemNames = new String[Inventory.countMetals()];
                this.itemInfo = new int[this.itemNames.length][3];
                for (int i = 0; i < this.itemNames.length; i++) {
                    int j = 0;
                    while (j < Inventory.items.length) {
                        // Material one lists Inventory.items ids 600 to 699.
                        if (Inventory.items[j][0] >= 600 && Inventory.items[j][0] < 700 && (i == 0 || (i > 0 && j > this.itemInfo[i - 1][0]))) {
                            this.itemInfo[i][0] = j;
                            this.itemInfo[i][1] = Inventory.items[j][1];
                            // This value is what handleKey stores in selectedSlots and uses in the
                            // success rate formula.
                            this.itemInfo[i][2] = this.nameLookup.getField(Inventory.items[j][0], this.nameLookup.forgeValueColumn);
                            this.itemNames[i] = this.nameLookup.getName(Inventory.items[j][0]);
                            break;
                        }
                        ++j;
                    }
                }
                break;
            }
            case 2: {
                // Material two is sized by countCrystals and filled from item ids of 700 and
                // above.
                this.itemNames = new String[Inventory.countCrystals()];
                this.itemInfo = new int[this.itemNames.length][3];
                for (int i = 0; i < this.itemNames.length; i++) {
                    int j = 0;
                    while (j < Inventory.items.length) {
                        // Material two lists Inventory.items ids 700 and above.
                        if (Inventory.items[j][0] >= 700 && (i == 0 || (i > 0 && j > this.itemInfo[i - 1][0]))) {
                            this.itemInfo[i][0] = j;
                            this.itemInfo[i][1] = Inventory.items[j][1];
                            this.itemInfo[i][2] = this.nameLookup.getField(Inventory.items[j][0], this.nameLookup.forgeValueColumn);
                            this.itemNames[i] = this.nameLookup.getName(Inventory.items[j][0]);
                            break;
                        }
                        ++j;
                    }
                }
                break;
            }
        }
    }

    /**
     * Drops the frame and feather images and asks the VM to collect garbage.
     */
    public final void release() {
        this.frameImage = null;
        this.featherImage = null;
        System.gc();
    }
}
