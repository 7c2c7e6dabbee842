/*
 * Drives the battle screen (state 27) end to end through GameHarness. Each test resets the game
 * with newGame, starts a stage with enter and lets the player arrive with walkIn, then steps
 * frames and keys while reading and writing the battle screen's private fields by reflection.
 * inFront, clearWave and walkToWave place enemies and move between waves. The tests change static
 * state (Inventory, GameConfig, GameView.defaultMode, MidiPlayer.volume), so every test starts
 * with newGame and enter.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The battle (state 27) as GameView builds it: walk-in, fight, enemies, waves, results, menu. */
public class BattleTest {

    /**
     * The name "battleScreen" is read from the GameView that view() returns, and any other name is
     * read from that battle screen, found by recursing once; getDeclaredField only finds fields
     * declared on that object's own class.
     */
    private static Object field(String name) throws Exception {
        Object o = name.equals("battleScreen") ? view() : field("battleScreen");
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * setInt throws for a field that is not an int, so this suits only counters such as waveIndex
     * and timeLeft.
     */
    private static void setField(String name, int value) throws Exception {
        Field f = BattleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(field("battleScreen"), value);
    }

    private static int intField(String name) throws Exception {
        return ((Integer) field(name)).intValue();
    }

    private static boolean flag(String name) throws Exception {
        return ((Boolean) field(name)).booleanValue();
    }

    private static PlayerSprite player() throws Exception {
        return (PlayerSprite) field("player");
    }

    private static Enemy[] enemies() throws Exception {
        return (Enemy[]) field("enemies");
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Draws up to max frames, each after pressing key (0: none), until the check holds. */
    private static void until(int max, int key, Check check) throws Exception {
        // The check runs before each frame, so a check that already holds costs no frames; until
        // does not fail when max runs out, which is why callers assert afterwards.
        for (int i = 0; i < max && !check.holds(); i++) {
            if (key != 0) {
                hold(key, 1);
            } else {
                frames(1);
            }
        }
    }

    /** A new game's state, after the MIDlet (whose GameView starts one) is up. */
    private static void newGame() throws Exception {
        // view() comes first so that the GameView exists before init resets the bag, quests,
        // cities, money (1000) and level (1) that an earlier test left behind.
        view();
        Inventory.init();
    }

    /** Attacks a city as the map does: stage in GameView.defaultMode, state 27. */
    private static void enter(int stage) throws Exception {
        view();
        GameConfig.state = 9; // leaving state 27 drops the old battle
        frames(1);
        // The stage has to be in defaultMode before state 27 is set, because the next frame builds
        // the battle from it.
        GameView.defaultMode = stage;
        GameConfig.state = 27;
        frames(1);
    }

    /** Waits for the wave to load and the player to walk in, paging any taunt away. */
    private static PlayerSprite walkIn() throws Exception {
        // The taunt starts once the wave is loaded and the player is talking. The first '5' shows
        // the whole page and the second ends the talk.
        until(200, 0, () -> flag("loaded") && player().talking);
        hold('5', 1);
        hold('5', 1);
        until(50, 0, () -> player().stopped);
        assertTrue(player().stopped);
        return player();
    }

    /** Puts the enemy in line, 40 pixels before the player. */
    private static Enemy inFront(Enemy e, int hp) throws Exception {
        // Enemy.x is in world space while getX is on screen, so cameraX is added. For example, a
        // player at x 100 with cameraX 0 facing right (1) puts the enemy at 140, and the same y
        // makes dy 0.
        e.x = player().getX() + intField("cameraX") + (player().getFacing() == 1 ? 40 : -40);
        e.y = player().getY();
        e.hp = hp;
        return e;
    }

    /** Kills the wave's enemies with the player's attacks. */
    private static void clearWave() throws Exception {
        // At most 30 rounds; the loop stops once the wave is cleared or, on the last wave, the
        // battle is won.
        for (int i = 0; i < 30 && !flag("waveCleared") && !flag("battleWon"); i++) {
            for (Enemy e : enemies()) {
                // Enemies that are knocked down or blinking out (state 5) are left alone; the rest
                // get 1 hp so one hit finishes them.
                if (e.alive && !e.knockedDown && e.state != 5) {
                    inFront(e, 1);
                }
            }
            hold(FIRE, 10);
        }
    }

    /** From a cleared wave, walks off the right edge; wave `index` loads and the player walks in. */
    private static void walkToWave(int index) throws Exception {
        until(300, RIGHT, () -> intField("waveIndex") == index);
        until(100, 0, () -> player().stopped);
        assertTrue("no taunt after the first wave", player().stopped);
    }

    private static int pixel(int x, int y) throws Exception {
        // The image size matches the default screen, and the mask drops the alpha byte so colours
        // compare as 0xRRGGBB.
        Image img = Image.createImage(240, 320);
        view().paint(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startLoadsWalksInTauntsThenRunsTheClock() throws Exception {
        newGame();
        enter(1);
        assertEquals("the loading bar", 0x00FF00, pixel(1, GameConfig.screenHeight - 4));
        until(100, 0, () -> flag("loaded"));
        PlayerSprite p = player();
        int x = p.getX();
        frames(3);
        assertTrue("walks in", p.getX() > x);
        until(30, 0, () -> p.talking);
        int shown = GraphicsUtil.revealIndex;
        frames(2);
        assertTrue("the taunt types out", GraphicsUtil.revealIndex > shown);
        hold('5', 1);
        // The first key skips the typing, so revealIndex jumps to the end of the first page.
        assertEquals("a key shows the page", GraphicsUtil.pageEnds[0], GraphicsUtil.revealIndex);
        assertFalse(p.stopped);
        hold('5', 1);
        assertTrue("the next key ends it", p.stopped && !flag("intro"));
        frames(21);
        assertEquals(98, intField("timeLeft"));
    }

    @Test
    public void keysMoveAttackChainAndUseTheItem() throws Exception {
        newGame();
        Inventory.equipped[5] = 2; // 馒头 heals 200
        // Two buns are put in the bag; '#' uses them because equipped[5] holds the item for the #
        // key.
        Inventory.addItem(2, 2);
        enter(1);
        PlayerSprite p = walkIn();
        int x = p.getX(), y = p.getY();
        hold(RIGHT, 3);
        assertTrue(p.getX() > x);
        hold('4', 3);
        assertEquals(x, p.getX());
        hold(UP, 3);
        assertTrue(p.getY() < y);
        hold('8', 3);
        assertEquals(y, p.getY());
        // Max hp at level 1 is 280, so losing 250 leaves 30. Each +200 then lands at 230, under
        // the cap where adjustHp would clip it.
        Inventory.adjustHp(-250);
        for (int n = 1; n >= 0; n--) {
            int hp = Inventory.getHp();
            press('#');
            assertEquals(hp + 200, Inventory.getHp());
            assertEquals(n, Inventory.getItemCount(2));
            frames(12);
            Inventory.adjustHp(-200);
        }
        int hp = Inventory.getHp();
        // With both buns used, '#' does nothing and hp stays at 30.
        press('#');
        assertEquals("none left", hp, Inventory.getHp());
        hold('5', 2);
        assertTrue(p.attacking);
        Enemy e = inFront(enemies()[0], 1000);
        hold(FIRE, 60);
        assertTrue(e.hp < 1000);
        assertTrue("the combo chains", intField("maxCombo") >= 3);
    }

    @Test
    public void enemiesComeAttackTakeHitsDieAndPay() throws Exception {
        newGame();
        // The side quest row is {id 0, in progress, target 1003, 0 killed, 10 needed}. 1003 is the
        // questTargetId of type 4, which fills every wave of stage 4.
        Inventory.quests[1] = new int[] {0, 1, 1003, 0, 10}; // 讨伐黄巾余党
        enter(4);
        until(100, 0, () -> flag("loaded"));
        Enemy e = enemies()[0];
        int x = e.x;
        assertTrue("from the right", x - intField("cameraX") > GameConfig.screenWidth);
        walkIn();
        int hp = Inventory.getHp();
        // Left alone, the enemy walks left into reach and swings.
        until(200, 0, () -> Inventory.getHp() < hp);
        assertTrue("walked up and hit", e.x < x && Inventory.getHp() < hp);
        inFront(e, 1000);
        until(20, FIRE, () -> e.hp < 1000);
        assertTrue(e.hp < 1000 && e.damageNumbers[0].active && e.hitEffect);
        assertTrue("pushed back", e.x > player().getX() + intField("cameraX") + 40);
        int money = Inventory.money;
        inFront(e, 1);
        // At 1 hp the next hit knocks it down; state 5 follows the fall.
        until(60, FIRE, () -> e.state == 5);
        frames(2);
        assertTrue("knocked down, then sparks", e.dead && e.particles[0] != null);
        // Enemy.update clears alive once blinkTimer passes 30, which these 40 frames cover.
        frames(40);
        assertFalse("vanished", e.alive);
        // setStage does not scale gold, exp or skill points, so type 4 always pays 10, 20 and 1.
        assertEquals(money + e.gold, Inventory.money);
        assertEquals(1, intField("kills"));
        assertEquals(e.exp, intField("expGained"));
        assertEquals(e.skillPoints, intField("skillPointsGained"));
        assertEquals(1, Inventory.quests[1][3]);
    }

    @Test
    public void throwerAndBossAttackTheirWays() throws Exception {
        newGame();
        enter(1);
        walkIn();
        // a thrower hits from afar
        Enemy e = enemies()[0];
        e.typeId = 1;
        e.setStage(1);
        enemies()[1].alive = false;
        // The thrower is placed 40 + 60 = 100 pixels ahead, within its 110 reach, so it throws
        // from where it stands instead of walking up.
        inFront(e, 10).x += 60;
        int hp = Inventory.getHp();
        until(60, 0, () -> Inventory.getHp() < hp);
        // it hits once its image, drawn with its right edge w / 2 left of where it flew from this
        // frame, touches the player
        int w = ((Image[][]) field("enemyImages"))[e.imageSet][e.getProjectileFrame()].getWidth();
        int[] box = player().getHitBox();
        assertTrue(e.projectileX + e.projectileSpeed - 1 - intField("cameraX") - w - w / 2 <= box[0] + box[2]);
        assertTrue(Inventory.getHp() < hp && !e.projectileActive && e.x - intField("cameraX") - player().getX() > 90);
        // the boss of the last wave guards in reach and charges from afar
        setField("waveIndex", 3);
        // Clearing wave index 3 leads on to wave 4, stage 1's last, whose first slot is type 3,
        // the boss.
        clearWave();
        walkToWave(4);
        Enemy boss = enemies()[0];
        assertEquals(3, boss.kind);
        enemies()[1].alive = false;
        enemies()[2].alive = false;
        // In reach in state 2, the boss takes some of the 12 frames of hits and then guards, so
        // the next 4 frames leave its hp unchanged.
        inFront(boss, 1000).state = 2;
        hold(FIRE, 12);
        int guarded = boss.hp;
        assertTrue(boss.guarding && guarded < 1000);
        hold(FIRE, 4);
        assertEquals(guarded, boss.hp);
        // At 140 pixels away, walking again, dx over 100 with dy 0 lets Enemy.update start the
        // charge (state 4) at 10 pixels a frame.
        inFront(boss, 1000).x += 100;
        boss.state = 1;
        int full = Inventory.getHp();
        until(30, 0, () -> player().finishing);
        assertTrue("knocked down", player().finishing && Inventory.getHp() < full);
        until(60, 0, () -> !player().finishing);
        assertFalse("gets up", player().finishing || player().dead);
        // its fall ends the battle
        inFront(boss, 1).state = 1;
        until(60, FIRE, () -> flag("battleWon"));
        assertTrue(flag("battleWon"));
    }

    @Test
    public void hitsHurtByAttackLessDefenseAndDeathEndsTheGame() throws Exception {
        newGame();
        enter(1);
        PlayerSprite p = walkIn();
        // Type 0 at stage 1 has attack 12 * (3 + 1) / 4 = 12; removing the second enemy means
        // every hp loss comes from this one.
        Enemy e = inFront(enemies()[0], 100);
        enemies()[1].alive = false;
        for (int hit = 0; hit < 3; hit++) {
            e.critRate = hit == 1 ? 200 : 0; // a critical hit, then a plain one again
            int hp = Inventory.getHp();
            until(60, 0, () -> Inventory.getHp() < hp);
            // Damage is expected to be 12 plain and 18 critical (12 x 1.5), and the assert accepts
            // 11..13 and 17..19.
            int lost = hp - Inventory.getHp(), damage = hit == 1 ? 18 : 12;
            assertTrue("attack 12 (x1.5) less defense 0, +-10%", lost >= damage - 1 && lost <= damage + 1);
            assertTrue("staggers", p.hurt);
        }
        // Adding 1 - hp leaves exactly 1 hp, so the next hit kills.
        Inventory.adjustHp(1 - Inventory.getHp());
        until(200, 0, () -> GameConfig.state != 27);
        assertTrue(p.dead);
        assertEquals("game over", 9, GameConfig.state);
        // This frame creates the game-over screen; only after that does a key return to the menu.
        frames(1);
        press('3');
        assertEquals("main menu", 1, GameConfig.state);
        // the clock at 0 does the same
        newGame();
        enter(1);
        walkIn();
        setField("timeLeft", 1);
        until(300, 0, () -> GameConfig.state != 27);
        assertEquals(9, GameConfig.state);
    }

    @Test
    public void wavesAdvanceAndTheLastEndsInResultsThenTheMap() throws Exception {
        newGame();
        Inventory.selectedCity = 1; // 新野
        // Level 1 needs level * 500 = 500 exp, so at 499 any exp the battle pays raises the level
        // to 2.
        Inventory.experience = 499;
        enter(1);
        walkIn();
        clearWave();
        frames(1);
        assertNotNull("the arrow", field("nextArrowImage"));
        walkToWave(1);
        assertTrue(enemies()[0].alive);
        // Index 4 is stage 1's boss wave, so clearing it wins the battle.
        setField("waveIndex", 4);
        clearWave();
        until(300, 0, () -> flag("resultDone"));
        assertTrue(flag("leveledUp"));
        assertEquals(2, Inventory.level);
        int exp = Inventory.experience, sp = Inventory.skillPoints;
        assertTrue(sp > 0);
        frames(20);
        assertEquals("rewards once", exp, Inventory.experience);
        assertEquals(sp, Inventory.skillPoints);
        press('1');
        assertEquals(23, GameConfig.state);
        // init starts the cities at {1, 0, 0, 0}. Winning 新野 sets it to 1 (stationed) and 襄阳 to 2
        // (held).
        assertArrayEquals("新野 taken, the party in it", new int[] {2, 1, 0, 0}, Inventory.cityStates);
        // after stage 3 the ending story, then the main menu
        newGame();
        enter(3);
        walkIn();
        setField("waveIndex", 4);
        clearWave();
        until(300, 0, () -> flag("resultDone"));
        press('1');
        // Stage 3's results lead to state 22, which pages on '1' until it leaves for the main
        // menu.
        assertEquals(22, GameConfig.state);
        until(300, '1', () -> GameConfig.state != 22);
        assertEquals(1, GameConfig.state);
    }

    @Test
    public void menuResumesShowsQuestsVolumeHelpAndRetreats() throws Exception {
        newGame();
        // The main quest is in progress with target 1000, 乐进's questTargetId, and needs one kill,
        // so its text ends in 0/1.
        Inventory.quests[0] = new int[] {0, 1, 1000, 0, 1};
        enter(1);
        walkIn();
        press(SOFT_LEFT);
        assertTrue(flag("menuOpen"));
        press(FIRE); // 继续游戏
        frames(1);
        assertFalse(flag("menuOpen"));
        press(SOFT_LEFT);
        hold(DOWN, 1);
        press(FIRE); // 查看任务
        frames(1);
        press(FIRE); // 主线任务
        String text = (String) field("questText");
        assertTrue(text.endsWith("消灭新野守将:0/1"));
        hold(DOWN, 10);
        assertTrue("scrolls", intField("questScroll") < 0);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        hold(DOWN, 1);
        press(FIRE); // 游戏设置
        frames(1);
        // With the volume at 50, the five RIGHT frames raise it to 55.
        int volume = MidiPlayer.volume = 50;
        hold(RIGHT, 5);
        assertEquals(volume + 5, MidiPlayer.volume);
        press(SOFT_RIGHT);
        press('#');
        assertTrue("help", flag("helpOpen"));
        press(SOFT_RIGHT);
        frames(1);
        assertFalse(flag("helpOpen"));
        hold(DOWN, 1);
        press(FIRE); // 撤出战役
        frames(1);
        // The second FIRE confirms the retreat and goes to state 23, the same state a won city
        // battle leads to.
        press(FIRE);
        assertEquals(23, GameConfig.state);
    }
}
