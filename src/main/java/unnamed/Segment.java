/*
 * Plain record for a damage number, three per Enemy: flags, value, direction, position, speed.
 */
package unnamed;

// 伤害数字
final class Segment {
    boolean active;
    boolean overflow;
    int value;
    int direction;
    int x;
    int y;
    int speed;
    int timer;
}
