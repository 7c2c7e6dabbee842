/*
 * Shows one of two fixed texts, chosen at construction, as a full-screen page that scrolls
 * vertically, with a back label and scroll arrows. The key handlers only set or clear direction
 * flags and the finished flag. paint does the scrolling itself, moving scrollY 8 pixels per call
 * while a flag stays set, so scroll speed follows the paint rate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen {
    /**
     * Upward text shift in pixels; paint keeps it at 0 or more and, while scrolling down, caps it
     * so the text bottom stops at the screen bottom.
     */
    private int scrollY;
    private String aboutText, storyText, currentText;
    private boolean scrollingUp, scrollingDown;
    private Image arrowImage;
    public boolean finished;
    private int mode;

    public HelpScreen(boolean isStory, int mode) {
        aboutText = "游戏关于\n示例发行商\n中国地区独家发行\n客服电话\n4000000000 \n客服邮箱\nsupport@publisher.example\n开发商:\n示例工作室";
        storyText = "游戏背景\n呜呼公瑾,不幸夭亡!修短故天,人岂不伤?\n话说周瑜夭亡后,看到孔明先生的悼词,小乔怒从中来,她认为此人实乃无耻卑鄙小人,誓要为夫君雪恨,取孔明项上人头……\n游戏操作\n非战斗中\n方向键上下左右：控制光标移动\n左软键/中键：确认/购买/选择\n右软键：返回\n战斗中\n上/2：向上移动/进入下一张地图\n下/8：向下移动/进入下一张地图\n左/4：向后移动\n右/6：向右移动\n键5：普通攻击\n键#：使用道具\n左软键：调出菜单";
        if (isStory) {
            currentText = storyText;
        } else {
            currentText = aboutText;
        }
        this.mode = mode;

        arrowImage = GraphicsUtil
                .loadImage("/other/drawitem/jiantou.png");
        GraphicsUtil.loadImage("/other/Frame/frame1.png");
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16777215);
        g.drawString("返回", GameConfig.screenWidth - 6, GameConfig.screenHeight
                - 3, Graphics.RIGHT | Graphics.BOTTOM);
        // Text is clipped to the band from y 6 to 34 pixels above the bottom, leaving the bottom
        // strip for the back label and arrows.
        g.setClip(0, 6, GameConfig.screenWidth, GameConfig.screenHeight - 40);
        g.setColor(16777215);
        TextWrap.drawWrappedText(g, currentText, GameConfig.screenWidth - 6,
                5, 10 - scrollY, GraphicsUtil.lineHeight);
        // Content height is estimated as 10 + (TextWrap.lineCount + 3) * lineHeight, read right
        // after the draw above. The down arrow shows only while that height exceeds the screen and
        // the scrolled text bottom is still below it; the clip reveals the lower half of the arrow
        // image, just right of centre.
        if (10 + (TextWrap.lineCount + 3) * GraphicsUtil.lineHeight > GameConfig.screenHeight
                && 10 - scrollY + (TextWrap.lineCount + 3)
                        * GraphicsUtil.lineHeight > GameConfig.screenHeight) {
            g.setClip(GameConfig.screenWidth / 2, GameConfig.screenHeight - 5
                    - arrowImage.getHeight() / 2, arrowImage
                    .getWidth(), arrowImage.getHeight() / 2);
            g.drawImage(arrowImage, GameConfig.screenWidth / 2, GameConfig.screenHeight
                    - 5, Graphics.BOTTOM | Graphics.LEFT);
        }
        // The up arrow sits in the same band, left of centre. Its image is placed half a height
        // lower, so the same clip shows the image's upper half.
        if (10 + (TextWrap.lineCount + 3) * GraphicsUtil.lineHeight > GameConfig.screenHeight
                && scrollY > 0) {
            g.setClip(GameConfig.screenWidth / 2 - arrowImage.getWidth(),
                    GameConfig.screenHeight - 5 - arrowImage.getHeight() / 2,
                    arrowImage.getWidth(), arrowImage.getHeight() / 2);
            g.drawImage(arrowImage, GameConfig.screenWidth / 2
                    - arrowImage.getWidth(), GameConfig.screenHeight
                    - 5 + arrowImage.getHeight() / 2,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
        // Scrolls 8 px per frame while the key is held; text that fits the screen stays put.
        if (scrollingDown) {
            if ((TextWrap.lineCount + 3)
                    * GraphicsUtil.lineHeight
                    + 10 > GameConfig.screenHeight) {
                scrollY = scrollY + 8;
                // The clamp sets scrollY to C + 30 - screenHeight, where C = (lineCount + 3) *
                // lineHeight, so the text bottom plus 20 lands on the screen bottom. For example,
                // lineHeight 16, 20 lines and a 320-pixel screen give C = 368, so scrolling stops
                // at 78.
                if (10 - scrollY
                        + (TextWrap.lineCount + 3)
                        * GraphicsUtil.lineHeight + 20 < GameConfig.screenHeight) {
                    scrollY = 10 - (GameConfig.screenHeight - (TextWrap.lineCount + 3)
                                    * GraphicsUtil.lineHeight - 20);
                }
            }
        } else if (scrollingUp) {
            scrollY = scrollY - 8;
        }
        if (scrollY < 0)
            scrollY = 0;
    }

    /**
     * paint reads arrowImage whenever the text overflows, so call this only once the screen is no
     * longer painted.
     */
    public final void releaseImages() {
        arrowImage = null;
        System.gc();
    }

    /**
     * Each direction press clears the opposite flag, so at most one direction is active. Key 18
     * sets finished, and only in mode 0 also sets GameConfig.state.
     */
    public final void handleKey(int key) {
        switch (key) {
            case 1:
            case 6:
                scrollingUp = true;
                scrollingDown = false;
                break;
            case 2:
            case 12:
                scrollingUp = false;
                scrollingDown = true;
                break;
            case 18:
                finished = true;
                if(mode==0){
                    GameConfig.state = 1;
                }
                break;
        }
    }

    /**
     * A flag is cleared only by releasing its own direction's keys, so releasing up after pressing
     * down keeps the page scrolling down.
     */
    public final void handleKeyReleased(int key) {
        switch (key) {
            case 1:
            case 6:
                if (scrollingUp) {
                    scrollingUp = false;
                }
                break;
            case 2:
            case 12:
                if (scrollingDown) {
                    scrollingDown = false;
                }
                break;
        }
    }
}
