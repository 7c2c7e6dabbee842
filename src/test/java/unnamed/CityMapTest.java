package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** The city map (state 23): cursor, plan, move, search, quests, trade, forge, attack and help. */
public class CityMapTest {

    /** Every roll of TrigTable returns the same value. */
    static class FixedRandom extends Random {
        int value;
        public int nextInt() { return value; }
    }

    private static Random saved;

    private static Field randomField() throws Exception {
        Field f = TrigTable.class.getDeclaredField("random");
        f.setAccessible(true);
        return f;
    }

    private static void rig(int value) throws Exception {
        if (saved == null) saved = (Random) randomField().get(null);
        FixedRandom r = new FixedRandom();
        r.value = value;
        randomField().set(null, r);
    }

    @After
    public void unrig() throws Exception {
        if (saved != null) randomField().set(null, saved);
        saved = null;
    }

    /** A new game on a freshly loaded map, the cursor on `city`. */
    private static void map(int city) throws Exception {
        view();
        Inventory.init();
        GameConfig.state = 2; // leaving state 23 drops the old map
        frames(1);
        GameConfig.state = 23;
        frames(20);
        for (int i = 0; i < city; i++) press(UP);
    }

    /** Opens the city menu, moves down to `entry` and picks it. */
    private static void pick(int entry) throws Exception {
        press(FIRE);
        for (int i = 0; i < entry; i++) press(DOWN);
        press(FIRE);
    }

    private static Object scene() throws Exception {
        return get(view(), "cityMapScreen");
    }

    /** Presses fire without drawing until the search message is closed. */
    private static void closeSearch() throws Exception {
        while (((Boolean) get(scene(), "showSearch")).booleanValue()) {
            view().keyPressed(FIRE);
            view().keyReleased(FIRE);
        }
    }

    private static void fillBag() {
        for (int i = 0; i < Inventory.items.length; i++) Inventory.items[i] = new int[] {3, 1};
    }

    private static int[] shot() throws Exception {
        Image img = Image.createImage(240, 320);
        view().paint(img.getGraphics());
        int[] px = new int[240 * 320];
        img.getRGB(px, 0, 240, 0, 0, 240, 320);
        return px;
    }

    @Test
    public void cursorMovesForwardOnlyFromHeldCitiesAndMenuTakesTheKeys() throws Exception {
        map(0);
        press(UP);
        assertEquals(1, Inventory.selectedCity);
        keys(UP, DOWN, '5', UP); // 新野 is the enemy's; up then chooses in the menu
        assertEquals(0, Inventory.selectedCity);
        keys(SOFT_RIGHT, UP);
        assertEquals(1, Inventory.selectedCity);
    }

    @Test
    public void planColoursTheGovernorByLoyaltyAgainstLevel() throws Exception {
        map(1);
        pick(0);
        int[] near = shot();
        Inventory.level = 8; // 乐进's 3 within 5 levels either way
        assertArrayEquals(near, shot());
        Inventory.level = 10; // within 10
        int[] mid = shot();
        assertFalse(Arrays.equals(near, mid));
        Inventory.level = 30;
        assertFalse(Arrays.equals(mid, shot()));
    }

    @Test
    public void moveTakesThePartyToATakenCity() throws Exception {
        map(0);
        Inventory.cityStates[1] = 2;
        press(UP);
        pick(0);
        assertArrayEquals(new int[] {2, 1, 0, 0}, Inventory.cityStates);
        assertEquals(1, Inventory.previousCity);
    }

    @Test
    public void searchPaysOnceUntilABattleIsWon() throws Exception {
        rig(1); // gold 1 + 1, item row 1: 玉面白龙
        map(0);
        int money = Inventory.getMoney();
        pick(1);
        closeSearch();
        assertEquals(money + 2, Inventory.getMoney());
        assertEquals(1, Inventory.countWeapons());
        press(FIRE);
        closeSearch();
        assertEquals(money + 2, Inventory.getMoney());
    }

    @Test
    public void searchDropsAFindWithoutRoomAndFindsTheSideQuestsBandits() throws Exception {
        rig(17); // item row 17: 生铁
        map(0);
        fillBag();
        pick(1);
        assertTrue(((String) get(scene(), "searchItemText")).endsWith("物品已满,丢弃"));
        closeSearch();
        Inventory.quests[1] = new int[] {1, 1, 1004, 0, 10};
        press(FIRE);
        closeSearch();
        assertEquals(27, GameConfig.state);
        assertEquals(5, GameView.defaultMode);
    }

