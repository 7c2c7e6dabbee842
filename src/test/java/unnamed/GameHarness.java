package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Starts main.MainMIDlet in MicroEmulator's headless host and hands the tests its GameView. The
 * host's own frame loop is stopped, so a test draws each frame and presses each key itself. After
 * the MIDlet has exited, the next view() starts it again, as a user would.
 */
final class GameHarness {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** What the host logged since the MIDlet last started: URLs it was asked to open, exits. */
    static final Vector log = new Vector();
    private static final LoggerAppender recorder = new LoggerAppender() {
        public void append(LoggingEvent event) {
            log.addElement(event.getMessage());
        }
    };
    private static GameView view;
    private static Image screen;

    /** Starts the MIDlet anew, as a fresh launch would. */
    static GameView restart() throws Exception {
        view = null;
        return view();
    }

    /** The running game's canvas; a MIDlet that has exited is started again. */
    static synchronized GameView view() throws Exception {
        if (view == null || exited()) {
            Thread.sleep(300);
            GameView old = view;
            view = null;
            Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
                    "--resizableDevice", "240", "320", "main.MainMIDlet" });
            for (int i = 0; i < 200 && view == null; i++) {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                Object current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
                if (midlet instanceof main.MainMIDlet && current instanceof GameView && current != old) {
                    view = (GameView) current;
                } else {
                    Thread.sleep(50);
                }
            }
            // The host sets up its logging as it starts, so the recorder joins after.
            Logger.removeAppender(recorder);
            Logger.addAppender(recorder);
            log.removeAllElements();
            Thread.sleep(300);
            GameConfig.running = false;
            Thread.sleep(300);
            // The old MIDlet's canvas was paused as it closed; a new start begins at the splash,
            // as in a fresh VM.
            GameConfig.state = 0;
            screen = Image.createImage(240, 320);
        }
        return view;
    }

    /** True once MainMIDlet.exit has run: it clears the MIDlet's instance. */
    static boolean exited() throws Exception {
        java.lang.reflect.Field instance = main.MainMIDlet.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance.get(null) == null;
    }

    /** Draws n frames into the test's screen image; keys and frames go to the view last started. */
    static void frames(int n) throws Exception {
        GameView v = view == null ? view() : view;
        Graphics g = screen.getGraphics();
        for (int i = 0; i < n; i++) {
            v.paint(g);
        }
    }

    /** Opens a fresh main menu with the prompt dismissed and entry `index` shown. */
    static void menuAt(int index) throws Exception {
        view();
        GameConfig.state = 9; // leaving state 1 drops the old menu
        frames(1);
        GameConfig.state = 1;
        frames(2);
        press('0'); // dismisses the prompt once; does nothing in the carousel
        for (int i = 0; i < index; i++) {
            hold(DOWN, 1);
        }
    }

    /** Holds a key down for n frames, then releases it. */
    static void hold(int keyCode, int n) throws Exception {
        view.keyPressed(keyCode);
        frames(n);
        view.keyReleased(keyCode);
    }

    /** Presses each key in turn, as press does. */
    static void keys(int... codes) throws Exception {
        for (int c : codes) press(c);
    }

    /** Reads a field of o, private ones too. */
    static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Presses and releases a key, then draws one frame. */
    static void press(int keyCode) throws Exception {
        view.keyPressed(keyCode);
        view.keyReleased(keyCode);
        frames(1);
    }
}
