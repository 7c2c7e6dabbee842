/*
 * Shows a menu panel that lists the rows of Inventory.quests, each with a status icon and a name.
 * The panel slides up from the bottom of the screen, the player moves a feather arrow between
 * rows, and the panel slides back down after confirmation. The constructor caches names and states
 * through loadItems and fills the selected row's detail through updateSelection. onKey changes the
 * selection and re-runs updateSelection. Each paint call advances the slide and scroll one step
 * and sets finished once the panel is back off screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 角色信息面板（菜单中的人物状态面板）
 */
public final class CharSelectPanel {
    /** 任务文本数据 */
    private QuestData questData;
    /** 描述名表 */
    private ItemTable itemTable;
    /** 图片数组： charImages[0] 第一行图标， charImages[1] 其余行图标 */
    private Image[] charImages;
    /** 边框背景 frame1 */
    private Image frameTop;
    /** 选中箭头图片 */
    private Image featherImage;
    /** 目标 Y 坐标（面板停留位置，滑入滑出的目标） */
    private int targetY;
    /** 当前动画 Y 坐标（逐帧向目标靠拢，出屏时向下超出屏幕） */
    private int currentY;
    /** 每行文字颜色状态数组：2=绿色，其他=白色 */
    private int[] itemStates;
    /** 滑入动画是否完成 */
    private boolean slideDone;
    /** 是否按下确认键（触发滑出关闭） */
    private boolean confirmed;
    /** 动画速度（每帧位移像素，每帧递增） */
    private int slideSpeed;
    /** 是否完成关闭动画（用于外部判断是否退出） */
    public boolean finished;
    /** 各项名称缓存 */
    private String[] itemNames;
    /** 当前选中项的任务说明 */
    private String detailText;
    /** 当前选中项的描述标题 */
    private String currentTitle;
    /** 当前选中项索引（0=第一项，1=第二项） */
    private int selectedIndex;
    /** 当前选中项的数值 [当前值, 最大值] */
    private int[] itemValues;
    /** Inventory 中描述类型索引 */
    private byte descIndex = 2;
    /** Inventory 中数值 A 索引 */
    private byte valueAIndex = 3;
    /** Inventory 中数值 B 索引 */
    private byte valueBIndex = 4;
    /** 描述文字当前滚动偏移量 */
    private int scrollOffset;
    /** 滚动等待计时（超过 30 才开始滚动） */
    private int scrollTimer;
    /** 箭头抖动偏移帧（0→1→2 循环） */
    private int arrowFrame;

    /**
     * @param targetY 目标停留位置（屏幕坐标，面板滑到这里后停住）
     */
    public CharSelectPanel(int targetY) {
        this.targetY = targetY;
        // 从屏幕下方滑入
        this.currentY = GameConfig.screenHeight;
        this.frameTop = GraphicsUtil.loadImage("/other/Frame/frame1.png");
        this.featherImage = GraphicsUtil.loadImage("/other/drawitem/yumao0.png");
        this.charImages = GraphicsUtil.loadImageSequence(2, 0, "/charstate/main", ".png");
        this.questData = new QuestData();
        this.itemTable = new ItemTable();
        // Both per-row arrays have two slots, and onKey wraps selectedIndex over itemNames.length,
        // so the panel works with rows 0 and 1.
        this.itemNames = new String[2];
        this.itemStates = new int[2];
        this.itemValues = new int[2];
        // Order matters: loadItems caches the row names and states first, then updateSelection
        // fills detailText, currentTitle and itemValues for row 0, which the first paint reads.
        this.loadItems();
        this.updateSelection();
    }

