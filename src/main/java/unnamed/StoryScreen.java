/*
 * Plays the closing story. Each renderStory call scrolls the story text up 4 px inside the upper
 * part of a black screen; once the text has scrolled past, it shows a fixed closing message, waits
 * a set number of frames and then blinks a prompt. All timing is counted in renderStory calls, one
 * per frame. exitIfFinished returns to state 1 only after the wait has ended.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 故事通关屏幕类
 * 显示游戏剧情通关动画和最终的结尾界面
 */
public final class StoryScreen {
	// 剧情文本内容
    private String storyText = "    赵子龙为了让孔明撤退，被小乔打成重伤。" +
            "孔明虽已逃至蜀国腹地，可小乔并不打算善罢甘休。为了复仇她决定不去依靠东吴的力量，独自潜入蜀国。" +
            "小乔回到大营，将军正在举办庆功大会犒劳三军。清晨，她乘所有兵勇酣睡之际，得走向密林深处，她到底能否完成大业。";
    
    // 当前滚动偏移量
    private int scrollOffset;                // 文本垂直滚动偏移
    private int fadeAlpha = 0;               // 过场计数值(上限255), 达到后开始停留计数
    private boolean finished = false;        // 故事是否播放完毕
    private int blinkTimer;                  // 按键提示闪烁计时器
    private int pauseCount = 0;              // 剧情结束后的停留计数       
    //构造函数
    public StoryScreen() {
        pauseCount = 0;                     // 初始化停留时长
     }
    //渲染剧情动画
    public final void renderStory(Graphics g) {
        // startY is where the first line sits before any scrolling: half the screen plus one line.
        // Scrolling ends once the whole text and one more line have moved above the top. For
        // example, screenHeight 208, lineHeight 13 and a lineCount of 10 give startY 117, and the
        // closing starts once scrollOffset reaches 117 + 143 = 260, which takes 65 frames.
        int startY;
        // 设置全屏裁剪区域
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        
        // 绘制黑色背景
        g.setColor(0x000000);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        
        // 设白色文本
        g.setColor(0xFFFFFF);
        
        // 计算滚动位置
        startY = GameConfig.screenHeight / 2 + GraphicsUtil.lineHeight;
        
        // 检查文本是否已完全滚动完毕
        if (startY - scrollOffset <= -(TextWrap.lineCount + 1) * GraphicsUtil.lineHeight) {
            // 剧情结束,渲染过场画面
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0xFFFFFF);
            
            // 显示结幕文本
            TextWrap.drawWrappedText(g, "敬请期待：\n恋姬无双\n三国小乔传2 ", GameConfig.screenWidth, 0, GameConfig.screenHeight / 2, GraphicsUtil.lineHeight);
            
            // 处理完成
            if (finished) {
                // 显示按任意键返回
                if (blinkTimer % 20 < 16) {
                    // The prompt is visible while blinkTimer % 20 is below 16. The timer runs from
                    // 0 to 20 and then wraps, so the prompt shows on 17 of every 21 frames.
                    g.drawString("按任意键返回", GameConfig.screenWidth / 2, GameConfig.screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
                }
                blinkTimer++;  // 递增闪烁计时器
                if (blinkTimer > 20) {
                    blinkTimer = 0;  // 重置计时器
                }
            }
            
            // 过场画面停留
            fadeAlpha += 250;
            // With a step of 250, the 255 cap is reached on the second closing frame. pauseCount
            // then rises once per frame, and the 12th closing frame sets finished, so the prompt
            // first appears on the 13th.
            if (fadeAlpha >= 255) {
                fadeAlpha = 255;  // 确保不超过上限
                if (pauseCount >= 10) {
                    pauseCount = 10;  // 设置最大停留时间
                    finished = true;  // 标记故事播放完毕
                    return;
                }
                pauseCount++;  // 递增停留计数器
            }
        } else {
            // 绘制滚动文本
            g.setClip(0, 5, GameConfig.screenWidth, GameConfig.screenHeight / 2 + GraphicsUtil.lineHeight);
            // The clip is a band starting at y 5 and as tall as half the screen plus one line.
            // Lines enter at the band's lower edge and disappear at its top.
            TextWrap.drawWrappedText(g, storyText, GameConfig.screenWidth - 5, 5, startY - scrollOffset, GraphicsUtil.lineHeight);
            scrollOffset += 4;  // 向上滚动文本
        }
    }
    //切换游戏状态
    public final void exitIfFinished() {
        // Called on any key press, which does nothing until the closing wait has set finished.
        if (finished) {
        	GameConfig.state = 1;  // 切换回主菜单状态
        }
    }
}