    @Test
    public void questsAreAcceptedPaidAndTheNextOffered() throws Exception {
        map(0);
        pick(2);
        keys(FIRE, FIRE); // main quest, accept
        assertArrayEquals(new int[] {0, 1, 1000, 0, 1}, Inventory.quests[0]);
        Inventory.quests[0][1] = 2;
        int money = Inventory.getMoney();
        press(FIRE); // paid
        assertEquals(money + 1000, Inventory.getMoney());
        assertTrue(Inventory.experience > 0 || Inventory.level > 1);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0}, Inventory.quests[0]);
        rig(3);
        keys(SOFT_RIGHT, DOWN, FIRE); // side quest
        view().keyPressed(FIRE); // 突袭 starts its battle
        assertEquals(27, GameConfig.state);
        assertEquals(7, GameView.defaultMode);
        assertArrayEquals(new int[] {3, 1, 1006, 0, 15}, Inventory.quests[1]);
    }

    @Test
    public void everySideQuestIsOfferedAndDecliningLeavesTheRowFree() throws Exception {
        view();
        Inventory.init();
        for (int q = 0; q < 4; q++) {
            rig(q);
            RecruitDialog d = new RecruitDialog(1);
            assertEquals(q, ((Integer) get(d, "questId")).intValue());
            d.handleKeyPress(18);
            assertTrue(d.closed);
            assertEquals(-1, Inventory.quests[1][0]);
        }
    }

    @Test
    public void tradeBuysAndSells() throws Exception {
        map(0);
        Inventory.money = 600;
        Inventory.addItem(1, 3);
        Inventory.addItem(2, 1);
        pick(3);
        press(DOWN); // released while it slides in
        frames(10);
        keys(FIRE, FIRE); // 买 玉面白龙 for 500
        assertEquals(100, Inventory.getMoney());
        assertEquals(1, Inventory.countWeapons());
        keys(FIRE, FIRE);
        assertEquals("金钱不够", get(get(scene(), "tradeDialog"), "message"));
        keys(FIRE, SOFT_RIGHT, DOWN, FIRE, FIRE); // 卖 烤串
        assertEquals(3, Inventory.getItemCount(1));
        press(DOWN); // the question stays on 烤串
        press(FIRE); // confirmed
        assertEquals(105, Inventory.getMoney());
        assertEquals(2, Inventory.getItemCount(1));
        assertEquals(1, Inventory.getItemCount(2));
    }

    @Test
    public void tradeSaysWhenTheBagIsFullAndPutsGoodsInTheBag() throws Exception {
        map(0);
        Inventory.money = 100000;
        pick(3);
        frames(10);
        keys(FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE); // 烤串
        assertEquals(1, Inventory.getItemCount(1));
        press(FIRE);
        fillBag();
        keys(DOWN, FIRE); // 馒头
        assertEquals("物品已满", get(get(scene(), "tradeDialog"), "message"));
        assertEquals(0, Inventory.getItemCount(2));
    }

    /** Picks the weapon and material one (生铁), forges and takes the result. */
    private static void forge() throws Exception {
        keys(FIRE, FIRE, DOWN, FIRE, FIRE, DOWN, DOWN, FIRE);
        frames(52);
        press(FIRE);
    }

    @Test
    public void forgeRaisesTheWeaponOrDestroysItAndUsesTheMaterial() throws Exception {
        rig(100); // a roll of 0..100 would give 100 here
        map(0);
        Inventory.addEquipment(100);
        Inventory.addItem(600, 2);
        pick(4);
        frames(10);
        forge(); // 100% never fails
        assertEquals(1, Inventory.entries[0][1]);
        assertEquals(1, Inventory.getItemCount(600));
        press(SOFT_RIGHT);
        frames(10);
        press(FIRE); // the menu is still on 锻造
        frames(10);
        rig(95);
        forge(); // 90% at level 1, rolled 95
        assertEquals(0, Inventory.countWeapons());
        assertEquals(0, Inventory.getItemCount(600));
        press(FIRE); // on 开始铸造 with no weapon: 材料错误
        assertEquals(2, ((Integer) get(get(scene(), "forgeView"), "resultCode")).intValue());
        // a list opens at its top, whatever the last one scrolled to
        press(FIRE);
        for (int i = 0; i < 12; i++) Inventory.addEquipment(100);
        Inventory.addItem(600, 1);
        keys(DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, SOFT_RIGHT);
        keys(DOWN, FIRE, FIRE); // material one: 生铁
        assertEquals(new ItemTable().getName(600), ((String[]) get(get(scene(), "forgeView"), "materialNames"))[1]);
    }

    @Test
    public void attackNeedsTheCitysMainQuestActive() throws Exception {
        map(1);
        pick(1);
        press(FIRE); // quest 0 only offered: the message sends to the quests
        assertEquals(23, GameConfig.state);
        Inventory.quests[0][1] = 1;
        keys(SOFT_RIGHT, FIRE); // the menu is still on 攻打
        view().keyPressed(FIRE);
        assertEquals(27, GameConfig.state);
        assertEquals(1, GameView.defaultMode);
    }

    @Test
    public void helpCoversTheMapUntilRightSoft() throws Exception {
        map(0);
        keys('#', UP); // scrolls the help, not the map
        assertEquals(0, Inventory.selectedCity);
        keys(SOFT_RIGHT, UP);
        assertEquals(1, Inventory.selectedCity);
    }
}
