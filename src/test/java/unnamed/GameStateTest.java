/*
 * Drives the running game through GameHarness and checks the state kept in Inventory's static
 * fields: a new game from the main menu, each panel of the in-game menu over the city map, a save
 * followed by a continue, and the bag, level, hp and energy limits called directly. Most tests
 * call view() and Inventory.init() first so that what earlier tests left behind does not leak in.
 * Panels are reached through gameMenu, which reloads the map, opens the menu with left soft and
 * steps through it; panel then opens the entry with fire and waits for it to slide in. Private
 * fields are read by reflection through get.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Game state: new game, the game menu's panels, save and continue. */
public class GameStateTest {

    /** Loads the city map afresh, opens the game menu over it, moves `steps` entries, returns the menu. */
    private static Object gameMenu(int steps) throws Exception {
        view();
        // One frame in state 9 makes the return to state 23 load a fresh map, as in CityMapTest's
        // map helper; the 20 frames after it let the map finish loading before the menu is opened.
        GameConfig.state = 9;
        frames(1);
        GameConfig.state = 23;
        frames(20);
        press(SOFT_LEFT);
        frames(10);
        // A negative count presses UP instead of DOWN, so gameMenu(-2) presses UP twice and lands
        // on 保存.
        for (int i = 0; i < Math.abs(steps); i++) {
            press(steps > 0 ? DOWN : UP);
        }
        return get(view(), "gameMenuScreen");
    }

    /** Opens panel `entry` of the game menu and returns it once it has slid in. */
    private static Object panel(int entry, String name) throws Exception {
        Object menu = gameMenu(entry);
        press(FIRE);
        frames(15);
        // The panel is read from the menu's own field, so it is only set once fire has opened it.
        return get(menu, name);
    }

    private static String snapshot() {
        // Every field the save must keep goes into one string, so two snapshots are equal only
        // when all the listed arrays and numbers match.
        return Arrays.deepToString(new Object[] { Inventory.items, Inventory.entries, Inventory.quests, Inventory.equipped,
                Inventory.getEquipment(), Inventory.cityStates, Inventory.skillFlags, Inventory.specialFlags, Inventory.vitals })
                + Inventory.money + "," + Inventory.level + "," + Inventory.experience + "," + Inventory.skillPoints + ","
                + Inventory.selectedCity + "," + Inventory.previousCity + "," + Inventory.searchUsed;
    }

    @Test
    public void newGameScrollsTheIntroIntoTheMap() throws Exception {
        menuAt(0);
        // Wrong money and level are set first, so the asserts below show that the new game resets
        // them to 1000 and 1.
        Inventory.money = 5;
        Inventory.level = 9;
        press(FIRE);
        assertEquals(16, GameConfig.state);
        assertEquals(1000, Inventory.money);
        assertEquals(1, Inventory.getLevel());
        assertEquals(Inventory.getMaxHp(), Inventory.getHp());
        assertEquals("[[0, 0, 0, 0, 0], [-1, 0, 0, 0, 0]]", Arrays.deepToString(Inventory.quests));
        assertEquals("[1, 0, 0, 0]", Arrays.toString(Inventory.cityStates));
        // Ten frames go by without a key and the intro stays in state 16; only left soft moves on
        // to the map.
        frames(10);
        assertEquals(16, GameConfig.state);
        press(SOFT_LEFT);
        assertEquals(23, GameConfig.state);
        frames(20);
        assertEquals(23, GameConfig.state);
    }

    @Test
    public void equipSwapsThePieceAndDiscardsAfterAsking() throws Exception {
        view();
        Inventory.init();
        // Piece 100 is worn and 101 and 102 are in the bag; after the swap 101 is worn, 100 goes
        // back to row 0 of entries and the first total rises from 8 to 10.
        Inventory.setEquipped(0, 100, 0);
        Inventory.addEquipment(101);
        Inventory.addEquipment(102);
        Object equip = panel(0, "equipMenu");
        int[] totals = (int[]) get(equip, "iconTotals");
        assertEquals(8, totals[0]);
        press(FIRE); // the fans owned
        press(FIRE); // 替换 丢弃
        press(FIRE); // 替换
        assertEquals(101, Inventory.getEquipment()[0][0]);
        assertEquals(100, Inventory.entries[0][0]);
        assertEquals(10, totals[0]);
        press(FIRE);
        press(DOWN); // 丢弃
        press(FIRE);
        // The first fire on 丢弃 only asks, so the count stays at 2 until 是 is chosen.
        assertEquals(2, Inventory.countWeapons()); // asked first
        press(FIRE); // 是
        assertEquals(1, Inventory.countWeapons());
        assertEquals(102, Inventory.entries[0][0]);
    }