    //更新选中状态
    private void updateSelection() {
        // Only indices 0 and 1 with Inventory.quests[i][1] > 0 get text. Otherwise detailText is
        // blank, which hides the detail text and title in paint, and itemValues keep their old
        // numbers.
        if(Inventory.quests[this.selectedIndex][1] > 0 && (this.selectedIndex == 1 || this.selectedIndex == 0)) {
            this.detailText = this.questData.getText(this.selectedIndex, Inventory.quests[this.selectedIndex][0], this.questData.taskColumn);
            this.currentTitle = this.itemTable.getName(Inventory.quests[this.selectedIndex][this.descIndex]);
            this.itemValues[0] = Inventory.quests[this.selectedIndex][this.valueAIndex];
            this.itemValues[1] = Inventory.quests[this.selectedIndex][this.valueBIndex];
        } else {
            this.detailText = "";
        }
    }

    /**
     * Called only from the constructor, so names and colours keep the values Inventory.quests had
     * when the panel opened.
     */
    private void loadItems() {
        for(int idx = 0; idx < Inventory.quests.length; ++idx) {
            // Row 0 needs only Inventory.quests[0][1] > 0. Other rows also need
            // Inventory.quests[idx][0] > -1. A row that fails keeps a null name and state 0, but
            // its icon is still drawn.
            if(Inventory.quests[idx][1] > 0 && (idx == 0 || idx > 0 && Inventory.quests[idx][0] > -1)) {
                // Names come from the title column of QuestData, while updateSelection reads the
                // task column for the same row and quest id.
                this.itemNames[idx] = this.questData.getText(idx, Inventory.quests[idx][0], this.questData.titleColumn);
            }

            if(Inventory.quests[idx][1] > 0 && (idx == 0 || idx > 0 && Inventory.quests[idx][0] > -1)) {
                this.itemStates[idx] = Inventory.quests[idx][1];
            }
        }

    }

