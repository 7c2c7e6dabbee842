package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The title shell: splash, sound question, logo, main menu and its entries, exit and pause. */
public class ShellTest {

    private static int[] pixels() {
        Image img = Image.createImage(240, 320);
        try {
            view().paint(img.getGraphics());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        int[] rgb = new int[240 * 320];
        img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** The host hands the URL on from a thread of its own. */
    private static boolean siteOpened() throws InterruptedException {
        for (int i = 0; i < 20 && GameHarness.log.toString().indexOf("portal.example") < 0; i++) {
            Thread.sleep(50);
        }
        return GameHarness.log.toString().indexOf("portal.example") >= 0;
    }

    @Test
    public void startAsksForSoundThenShowsLogoAndMenu() throws Exception {
        restart();
        frames(1);
        assertEquals(0, GameConfig.state);
        press(SOFT_LEFT); // the question is not shown yet
        assertEquals(0, GameConfig.state);
        Thread.sleep(2100);
        frames(1);
        press(SOFT_LEFT);
        assertEquals(44, GameConfig.state);
        assertEquals(20, MidiPlayer.volume);
        for (int i = 0; i < 200 && GameConfig.state == 44; i++) {
            frames(1);
            Thread.sleep(10);
        }
        assertEquals(1, GameConfig.state);
    }

    @Test
    public void menuTurnsWithUpAndDownAndChooses() throws Exception {
        view();
        menuAt(3);
        hold(UP, 1);
        hold(DOWN, 1);
        press(SOFT_LEFT);
        assertEquals("游戏设置 is the fourth entry", 5, GameConfig.state);
        menuAt(0);
        hold(UP, 1); // wraps to the last entry
        press(FIRE);
        assertEquals(8, GameConfig.state);
    }

    @Test
    public void settingsStepVolumeWhileHeldAndSlideBack() throws Exception {
        view();
        menuAt(3);
        press(FIRE);
        frames(1);
        MidiPlayer.volume = 98;
        hold(RIGHT, 5);
        assertEquals(100, MidiPlayer.volume);
        hold(LEFT, 3);
        assertEquals(97, MidiPlayer.volume);
        press(SOFT_RIGHT);
        frames(10);
        assertEquals(1, GameConfig.state);
    }

    @Test
    public void helpAndAboutShowTheirTextAndReturn() throws Exception {
        view();
        for (int entry = 4; entry <= 5; entry++) {
            menuAt(entry);
            press(FIRE);
            assertEquals(entry + 2, GameConfig.state);
            frames(1);
            int[] top = pixels();
            hold(DOWN, 3);
            // in this font both texts fit the screen, so neither scrolls
            assertArrayEquals(top, pixels());
            hold(UP, 3);
            assertArrayEquals(top, pixels());
            press(SOFT_RIGHT);
            assertEquals(1, GameConfig.state);
        }
    }

    /** Threads running GameView's frame loop. */
    private static int frameLoops() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(GameView.class.getName()) && e.getMethodName().equals("run")) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void pauseShowsAndAnyKeyResumes() throws Exception {
        view();
        menuAt(0);
        view().hideNotify();
        view().hideNotify(); // hidden again while paused
        frames(1);
        assertEquals(10, GameConfig.state);
        GameConfig.running = false;
        press('7');
        assertEquals(1, GameConfig.state);
        // shown, hidden and shown again within one frame: one loop runs
        view().showNotify();
        view().hideNotify();
        view().showNotify();
        Thread.sleep(300);
        assertEquals(1, frameLoops());
        GameConfig.running = false;
        Thread.sleep(300);
        press('7');
    }

    @Test
    public void exitAndMoreGamesOpenTheSiteAndExit() throws Exception {
        // 退出游戏: right soft exits without the site
        menuAt(6);
        press(FIRE);
        press(SOFT_RIGHT);
        assertTrue(exited());
        assertFalse(siteOpened());
        // 退出游戏: left soft opens the site, then exits
        menuAt(6);
        press(FIRE);
        press(SOFT_LEFT);
        assertTrue(siteOpened());
        assertTrue(exited());
        // 更多游戏 does the same from the menu
        menuAt(2);
        press(FIRE);
        assertTrue(siteOpened());
        assertTrue(exited());
    }
}