    @Test
    public void itemsAreUsedSetOnAKeyAndDiscarded() throws Exception {
        view();
        Inventory.init();
        Inventory.addItem(1, 2);
        Inventory.addItem(3, 1);
        Inventory.addItem(2, 1);
        // HP is lowered by 200 so healing is not capped: each use of item 1 brings it 50 closer,
        // from max-200 to max-150 and then to max-100.
        Inventory.adjustHp(-200);
        Object bag = panel(1, "itemMenu");
        press(FIRE); // 使用 设置 丢弃
        press(FIRE);
        assertEquals(Inventory.getMaxHp() - 150, Inventory.getHp());
        assertEquals(1, Inventory.items[0][1]);
        // Using the last item 1 frees its row, and item 3 moves up into row 0.
        press(FIRE); // the last one removes the row
        assertEquals(Inventory.getMaxHp() - 100, Inventory.getHp());
        assertEquals(3, Inventory.items[0][0]);
        assertEquals(2, Inventory.getItemCount());
        press(DOWN); // 设置
        press(FIRE);
        press(DOWN); // # key
        press(FIRE);
        // The item chosen for the # key ends up in slot 5 of equipped.
        assertEquals(3, Inventory.equipped[5]);
        press(SOFT_RIGHT);
        press(DOWN); // 丢弃
        press(FIRE);
        keys(DOWN, FIRE); // 否
        assertEquals(2, Inventory.getItemCount());
        press(DOWN); // the list moves again
        assertEquals(1, ((Integer) get(bag, "selectedRow")).intValue());
        press(UP);
        keys(FIRE, FIRE); // 丢弃 again
        // LEFT gives no answer and leaves the item in place; '5' answers 是.
        press(LEFT); // no answer
        assertEquals(2, Inventory.getItemCount()); // asked first
        press('5'); // 是
        assertEquals(1, Inventory.getItemCount());
        assertEquals(2, Inventory.items[0][0]);
        keys(FIRE, FIRE, FIRE);
        assertEquals(0, Inventory.getItemCount());
        press(FIRE); // an empty bag offers nothing
        // Once the bag is empty, fire opens no action menu.
        assertFalse(((Boolean) get(bag, "actionMenuOpen")).booleanValue());
    }

    @Test
    public void statusShowsTheStatsWithTheWornBonuses() throws Exception {
        view();
        Inventory.init();
        Inventory.setEquipped(0, 104, 0);
        Object status = panel(2, "statusMenu");
        assertArrayEquals(Inventory.getBaseStats(), (int[]) get(status, "baseValues"));
        // The panel keeps its base values and the bonuses of the worn piece 104 in separate
        // arrays.
        assertEquals("[20, 15, 10, 7, 5]", Arrays.toString((int[]) get(status, "bonuses")));
        frames(2);
    }

    @Test
    public void questsShowTheMainAndSideRows() throws Exception {
        view();
        Inventory.init();
        Inventory.quests[0] = new int[] { 0, 1, 1000, 0, 1 };
        Inventory.quests[1] = new int[] { 0, 1, 1003, 4, 10 };
        Object quests = panel(3, "taskMenu");
        String[] names = (String[]) get(quests, "itemNames");
        assertEquals("\u7a81\u88ad\u65b0\u91ce", names[0]);
        assertEquals("\u8ba8\u4f10\u9ec4\u5dfe\u4f59\u515a", names[1]);
        press(DOWN);
        assertEquals("\u9ec4\u5dfe\u4f59\u515a", get(quests, "currentTitle"));
        // itemValues shows the last two numbers of the selected side row, 4 and 10.
        assertEquals("[4, 10]", Arrays.toString((int[]) get(quests, "itemValues")));
    }

