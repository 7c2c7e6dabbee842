/*
 * Static drawing helpers shared by the screens: shadowed strings, resource image loading, clipped
 * sprites, a paged typewriter text box, symbols drawn from a strip image, a progress bar and a
 * tiled border. drawClippedImage, drawImageCharacters and drawFrame set their own clip and reset
 * it to the full screen before returning; drawTypewriterText leaves its box clip set. The
 * typewriter keeps its layout and progress in static fields: the first call lays the text out into
 * pages, later calls reveal more characters, and resetTypewriter has to run before a different
 * text can be laid out.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图形工具类 - 包含文本绘制、特效和实用函数
 */
public final class GraphicsUtil {
    // 字符尺寸常量
    /**
     * 中文字符宽度
     */
    static int wideCharWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('我');
    
    /**
     * 英文字符宽度
     */
    static int asciiCharWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('W');
    
    /**
     * 行高
     */
    static int lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
    
    static {
        // 颜色表（RGB格式，未使用）
        int[][] gradientColors = {
		{0xc6,0xe9,0xf9},
		{0x18,0x30,0x5a},//深蓝 
		{0x39,0x55,0xad},//蓝
		{0x18,0x30,0x5a},
		
        };
    }
    
    // 分页显示相关变量
    /**
     * 当前页码
     */
    static int currentPage = 0;
    
    /**
     * 总页数
     */
    static int pageCount = 0;
    
    /**
     * 每一页起始字符索引数组
     */
    private static int[] pageStarts = null;
    
    /**
     * 每一页结束字符索引数组
     */
    static int[] pageEnds = null;
    
    /**
     * 打字机效果当前字符索引
     */
    static int revealIndex = 0;
    
    /**
     * 打字机效果速度
     */
    private static int revealStep = 1;
    
    /**
     * 分页显示所用缓存字符数组
     */
    private static char[] textChars;
    
    /**
     * 数字及符号字符表
     */
    private static char[] symbolChars = {'0', '1', '2', '3', '4','5', '6', '7', '8', '9', '*', '/', '+'};
    
    /**
     * 帧图像
     */
    private static Image frameImage;

