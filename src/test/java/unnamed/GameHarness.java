package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts main.MainMIDlet once in MicroEmulator's headless host and hands the tests its GameView.
 * The host's own frame loop is stopped, so a test draws each frame and presses each key itself.
 */
final class GameHarness {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static GameView view;
    private static Image screen;

    static synchronized GameView view() throws Exception {
        if (view == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
                    "--resizableDevice", "240", "320", "main.MainMIDlet" });
            for (int i = 0; i < 200 && view == null; i++) {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameView) {
                    view = (GameView) Display.getDisplay(midlet).getCurrent();
                } else {
                    Thread.sleep(50);
                }
            }
            GameConfig.running = false;
            screen = Image.createImage(240, 320);
            Thread.sleep(300);
        }
        return view;
    }

    /** Draws n frames into the test's screen image. */
    static void frames(int n) throws Exception {
        GameView v = view();
        Graphics g = screen.getGraphics();
        for (int i = 0; i < n; i++) {
            v.paint(g);
        }
    }

    /** Presses and releases a key, then draws one frame. */
    static void press(int keyCode) throws Exception {
        GameView v = view();
        v.keyPressed(keyCode);
        v.keyReleased(keyCode);
        frames(1);
    }
}
