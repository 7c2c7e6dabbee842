/*
 * Plain record for a combo number: active flag, position, count, offset.
 */
package unnamed;

// 连击数字
final class ComboText {
    boolean active;
    int x;
    int y;
    int count;
    int offset;
}