    /**
     * 绘制带阴影的文本
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, byte anchor, int textColor, int shadowColor) {
        // 先绘制阴影
        g.setColor(shadowColor);
        // The shadow goes one pixel right and down and is drawn first, so the text covers all of
        // it except the offset edge.
        g.drawString(text, x + 1, y + 1, anchor);
        
        // 再绘制文本
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }
    
    /**
     * 加载图像
     */
    public static Image loadImage(String path) {
        // Returns null when the resource cannot be read and only prints the path, so callers must
        // handle a null image.
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println(path + " is not found");
            return null;
        }
    }
    
    /**
     * 加载图像序列（编号从0开始）
     */
    public static Image[] loadImageSequence(int imageCount, int startNum, String prefix, String suffix) {
        Image[] images = new Image[imageCount];
        
        for (int i = 0; i < images.length; i++) {
            // Each name is prefix + index + suffix for indices 0 to imageCount - 1; for example,
            // prefix "p", suffix ".png" and count 2 give p0.png and p1.png. Any file that fails to
            // load leaves a null entry.
            images[i] = loadImage(prefix + i + suffix);
        }
        
        return images;
    }
    
    /**
     * 按裁剪区域绘制图像
     */
    public static final void drawClippedImage(Graphics g, Image image, int destX, int destY, int clipWidth, int clipHeight, int srcX, int srcY, byte transform) {
        // 设置裁剪区域
        g.setClip(destX, destY, clipWidth, clipHeight);
        
        // 绘制图像
        g.drawImage(image, destX - srcX, destY - srcY, Graphics.LEFT | Graphics.TOP);
        
        // 恢复裁剪区域
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    
    /**
     * 绘制“打字机”效果文本，自动换行、分页、动画
     */
    public static void drawTypewriterText(Graphics g, int startX, int startY, int maxWidth, int maxHeight, int textColor, int shadowColor, String text) {
        // A null or empty text draws nothing and leaves the paging state untouched.
        if (text == null || text.length() == 0) return;
        
        int currentX = startX;
        int currentY = startY;
        
        // 设置裁剪区域，防止绘制溢出
        g.setClip(startX - 1, startY - 1, maxWidth, maxHeight);
        
        // 计算分页信息（第一次调用时）
        if (pageEnds == null) {
        	// Layout runs only while pageEnds is null, that is, on the first call after
        	// resetTypewriter. Later calls reuse the stored textChars even if a different text is
        	// passed.
        	textChars = text.toCharArray();

        	pageCount = 1;
        
            // 第一遍：计算总页数
            for (int i = 0; i <= textChars.length - 1; i++) {
                // '$' is the line-break marker. It moves down one line and back to startX, takes
                // no width and is never drawn.
                if (textChars[i] == '$') {
                    currentY += lineHeight;
                    currentX = startX;
                } else {
                    // A character below the last line that fits adds no width; only the page check
                    // below reacts to it.
                    if (currentY <= startY + maxHeight - lineHeight) {
                        // 计算字符宽度
                        for (int j = 0; j < symbolChars.length; j++) {
                            // Digits and the characters * / + advance by asciiCharWidth. Every
                            // other character, including Latin letters and spaces, advances by
                            // wideCharWidth.
                            if (textChars[i] == symbolChars[j]) {
                                currentX += asciiCharWidth;
                                break;
                            }
                            if (j == symbolChars.length - 1) {
                                currentX += wideCharWidth;
                            }
                        }
                        
                        // 检查是否需要换行
                        if (currentX > maxWidth - startX - wideCharWidth && 
                            i + 1 <= textChars.length - 1 && 
                            textChars[i + 1] != '$') {
                            // Wraps after this character once the cursor passes maxWidth - startX
                            // - wideCharWidth, unless it is the last character or the next one is
                            // '$', which breaks the line anyway. For example, startX 10, maxWidth
                            // 120 and wide width 12 wrap once currentX exceeds 98.
                            currentX = startX;
                            currentY += lineHeight;
                        }
                    }
                }
                
                // 检查是否需要换页
                if (currentY > startY + maxHeight - lineHeight) {
                    // A page ends as soon as the cursor drops below startY + maxHeight -
                    // lineHeight. The character that caused this stays on the old page, and the
                    // next character starts the new page at startY.
                    currentX = startX;
                    currentY = startY;
                    pageCount++;
                }
            }
            
            // 创建页边界数组
            pageStarts = new int[pageCount];
            // Both arrays hold pageCount entries, and pageStarts[0] stays 0 from allocation.
            pageEnds = new int[pageCount];
            
            // 重置位置，第二遍：记录每页的起始和结束位置
            currentX = startX;
            currentY = startY;
            // pageIndex is 1-based: the bounds of page k go into index k - 1.
            int pageIndex = 1;
            
            for (int i = 0; i <= textChars.length - 1; i++) {
                if (textChars[i] == '$') {
                    currentY += lineHeight;
                    currentX = startX;
                } else {
                    if (currentY <= startY + maxHeight - lineHeight) {
                        // 计算字符宽度
                        for (int j = 0; j < symbolChars.length; j++) {
                            if (textChars[i] == symbolChars[j]) {
                                currentX += asciiCharWidth;
                                break;
                            }
                            if (j == symbolChars.length - 1) {
                                currentX += wideCharWidth;
                            }
                        }
                        
                        // 检查是否换行
                        if (currentX > maxWidth - startX - wideCharWidth && 
                            i + 1 <= textChars.length - 1 && 
                            textChars[i + 1] != '$') {
                            currentX = startX;
                            currentY += lineHeight;
                        }
                    }
                }
                
                // 检查是否换页
                if (currentY > startY + maxHeight - lineHeight) {
                    // The second pass repeats the first pass's layout exactly, so its breaks match
                    // the pages already counted; here the break index is recorded as the page end.
                    pageEnds[pageIndex - 1] = i;
                    currentX = startX;
                    currentY = startY;
                    
                    // Stops a start index being written past the last page when a break falls near
                    // the end of the text.
                    if (pageIndex <= pageStarts.length - 1) {
                        pageStarts[pageIndex] = i + 1;
                    }
                    
                    pageIndex++;
                    
                    // Caps pageIndex at pageCount, so the write for the final page stays in range.
                    if (pageIndex - 1 > pageEnds.length - 1) {
                        pageIndex = pageEnds.length;
                    }
                }
                
                // 最后一页的结束位置
                if (i == textChars.length - 1) {
                    // The last character closes whichever page is current, overwriting any end
                    // that a break on this same character recorded.
                    pageEnds[pageIndex - 1] = i;
                }
            }
            
            // 重置位置以开始绘制
            currentX = startX;
            // Rewinds the cursor so drawing starts at the top-left of the box.
            currentY = startY;
        }
        
        // 更新当前显示的字符范围
        revealIndex += revealStep;
        // Reveals revealStep (one) more character per call, capped at the current page's end.
        // Because each page starts right after the previous page's end, advancing currentPage
        // carries on without a reset: if page 0 ends at 40 and page 1 starts at 41, the next call
        // moves revealIndex to 41 and draws it.
        if (revealIndex > pageEnds[currentPage]) {
            revealIndex = pageEnds[currentPage];
        }
        
        // 绘制当前页的文本
        for (int i = pageStarts[currentPage]; i <= revealIndex; i++) {
            // Each call redraws the page from its start up to revealIndex with the same width and
            // wrap rules as the layout passes, so characters land inside the computed page bounds.
            if (textChars[i] == '$') {
                currentY += lineHeight;
                currentX = startX;
            } else {
                // Characters below the last fitting line are skipped rather than drawn outside the
                // box.
                if (currentY <= startY + maxHeight - lineHeight) {
                	// 绘制单个字符 - 需要将单个字符转换为字符串
                    drawOutlinedText(g, String.valueOf(textChars[i]), currentX, currentY, (byte) (Graphics.LEFT | Graphics.TOP), textColor, 0x000000);
                    
                    // 更新X位置
                    for (int j = 0; j < symbolChars.length; j++) {
                        if (textChars[i] == symbolChars[j]) {
                            currentX += asciiCharWidth;
                            break;
                        }
                        if (j == symbolChars.length - 1) {
                            currentX += wideCharWidth;
                        }
                    }
                    
                    // 检查是否换行
                    if (currentX > maxWidth - startX - wideCharWidth && 
                        i + 1 <= textChars.length - 1 && 
                        textChars[i + 1] != '$') {
                        currentX = startX;
                        currentY += lineHeight;
                    }
                }
            }
        }
    }
    
    /**
     * 重置打字机效果的分页状态
     */
    public static void resetTypewriter() {
        // Clearing pageEnds makes the next drawTypewriterText call lay its text out again;
        // pageCount and textChars are overwritten at that point.
        currentPage = 0;
        pageStarts = null;
        pageEnds = null;
        revealIndex = 0;
    }
    
    /**
     * 绘制字符图像（数字和运算符）
     */
    public static void drawImageCharacters(Graphics g, Image image, int startX, int startY, int segmentWidth, int segmentHeight, String text) {
        // 遍历字符串中的所有字符
        for (int i = 0; i < text.length(); i++) {
            // 查找字符在符号数组中的位置
            for (int j = 0; j < symbolChars.length; j++) {
                // The image is a strip of 7×11 cells in symbolChars order, starting with '0'.
                // Character i is drawn in slot i at startX + 7i by shifting the strip left by 7
                // times its table index under a 7 px clip; for example, '+' at index 12 shifts it
                // 84 px. A character not in the table leaves its slot blank.
                if (text.charAt(i) == symbolChars[j]) {
                    // 设置裁剪区域
                    g.setClip(startX + i * 7, startY, 7, 11);
                    // 绘制字符
                    g.drawImage(image, startX + i * 7 - j * 7, startY, Graphics.LEFT | Graphics.TOP);
                    break;
                }
            }
        }
        
        // 恢复裁剪区域
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    	
    /**
     * 左右两端显示文本
     */
    public static void drawLeftRightText(Graphics g, int x, int y, int width, String leftText, String rightText, int textColor, int shadowColor) {
        // 绘制左侧文本（左对齐）
        drawOutlinedText(g, leftText, 5, y, (byte) (Graphics.LEFT | Graphics.BOTTOM), textColor, 0x000000);
        
        // 绘制右侧文本（右对齐）
        drawOutlinedText(g, rightText, GameConfig.screenWidth - 5, y, (byte) (Graphics.RIGHT | Graphics.BOTTOM), textColor, 0x000000);
    }
    
    /**
     * 绘制水平进度条
     */
    public static final void drawProgressBar(Graphics g, int x, int y, int width, int height, int currentValue, int maxValue, int borderColor, int fillColor) {
        // 绘制边框
        g.setColor(borderColor);
        // The outline is fixed at 101×6 around a bar area 100 px wide, whatever width and height
        // are passed.
        g.drawRect(x - 1, y - 1, 101, 6);
        
        // 绘制填充
        g.setColor(fillColor);
        // The fill width comes from TrigTable.proportion with a scale of 100, which matches the
        // 100 px bar area.
        g.fillRect(x, y, TrigTable.proportion(currentValue, maxValue, 100), 5);
    }
    
    /**
     * 绘制边框
     */
    public static void drawFrame(Graphics g, Image borderImage, int left, int top, int right, int bottom, boolean fillInside) {
        // 加载边框图像
        if (borderImage != null) {
            // A passed image replaces the cached frameImage, and later calls passing null keep
            // using it. The default resource is loaded only if no image was ever cached.
            frameImage = borderImage;
        } else if (frameImage == null) {
            frameImage = loadImage("/other/Frame/frame1.png");
        }
        
        // 计算尺寸
        int width = right - left;
        int height = bottom - top;
        
        // 绘制内部填充
        g.setClip(left, top, width, height);
        if (fillInside) {
            // The fill goes in before the border pieces so that they are drawn over it.
            g.setColor(0x8794ad);
            g.fillRect(left, top, width, height);
        }
        
        // 绘制水平边框
        // 上边框
        for (int i = 1; i <= (right - left) / (frameImage.getWidth() / 3) - 1; i++) {
            // frameImage is treated as a 3×3 grid of cells, each a third of its width and height.
            // The top edge is tiled from the top-middle cell, starting one cell in from left, and
            // any tile that would pass right is clipped. For example, a 24 px image with left 0
            // and right 100 gives 8 px cells and tiles at x = 8 to 88.
            int tileWidth = 0;
            if (left + i * (frameImage.getWidth() / 3) + frameImage.getWidth() / 3 <= right) {
                tileWidth = frameImage.getWidth() / 3;
            } else {
                tileWidth = right - (left + i * (frameImage.getWidth() / 3));
            }
            
            g.setClip(left + i * (frameImage.getWidth() / 3), top, tileWidth, frameImage.getHeight() / 3);
            g.drawImage(frameImage, left + i * (frameImage.getWidth() / 3) - frameImage.getWidth() / 3, top, Graphics.LEFT | Graphics.TOP);
        }
        
        // 下边框
        for (int i = 1; i <= (right - left) / (frameImage.getWidth() / 3); i++) {
            // The bottom edge runs one tile further than the top, up to (right - left) / cell. The
            // image is drawn two cells higher, so the bottom-middle cell falls under the clip; in
            // the example above, the extra tile at x = 96 is clipped to 4 px.
            int tileWidth = 0;
            if (left + i * (frameImage.getWidth() / 3) + frameImage.getWidth() / 3 <= right) {
                tileWidth = frameImage.getWidth() / 3;
            } else {
                tileWidth = right - (left + i * (frameImage.getWidth() / 3));
            }
            
            g.setClip(left + i * (frameImage.getWidth() / 3), bottom - frameImage.getHeight() / 3, tileWidth, frameImage.getHeight() / 3);
            g.drawImage(frameImage, left + i * (frameImage.getWidth() / 3) - frameImage.getWidth() / 3, 
                        bottom - frameImage.getHeight() / 3 - 2 * frameImage.getHeight() / 3, Graphics.LEFT | Graphics.TOP);
        }
        
        // 绘制垂直边框
        // 左边框
        for (int i = 1; i <= (bottom - top) / (frameImage.getHeight() / 3); i++) {
            // The left and right edges tile the middle-left and middle-right cells downward in the
            // same way, and the last tile is clipped at bottom.
            int tileHeight = 0;
            if (top + i * (frameImage.getHeight() / 3) + frameImage.getHeight() / 3 <= bottom) {
                tileHeight = frameImage.getHeight() / 3;
            } else {
                tileHeight = bottom - (top + i * (frameImage.getHeight() / 3));
            }
            
            g.setClip(left, top + i * (frameImage.getHeight() / 3), frameImage.getWidth() / 3, tileHeight);
            g.drawImage(frameImage, left, top + i * (frameImage.getHeight() / 3) - frameImage.getHeight() / 3, Graphics.LEFT | Graphics.TOP);
        }
        
        // 右边框
        for (int i = 1; i <= (bottom - top) / (frameImage.getHeight() / 3); i++) {
            int tileHeight = 0;
            if (top + i * (frameImage.getHeight() / 3) + frameImage.getHeight() / 3 <= bottom) {
                tileHeight = frameImage.getHeight() / 3;
            } else {
                tileHeight = bottom - (top + i * (frameImage.getHeight() / 3));
            }
            
            g.setClip(right - frameImage.getWidth() / 3, top + i * (frameImage.getHeight() / 3), frameImage.getWidth() / 3, tileHeight);
            g.drawImage(frameImage, right - frameImage.getWidth() / 3 - 2 * frameImage.getWidth() / 3, 
                        top + i * (frameImage.getHeight() / 3) - frameImage.getHeight() / 3, Graphics.LEFT | Graphics.TOP);
        }
        
        // 绘制四个角
        // 左上角
        g.setClip(left, top, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
        // Corners are drawn last, each as a half-width, half-height quarter of the image, covering
        // the ends of the edge tiles.
        g.drawImage(frameImage, left, top, Graphics.LEFT | Graphics.TOP);
        
        // 右上角
        g.setClip(right - frameImage.getWidth() / 2, top, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
        g.drawImage(frameImage, right - frameImage.getWidth(), top, Graphics.LEFT | Graphics.TOP);
        
        // 左下角
        g.setClip(left, bottom - frameImage.getHeight() / 2, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
        g.drawImage(frameImage, left, bottom - frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        
        // 右下角
        g.setClip(right - frameImage.getWidth() / 2, bottom - frameImage.getHeight() / 2, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
        g.drawImage(frameImage, right - frameImage.getWidth(), bottom - frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        
        // 恢复裁剪区域
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    
    }
