/*
 * Draws the title screen and runs its menu: until the first key press only a blinking hint is
 * shown, and after it the selected menu item is shown between the two halves of an arrow image.
 * Key presses set scroll flags and key releases clear them, while paint, called once per frame,
 * moves the selection as long as a flag is set, so scrolling needs paint to keep being called.
 * Confirming an item sets GameConfig.state, loads the saved game from the "sanguo" record store
 * into Inventory, or calls MainMIDlet to open the website and exit.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMIDlet;

public final class MainMenu {
    private Image background;
    private Image arrowImage;
    /**
     * Seven entries; paint wraps selectedIndex over them, and handleKeyPress gives each index 0 to
     * 6 its own action.
     */
    private String[] menuItems = { "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
            "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f" };
    private int selectedIndex;
    private boolean scrollUp;
    private boolean scrollDown;
    /**
     * Counts paint calls since the last selection step while a scroll key is held; both directions
     * share this counter.
     */
    private int scrollTimer;
    private int scrollDelay;
    /**
     * Static, so it outlives this instance: only the static initializer sets it to false, so a
     * MainMenu built later in the same run opens straight on the menu without the hint.
     */
    private static boolean initialized;
    /**
     * Frame counter for the hint blink, used only until initialized is set.
     */
    private int blinkTimer;
    private boolean drawn;
    private boolean showHint;

    public MainMenu() {
        this.scrollDelay = 10;
        this.showHint = true;
        arrowImage = GraphicsUtil.loadImage("/other/drawitem/jiantou.png");
        background = GraphicsUtil.loadImage("/GameBegin/fengmian.png");
        MidiPlayer.playMidi("/mid/2.mid", -1);
        MidiPlayer.resume();
    }

    /**
     * Each call draws one frame and also advances the selection, so the scroll speed is tied to
     * the paint rate. The background is drawn at the top-left corner (anchor 20 is Graphics.TOP |
     * Graphics.LEFT) before setClip, so it is drawn under whatever clip was already set.
     */
    public final void paint(Graphics graphics) {
        graphics.drawImage(background, 0, 0, 20);
        if (drawn) {
            showHint = true;
        }
        drawn = true;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (initialized) {
            final int centerX = GameConfig.screenWidth / 2;
            final int bottomY = GameConfig.screenHeight - 5;
            // Upper and lower halves of the arrow image, drawn above and below the selected item
            GraphicsUtil.drawClippedImage(graphics, arrowImage, centerX - arrowImage.getWidth() / 2, bottomY - 60, arrowImage.getWidth(), arrowImage
                    .getHeight() / 2, 0, 0, (byte) 20);
            GraphicsUtil.drawClippedImage(graphics, arrowImage, centerX - arrowImage.getWidth() / 2, bottomY - arrowImage.getHeight() / 2, arrowImage
                    .getWidth(), arrowImage.getHeight() / 2, 0, arrowImage.getHeight() / 2, (byte) 20);
            // Item 2 alone uses 16711680 instead of 0 as its first colour; the second colour,
            // 16777215, is the same for every item.
            if (selectedIndex == 2) {
                GraphicsUtil.drawOutlinedText(graphics, menuItems[selectedIndex], centerX, bottomY - 20, (byte) 33, 16711680, 16777215);
            }
            else {
                GraphicsUtil.drawOutlinedText(graphics, menuItems[selectedIndex], centerX, bottomY - 20, (byte) 33, 0, 16777215);
            }
            // The key handlers never leave both flags true, so at most one direction moves per
            // frame. A key press preloads scrollTimer with scrollDelay, so the first step comes on
            // the next paint. After that each step takes 11 paints with scrollDelay 10: ten to
            // count the timer from 0 to 10 and one to step.
            if (scrollDown) {
                if (scrollTimer >= scrollDelay) {
                    ++selectedIndex;
                    // Stepping down from index 6 gives 7, which is more than menuItems.length - 1,
                    // so the selection wraps to 0; stepping up from 0 wraps to 6 below.
                    if (selectedIndex > menuItems.length - 1) {
                        selectedIndex = 0;
                    }
                    scrollTimer = 0;
                }
                else {
                    ++scrollTimer;
                }
            }
            if (scrollUp) {
                if (scrollTimer >= scrollDelay) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = menuItems.length - 1;
                    }
                    scrollTimer = 0;
                }
                else {
                    ++scrollTimer;
                }
            }
        }
        else {
            // The check comes before the reset, so after the first pass it sees blinkTimer 1 to 21
            // in turn: values 16 to 19 hide the hint and the others show it, making the hint
            // vanish for 4 of every 21 frames.
            if (blinkTimer % 20 < 16 && showHint) {
                GraphicsUtil.drawOutlinedText(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameConfig.screenWidth / 2, GameConfig.screenHeight - 5, (byte) 33, 0, 16777215);
            }
            if (blinkTimer > 20) {
                blinkTimer = 0;
            }
            ++blinkTimer;
        }
    }

    /**
     * Drops both image references before System.gc() so the images can be collected. paint draws
     * background on every call, so painting this menu after release throws NullPointerException.
     */
    public final void release() {
        background = null;
        arrowImage = null;
        System.gc();
    }

    /**
     * Does nothing unless showHint is true. Keys 0, 9 and 17 run the action of the shown item,
     * keys 1 and 6 start scrolling up, keys 2 and 12 start scrolling down, and every other key is
     * ignored.
     */
    public final void handleKeyPress(final int keyCode) {
        if (showHint) {
            if (MainMenu.initialized) {
                switch (keyCode) {
                    case 0:
                    case 9:
                    case 17: {
                        switch (selectedIndex) {
                            case 0: {
                                Inventory.init();
                                GameConfig.state = 16;
                                break;
                            }
                            case 1: {
                                // recordExists needs a store named "sanguo" that holds at least
                                // one record; otherwise this item does nothing and the state stays
                                // as it was.
                                if (SaveStore.recordExists("sanguo")) {
                                    Inventory.init();
                                    // Record 1 is read here. If readRecord returns null because
                                    // that record cannot be read, constructing the
                                    // ByteArrayInputStream throws NullPointerException, and the
                                    // catch below handles it like any other read failure.
                                    try {
                                        // Every field is read as a big-endian int except the final
                                        // searchUsed, which is one byte. The number of values read
                                        // for each table comes from the current Inventory array
                                        // lengths, so resizing any of them shifts every later
                                        // field.
                                        final ByteArrayInputStream byteStream = new ByteArrayInputStream(SaveStore.readRecord("sanguo", 1));
                                        final DataInputStream dataInputStream = new DataInputStream(byteStream);
                                        // Read the saved state back in the order it was stored
                                        for (int i = 0; i < Inventory.getEquipment().length; ++i) {
                                            for (int j = 0; j < Inventory.getEquipment()[i].length; ++j) {
                                                Inventory.getEquipment()[i][j] = dataInputStream.readInt();
                                            }
                                        }
                                        for (int i = 0; i < Inventory.items.length; ++i) {
                                            for (int j = 0; j < Inventory.items[i].length; ++j) {
                                                Inventory.items[i][j] = dataInputStream.readInt();
                                            }
                                        }
                                        for (int i = 0; i < Inventory.equipped.length; ++i) {
                                            Inventory.equipped[i] = dataInputStream.readInt();
                                        }
                                        for (int i = 0; i < Inventory.vitals.length; ++i) {
                                            Inventory.vitals[i] = dataInputStream.readInt();
                                        }
                                        for (int i = 0; i < Inventory.skillFlags.length; ++i) {
                                            Inventory.skillFlags[i] = dataInputStream.readInt();
                                        }
                                        for (int i = 0; i < Inventory.quests.length; ++i) {
                                            for (int j = 0; j < Inventory.quests[i].length; ++j) {
                                                Inventory.quests[i][j] = dataInputStream.readInt();
                                            }
                                        }
                                        Inventory.money = dataInputStream.readInt();
                                        Inventory.level = dataInputStream.readInt();
                                        Inventory.experience = dataInputStream.readInt();
                                        for (int i = 0; i < Inventory.specialFlags.length; ++i) {
                                            Inventory.specialFlags[i] = dataInputStream.readInt();
                                        }
                                        for (int i = 0; i < Inventory.entries.length; ++i) {
                                            for (int j = 0; j < Inventory.entries[i].length; ++j) {
                                                Inventory.entries[i][j] = dataInputStream.readInt();
                                            }
                                        }
                                        for (int i = 0; i < Inventory.cityStates.length; ++i) {
                                            Inventory.cityStates[i] = dataInputStream.readInt();
                                        }
                                        Inventory.selectedCity = dataInputStream.readInt();
                                        Inventory.previousCity = dataInputStream.readInt();
                                        Inventory.skillPoints = dataInputStream.readInt();
                                        // readByte returns a signed value, so a stored byte above
                                        // 127 comes back negative.
                                        Inventory.searchUsed = dataInputStream.readByte();
                                        dataInputStream.close();
                                        byteStream.close();
                                    }
                                    catch (Exception ex) {
                                        // If a read fails, the fields already read keep their
                                        // loaded values and the rest keep what Inventory.init()
                                        // set. The state still changes to 23.
                                        ex.printStackTrace();
                                    }
                                    GameConfig.state = 23;
                                    break;
                                }
                                // Reached only when no save record exists.
                                break;
                            }
                            case 2: {
                                MainMIDlet.openWebsite();
                                MainMIDlet.exit();
                                break;
                            }
                            // Items 3 to 6 map in order to states 5 to 8.
                            case 3: {
                                GameConfig.state = 5;
                                break;
                            }
                            case 4: {
                                GameConfig.state = 6;
                                break;
                            }
                            case 5: {
                                GameConfig.state = 7;
                                break;
                            }
                            case 6: {
                                GameConfig.state = 8;
                                break;
                            }
                        }
                        break;
                    }
                    // Key pairs 1/6 and 2/12 each drive one direction, and pressing one direction
                    // clears the other, so switching direction needs no release in between.
                    case 1:
                    case 6: {
                        scrollUp = true;
                        scrollDown = false;
                        scrollTimer = scrollDelay;
                        return;
                    }
                    case 2:
                    case 12: {
                        scrollUp = false;
                        scrollDown = true;
                        scrollTimer = scrollDelay;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            else {
                // The first accepted key press only dismisses the hint; its key code is not acted
                // on, so choosing a menu item takes a second press.
                MainMenu.initialized = true;
            }
        }
    }

    /**
     * Either key of a pair stops its direction, whichever of the two keys started it; releasing a
     * key of the other pair leaves the running direction on. No check of initialized is needed,
     * because the flags are only ever set once it is true.
     */
    public final void handleKeyRelease(final int keyCode) {
        switch (keyCode) {
            case 1:
            case 6: {
                if (scrollUp) {
                    scrollUp = false;
                    break;
                }
                break;
            }
            case 2:
            case 12: {
                if (scrollDown) {
                    scrollDown = false;
                    break;
                }
                break;
            }
        }
    }

    static {
        MainMenu.initialized = false;
    }
}
