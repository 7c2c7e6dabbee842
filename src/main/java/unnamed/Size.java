/*
 * Plain mutable pair of width and height, with no methods.
 */
package unnamed;

//表示宽度和高度的简单数据类
final class Size {
    int width;
    int height;
}
