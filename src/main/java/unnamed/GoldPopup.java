/*
 * Plain record for a money popup: active flag, amount, y, speed, timer.
 */
package unnamed;

// 金钱飘字
final class GoldPopup {
    boolean active;
    int value;
    int y;
    int speed;
    int timer;
}
