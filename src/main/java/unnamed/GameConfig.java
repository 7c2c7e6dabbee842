package unnamed;

/**
 * The game's settings and screen state: the state GameView switches on, the screen size, the
 * frame delay and the key mapping every screen reads.
 */
public final class GameConfig {
    // 当前画面状态，0 为启动画面
    static byte state = 0;
    static int screenWidth = 240;
    static int screenHeight = 320;
    // 每帧毫秒数
    static long frameDelay = 50;
    // showNotify 置为 true 并启动帧循环
    static boolean running = false;
    // 玩家出场位置 {x, y}
    static int[] startParams = new int[2];

    /**
     * Maps a key code to the game's command: 0 fire, 1..4 up down left right, 5..13 the digits
     * 1..9, 14 the digit 0, 15 '#', 16 '*', 17 and 18 the left and right soft keys, -1 others.
     */
    static int mapKey(int keyCode) {
        switch (keyCode) {
            case -5: return 0;
            case -1: return 1;
            case -2: return 2;
            case -3: return 3;
            case -4: return 4;
            case '0': return 14;
            case '#': return 15;
            case '*': return 16;
            case -6: return 17;
            case -7: return 18;
        }
        if (keyCode >= '1' && keyCode <= '9') {
            return keyCode - '1' + 5;
        }
        return -1;
    }
}