    @Test
    public void settingsThenReturnClosesTheMenuAndQuitAsksThenLeaves() throws Exception {
        Object menu = gameMenu(4);
        press(FIRE);
        frames(15);
        MidiPlayer.volume = 50;
        hold(LEFT, 5);
        // Holding LEFT lowers the volume by one for each frame it is held: 50 minus 5 gives 45.
        assertEquals(45, MidiPlayer.volume);
        press(SOFT_RIGHT);
        frames(15);
        // Right soft closes the settings panel and clears the menu's field for it.
        assertNull(get(menu, "settingsMenu"));
        press(DOWN); // 返回
        press(FIRE);
        frames(10);
        assertNull(get(view(), "gameMenuScreen"));
        press(SOFT_LEFT);
        frames(10);
        press(UP); // 退出
        press(FIRE);
        // Fire on 退出 only asks, so the game stays in state 23; left soft then returns to the main
        // menu, state 1.
        assertEquals(23, GameConfig.state);
        press(SOFT_LEFT);
        assertEquals(1, GameConfig.state);
    }

    @Test
    public void saveThenContinueRestoresTheWholeState() throws Exception {
        view();
        try {
            // The store is deleted so that continuing has nothing to load; when no store exists
            // yet, the exception is ignored.
            RecordStore.deleteRecordStore("sanguo");
        } catch (Exception e) {
        }
        menuAt(1);
        press(FIRE); // no save yet
        // With no save, continue leaves the game in the main menu.
        assertEquals(1, GameConfig.state);

        Inventory.init();
        Inventory.money = 4321;
        Inventory.addExp(1700);
        Inventory.adjustHp(-33);
        Inventory.addItem(2, 4);
        Inventory.addEquipment(203);
        Inventory.setEquipped(1, 201, 2);
        Inventory.equipped[5] = 2;
        Inventory.quests[1] = new int[] { 2, 1, 1005, 3, 10 };
        Inventory.cityStates[1] = 1;
        Inventory.selectedCity = 1;
        Inventory.previousCity = 1;
        Inventory.skillPoints = 9;
        Inventory.specialFlags[2] = 1;
        Inventory.searchUsed = 1;
        // The snapshot is taken before saving; init clears everything later, so only the load can
        // bring these values back.
        String saved = snapshot();
        Object menu = gameMenu(-2);
        press(FIRE); // 保存
        // Saving finishes after the key press returns, so saveState is polled every 20 ms, up to
        // 100 times, until it reaches 2.
        for (int i = 0; i < 100 && ((Byte) get(menu, "saveState")).byteValue() != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, ((Byte) get(menu, "saveState")).byteValue()); // 保存完毕

        Inventory.init();
        menuAt(1);
        press(FIRE);
        assertEquals(23, GameConfig.state);
        assertEquals(saved, snapshot());
        frames(20);
    }

    @Test
    public void bagRowsStackFillUpAndStayPacked() throws Exception {
        view();
        Inventory.init();
        assertTrue(Inventory.addItem(1, 2));
        assertTrue(Inventory.addItem(600, 1));
        // Adding more of an item already in the bag stacks it in the same row: 2 + 3 gives 5.
        assertTrue(Inventory.addItem(1, 3));
        assertEquals(5, Inventory.getItemCount(1));
        Inventory.removeItem(1, 5);
        // Removing all 5 of item 1 frees its row, and item 600 moves up into row 0, so no gap is
        // left.
        assertEquals(600, Inventory.items[0][0]);
        // A new id is used on each pass so every item takes a row of its own, until every row is
        // used.
        for (int id = 601; Inventory.getItemCount() < Inventory.items.length; id++) {
            Inventory.addItem(id, 1);
        }
        assertFalse(Inventory.addItem(2, 1));
        // addEquipment returns false once the list is full, and the loop stops there.
        while (Inventory.addEquipment(100)) {
        }
        assertEquals(Inventory.entries.length, Inventory.countWeapons());
    }

    @Test
    public void levelHpAndEnergyKeepTheirLimits() throws Exception {
        view();
        Inventory.init();
        assertFalse(Inventory.addExp(499));
        // 499 + 1011 is 1510: the first 500 reach level 2, the next 1000 reach level 3 and the
        // remaining 10 stay as experience.
        assertTrue(Inventory.addExp(1 + 1000 + 10)); // two levels at once
        assertEquals(3, Inventory.getLevel());
        assertEquals(10, Inventory.experience);
        Inventory.adjustHp(-99999);
        assertEquals(0, Inventory.getHp());
        Inventory.adjustHp(99999);
        assertEquals(Inventory.getMaxHp(), Inventory.getHp());
        // The round limit caps energy, so adding 1000 stops at 680 and taking 2000 stops at 0.
        Inventory.setRoundLimit(680);
        Inventory.addEnergy(1000);
        assertEquals(680, Inventory.getEnergy());
        Inventory.addEnergy(-2000);
        assertEquals(0, Inventory.getEnergy());
    }
}