    public final void paint(Graphics g) {
        // The slide-in accelerates because slideSpeed starts at 0 and grows by 10 each frame. With
        // screenHeight 320 and targetY 100, currentY runs 320, 310, 290, 260, 220, 170, 110, 40,
        // then clamps to 100, sets slideDone and resets the speed to 5 for the slide-out.
        if(!this.slideDone) {
            this.currentY -= this.slideSpeed;
            this.slideSpeed += 10;
            if(this.currentY <= this.targetY) {
                this.slideSpeed = 5;
                this.currentY = this.targetY;
                this.slideDone = true;
            }
        }

        // confirmed can only be set once slideDone is true, so the slide-out starts at targetY and
        // moves 5, 15, 25 pixels per frame until it clamps at the screen height, where finished is
        // set for the caller to poll.
        if(this.confirmed) {
            this.currentY += this.slideSpeed;
            this.slideSpeed += 10;
            if(this.currentY >= GameConfig.screenHeight) {
                this.currentY = GameConfig.screenHeight;
                this.finished = true;
            }
        }

        // Two frames of equal height (screenHeight - targetY) move in opposite directions. The
        // lower frame's top is at currentY and the upper frame's bottom is at screenHeight -
        // currentY, so at currentY == screenHeight one sits just above the screen and the other
        // just below.
        GraphicsUtil.drawFrame(g, this.frameTop, 0, -this.targetY - this.currentY + GameConfig.screenHeight, GameConfig.screenWidth, -this.currentY + GameConfig.screenHeight, true);
        GraphicsUtil.drawFrame(g, this.frameTop, 0, this.currentY, GameConfig.screenWidth, this.currentY + (GameConfig.screenHeight - this.targetY), true);
        // Row y reduces to screenHeight - currentY + (idx + 1) * lineSpacing - 85, so the list
        // moves with the upper frame; names sit 3 px above their icons and the feather 2 px below
        // them.
        int lineSpacing = GraphicsUtil.lineHeight + 5;

        int drawColor;
        for(int idx = 0; idx < this.itemNames.length; ++idx) {
            // White by default; a stored state of 2 turns the row name green (0x00FF00).
            drawColor = 16777215;
            if(this.itemStates[idx] == 2) {
                drawColor = '\uff00';
            }

            if(idx == 0) {
                g.drawImage(this.charImages[0], 15, -45 + idx * lineSpacing - this.currentY + GameConfig.screenHeight - 40 + lineSpacing, 20);
            } else {
                g.drawImage(this.charImages[1], 15, -45 + idx * lineSpacing - this.currentY + GameConfig.screenHeight - 40 + lineSpacing, 20);
            }

            if(this.itemNames[idx] != null) {
                GraphicsUtil.drawOutlinedText(g, this.itemNames[idx], 35, -48 + idx * lineSpacing - this.currentY + GameConfig.screenHeight - 40 + lineSpacing, (byte)20, drawColor, 0);
            }
        }

        // The feather ends left of x 10 and shifts a further 0, 1 or 2 px left as arrowFrame
        // cycles once per paint, giving a three-frame jiggle.
        g.drawImage(this.featherImage, 10 - this.featherImage.getWidth() - this.arrowFrame, -45 + this.selectedIndex * lineSpacing - this.currentY + GameConfig.screenHeight - 38 + lineSpacing, 20);
        ++this.arrowFrame;
        if(this.arrowFrame > 2) {
            this.arrowFrame = 0;
        }

        int rowHeight = GraphicsUtil.lineHeight + 2;
        // The detail area is drawn only when the selected row's Inventory.quests[..][0] > -1.
        if(Inventory.quests[this.selectedIndex][0] > -1) {
            // The clip starts at currentY + 13. Its height also subtracts currentY, so its bottom
            // stays at screenHeight - 2 * rowHeight + 10 wherever the panel is in its slide.
            g.setClip(0, 23 + this.currentY - 10, GameConfig.screenWidth, GameConfig.screenHeight - (rowHeight << 1) - (18 + this.currentY) - 5 + 20);
            // Reference comparison against the "" literal that updateSelection stores for rows
            // without text.
            if(this.detailText != "") {
                g.setColor(16777215);
                TextWrap.drawWrappedText(g, this.detailText, GameConfig.screenWidth - 6 - 5, 6, 18 + this.currentY + this.scrollOffset, rowHeight);
            }

            // The text holds still while scrollTimer counts up to 31, then rises 2 px per frame.
            if(this.scrollTimer > 30) {
                this.scrollOffset -= 2;
                // 文字完全滚出顶部后从底部重新开始
                if(18 + this.scrollOffset + TextWrap.lineCount * rowHeight < 13 - rowHeight) {
                    this.scrollOffset = GameConfig.screenHeight - rowHeight * 3 - 18;
                }
            } else {
                ++this.scrollTimer;
            }

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if(this.detailText != "") {
                // Shows the selected row's title and its two Inventory values, e.g. "Title:3/5",
                // 80 px above currentY.
                GraphicsUtil.drawOutlinedText(g, this.currentTitle + ":" + this.itemValues[0] + "/" + this.itemValues[1], 6, this.currentY - 80, (byte)36, 16777215, 0);
            }
        }

    }

    public final void onKey(int keyCode) {
        // Keys do nothing until the slide-in ends. Codes 0, 9 and 17 return at once, 1/6 and 2/12
        // step the selection up or down with wrap-around, 18 starts the slide-out, and other codes
        // fall through unused. slideDone stays true, so navigation still works during the
        // slide-out.
        if(this.slideDone) {
            switch(keyCode) {
            case 0:
            case 9:
            case 17:
                return;
            case 1:
            case 6:
                --this.selectedIndex;
                if(this.selectedIndex < 0) {
                    this.selectedIndex = this.itemNames.length - 1;
                }

                this.updateSelection();
                break;
            case 2:
            case 12:
                ++this.selectedIndex;
                if(this.selectedIndex > this.itemNames.length - 1) {
                    this.selectedIndex = 0;
                }

                this.updateSelection();
                break;
            case 18:
                this.confirmed = true;
            }
        }

    }

    /**
     * paint draws frameTop, charImages and featherImage, so it must not be called after these are
     * released.
     */
    public final void clearImages() {
        this.questData = null;
        this.itemTable = null;
        this.charImages = null;
        this.frameTop = null;
        this.featherImage = null;
        System.gc();
    }
}
