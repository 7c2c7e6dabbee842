/*
 * Runs one battle stage of a MIDP game through the public entry points paint(), keyPressed() and
 * keyReleased(). Until the loaded flag is set, each paint() call advances a staged loader by one
 * step (popups, stats, images, the player, the background, then the wave's enemies) and draws a
 * progress bar. After that, each call draws the map, depth-sorts and draws the player and enemies,
 * resolves hits in both directions through updateEnemies, and draws the HUD, the combo counter and
 * any overlays. Clearing a wave walks the player to the right edge, calls resetWave and clears
 * loaded so the loader rebuilds the next wave; clearing the last wave, or killing a boss, leads to
 * a win banner and a results panel. Pause-menu screens share boolean flags that keyPressed sets
 * and drawMenu acts on at the next frame, and outcomes leave through the static Inventory and
 * GameConfig.state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    /**
     * Column indexes into a row of Inventory.quests, read when the quest detail opens: column 2 is
     * the target id passed to itemTable.getName, column 3 the current count and column 4 the
     * required count. updateEnemies writes columns 3 and 4 by literal index, so these values must
     * stay in step with it.
     */
    private byte questTargetCol = 2;
    private byte questProgressCol = 3;
    private byte questRequiredCol = 4;
    /**
     * Pause-menu labels. keyPressed treats cursor 0 as resume and 1, 2 and 3 as the quest,
     * settings and quit sub-screens, and the cursor wraps over this array's length.
     */
    private String[] menuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u67e5\u770b\u4efb\u52a1", "\u6e38\u620f\u8bbe\u7f6e",
            "\u64a4\u51fa\u6218\u5f79"};
    /**
     * Indexed by Inventory.equipped[0] in the constructor to fill equipNames[0].
     */
    private String[] weaponNames = {"\u9f99\u7fd4"};
    /**
     * Indexed by Inventory.equipped[1] in the constructor to fill equipNames[1].
     */
    private String[] skillNames = {"\u96f7\u72f1", "\u5929\u6012", "\u5c60\u622e", "\u9f99\u70ae"};
    private String[] questTypes = {"\u4e3b\u7ebf\u4efb\u52a1", "\u652f\u7ebf\u4efb\u52a1"};
    /**
     * Usable items as {id, name, heal amount} strings. findItemIndex matches column 0 against
     * Inventory.equipped[5], column 1 becomes the HUD label equipNames[2], and keyPressed parses
     * column 2 as the HP restored per use.
     */
    private String[][] items = {{"1", "\u70e4\u4e32", "50"}, {"2", "\u9992\u5934", "200"}, {"3", "\u70e4\u8089", "500"},
            {"4", "\u5305\u5b50", "1000"}, {"5", "\u70e4\u9e21", "9999"}};
    private String questText;
    private String questTitle;
    private ItemTable itemTable;
    /**
     * Eight slots created in the constructor; in this class their count only sizes drawOrder,
     * which reserves the entries after the player's for them.
     */
    private EffectSlot[] effectSlots;
    private PlayerSprite player;
    private Enemy[] enemies;
    private SceneBackground background;
    /**
     * Three rising gold popups, filled by addGold and animated by drawGoldPopups; the first loader
     * step creates them.
     */
    private GoldPopup[] goldPopups;
    /**
     * Three sliding combo labels used by drawCombo; the second loader step creates them.
     */
    private ComboText[] comboTexts;
    /**
     * HUD labels: the weapon name, the skill name, and the equipped item's name or the no-item
     * text. Only index 2 is drawn, by drawHud.
     */
    private String[] equipNames;
    /**
     * Loading percentage shown by the progress bar. It is reset to 0 for each new wave, and the
     * value 0 is what triggers the map choice in the loader.
     */
    private int loadProgress;
    /**
     * Added to loadProgress on every loader frame. It grows by 2 per frame once enemies exist and
     * drops back to 2 when loading finishes.
     */
    private int loadStep = 2;
    private Image nextArrowImage;
    private Image[] hitEffectImages;
    private Image[][] enemyImages;
    private Image shadowImage;
    private Image winImage;
    private Image menuImage;
    private Image featherImage;
    private Image arrowImage;
    private Image tileImage;
    private Image digitImage;
    private Image moneyImage;
    /**
     * Depth-sort table rebuilt every frame. Entry i first stands for enemy i, entry enemies.length
     * for the player, and later entries for the effect slots; key is the screen y used for
     * ordering and index names the actor to draw.
     */
    private DrawOrder[] drawOrder;
    /**
     * Screen positions for HUD elements. drawHud reads only row 0, as the top-left corner of the
     * player's HP bar.
     */
    private int[][] hudPositions = {{7, 10}, {7, 20}, {63, 18}, {133, 10}, {37, 288}, {179, 288}};
    /**
     * RGB values for the target HP bar, indexed by targetHp / 10000 so each 10000-HP band gets its
     * own colour. Indexes past the end are clamped to the last entry.
     */
    private int[] hpBarColors = {16711680, 255, 65280, 15793920, 16711920, 16777215, 65520, 9437439};
    /**
     * Enemy type ids for the current wave, reloaded from StageData.getWaves(stage)[waveIndex]. A
     * negative id makes the loader create a placeholder enemy at 0,0 with no images loaded.
     */
    private int[] waveEnemies = {3};
    /**
     * Lines shown during the intro; drawHud picks one at random, once per battle, guarded by
     * tauntChosen.
     */
    private String[] taunts = {"\u8fd9\u91cc\u5c31\u7531\u6211\u6765\u653b\u7834\u5427!~",
            "\u5c14\u7b49\u4e71\u8d3c\u8fd8\u4e0d\u5feb\u5feb\u964d\u6765!~",
            "\u4eca\u5929\u5c31\u662f\u5c14\u7b49\u7684\u796d\u65e5!~"};
    private int[] hpValues = new int[4];
    /**
     * World width of the battlefield. rightBound is set 20 pixels inside it, so with 480 the
     * player's right limit is 460.
     */
    private int mapWidth = 480;
    private int groundOffset;
    /**
     * World x of the screen's left edge, set each frame by drawMap. Enemies and damage numbers
     * keep world x and are drawn at x - cameraX, while player.getX() is compared against enemy.x -
     * cameraX, so it is in screen space.
     */
    private int cameraX;
    /**
     * False while the staged loader in paint() runs; paint() also clears it to load each new wave.
     */
    private boolean loaded;
    /**
     * Shows the target panel in drawHud. It is set whenever a hit involves an enemy and cleared at
     * the end of the defeat blink.
     */
    private boolean showEnemyHp;
    /**
     * Top of the walkable band before topYOffset is added. Enemies spawn, and the player moves,
     * between topY + topYOffset and bottomY + bottomYOffset.
     */
    private int topY;
    private int bottomY;
    private int leftBound;
    private int rightBound;
    /**
     * Target panel contents, copied from the last enemy involved in a hit.
     */
    private String targetName;
    private int targetHp;
    /**
     * Raised by either hit direction in updateEnemies and consumed at the end of the same enemy's
     * iteration, which copies that enemy into the target panel.
     */
    private boolean hitThisFrame;
    /**
     * True while the target panel blinks after its enemy reached 0 HP; drawHud counts blinkTimer
     * past 20 and then hides the panel.
     */
    private boolean targetDefeated;
    private int blinkTimer;
    /**
     * Combat stats summed once by loadStats. attack and defense apply to hits dealt and taken,
     * critRate is compared with the hit roll, and evasion is subtracted from each enemy's crit
     * chance.
     */
    private int attack;
    private int defense;
    private int critRate;
    private int targetMaxHp;
    private int evasion;
    /**
     * Distinct enemy type ids of the current wave, in first-seen order, from uniqueTypes. An
     * enemy's imageSet is its position in this array and selects its row of enemyImages.
     */
    private int[] enemyTypes;
    /**
     * Set when a kind 3 enemy is brought to 0 HP. While it is set, updateEnemies forces every
     * other live enemy to 0 HP, normal rewards are withheld, and drawMap flashes the screen for 16
     * frames before clearing it and setting battleWon.
     */
    private boolean bossKilled;
    private int flashTimer;
    /**
     * frameDelay captured on the first flash frame, so drawMap can restore it after slowing the
     * game.
     */
    private long savedFrameDelay;
    /**
     * Set when the last wave is cleared or after the boss flash. It stops the menu key, the clock
     * and further rewards, and keyPressed then only waits for the results to finish.
     */
    private boolean battleWon;
    private boolean resultShown;
    /**
     * Reveal progress from 0 to 50, passed to drawWaveImage for the win banner.
     */
    private int winAnimFrame;
    /**
     * Skill stats. A skill hit deals skillAttack / 2 + weaponPower before crits and variance.
     */
    private int skillAttack;
    private int weaponPower;
    private int skillBonus;
    /**
     * While true, paint() stops updating the player, the depth order and hits, and draws the menu
     * last; keyPressed routes keys to the menu instead of the player.
     */
    private boolean menuOpen;
    private int menuCursor;
    private boolean questDetailOpen;
    /**
     * Set by drawMenu on its first call after the menu opens or after resetMenu. keyPressed
     * ignores main-menu keys until the menu has been drawn once.
     */
    private boolean menuReady;
    /**
     * Request flags written by keyPressed and applied by the next drawMenu call. resumeRequested
     * closes the menu, and subMenuRequested opens subMenuOpen with whichever sub-screen flag was
     * set alongside it.
     */
    private boolean resumeRequested;
    private boolean questMenuOpen;
    private boolean settingsOpen;
    private boolean quitMenuOpen;
    private boolean subMenuRequested;
    private boolean subMenuOpen;
    /**
     * Seconds left in the wave. drawHud counts it down, and paint() resets it to 99 for each wave;
     * at 0 the player's HP is drained.
     */
    private int timeLeft = 99;
    private int questBlinkTimer;
    private int questCursor;
    private String questTargetName;
    private int[] questProgress = new int[2];
    /**
     * Vertical offset of the quest text: 0 at the top and negative when scrolled down. drawMenu
     * clamps it so the last line stops at the panel's bottom row.
     */
    private int questScroll;
    /**
     * Held-key flags set by keyPressed and cleared by keyReleased. drawMenu acts on them every
     * frame, scrolling the quest text by 8 pixels or changing the volume by 1 per frame while a
     * key is held.
     */
    private boolean scrollUp;
    private boolean scrollDown;
    /**
     * Background style passed to SceneBackground; the loader also uses it to pick topYOffset and
     * bottomYOffset.
     */
    private int mapType = 3;
    private boolean waveCleared = false;
    /**
     * Bounce offset of the next-area arrow, cycling from 0 to 5 pixels.
     */
    private int arrowOffset;
    /**
     * Index into StageData.getWaves(stage). When it equals the last index and that wave is
     * cleared, paint() sets battleWon.
     */
    private int waveIndex;
    private boolean gameOver;
    /**
     * True while drawCombo runs. It starts true, so the first frames drain an empty combo, and
     * paint() re-arms it when comboCount reaches 3.
     */
    private boolean comboActive = true;
    /**
     * Hits counted since the combo last timed out; drawCombo resets it after 20 idle frames.
     */
    private int comboCount;
    /**
     * Count already given a label. drawCombo raises it by at most 1 per frame until it catches up
     * with comboCount.
     */
    private int shownCombo;
    /**
     * Frames since the last new combo label; reaching 20 ends the combo.
     */
    private int comboTimer;
    /**
     * Frames counted toward the next second of timeLeft; it is also reset when a new wave starts.
     */
    private int frameCounter;
    private boolean tauntChosen;
    private int tauntIndex;
    /**
     * True from construction until the player is stopped and no longer talking. While it is true
     * the taunt box can show and the menu key is refused.
     */
    private boolean intro = true;
    private boolean helpOpen;
    private HelpScreen helpScreen;
    /**
     * hurryShown starts the scrolling warning when timeLeft reaches 20, hurryX is its scroll
     * distance, and hurryEnabled turns off after one pass, so the warning shows once per wave.
     */
    private boolean hurryShown;
    private int hurryX;
    private boolean hurryEnabled = true;
    private StageData stageData;
    /**
     * Highest comboCount seen; it feeds the experience bonus and the results panel.
     */
    private int maxCombo;
    private int kills;
    private int stage;
    /**
     * Rewards gathered during the battle. The experience and skill points are granted only when
     * the results appear.
     */
    private int expGained;
    private boolean leveledUp;
    /**
     * Sum of all damage dealt to the player; drawResult turns it into a percentage of max HP to
     * pick the rank.
     */
    private int damageTaken;
    /**
     * Number of results lines currently revealed, from 1 up to the six labels.
     */
    private int resultLines = 1;
    private int resultTimer;
    private boolean resultDone;
    /**
     * Frame count for the blinking return prompt; it stops at 20.
     */
    private int promptBlink;
    /**
     * Uses left of the equipped item. It is read from Inventory once, in the constructor, and
     * decremented locally on each use.
     */
    private int itemCount;
    private int healAmount;
    /**
     * showHeal shows "+healAmount" above the player for 12 frames counted by healTimer.
     */
    private boolean showHeal;
    private int healTimer;
    /**
     * Map-dependent adjustments to topY and bottomY, chosen in the loader.
     */
    private int topYOffset;
    private int bottomYOffset;
    private int skillPointsGained;

    /**
     * Sets up state that does not need images; images, the player and the enemies are built later
     * by paint()'s loader. Stage 0 is treated as stage 1, and wave 0 of that stage is taken at
     * once so the loader knows the enemy list.
     */
    public BattleScreen(int stage) {
        topY = 150;
        stageData = new StageData();
        this.stage = stage;
        if (this.stage == 0) {
            this.stage = 1;
        }
        waveEnemies = StageData.getWaves(this.stage)[waveIndex];
        GraphicsUtil.resetTypewriter();
        bottomY = GameConfig.screenHeight - 90;
        leftBound = 20;
        rightBound = mapWidth - 20;
        frameCounter = 0;
        moneyImage = GraphicsUtil.loadImage("/charstate/money.png");
        // adjustHp takes a delta, the same way damage and healing are applied elsewhere in this
        // class, so this raises HP by the full maximum before the fight, subject to whatever limit
        // adjustHp applies.
        Inventory.adjustHp(Inventory.getMaxHp());
        effectSlots = new EffectSlot[8];
        for (int i = 0; i < effectSlots.length; i++) {
            effectSlots[i] = new EffectSlot();
        }
        equipNames = new String[3];
        equipNames[0] = weaponNames[Inventory.equipped[0]];
        equipNames[1] = skillNames[Inventory.equipped[1]];
        // Slot 5 of Inventory.equipped holds the chosen item id, with 0 meaning none, and the
        // early return skips the no-item label. findItemIndex returns 0 for an id not in the
        // table, so such an id shows the first item's name.
        if (Inventory.equipped[5] != 0) {
            equipNames[2] = items[findItemIndex(Inventory.equipped[5])][1];
            itemCount = Inventory.getItemCount(Inventory.equipped[5]);
            return;
        }
        equipNames[2] = "\u65e0\u7269\u54c1";
    }

    /**
     * Tests two {x, y, width, height} rectangles for overlap. The edges are inclusive, so boxes
     * that only touch still count: {0, 0, 10, 10} and {10, 5, 4, 4} share the edge x = 10 and
     * return true. updateEnemies uses it for both hit directions, with boxes in screen
     * coordinates.
     */
    private boolean intersects(int[] first, int[] second) {
        int firstX = first[0];
        int firstY = first[1];
        int firstW = first[2];
        int firstH = first[3];
        int secondX = second[0];
        int secondY = second[1];
        int secondW = second[2];
        int secondH = second[3];
        if (secondY + secondH >= firstY && secondY <= firstY + firstH && secondX + secondW >= firstX
                && secondX <= firstX + firstW) {
            return true;
        }
        return false;
    }

    /**
     * Draws image one pixel row at a time as a reveal effect. As progress goes from 0 to 50, the
     * visible strip widens from nothing to the full width and the sideways ripple shrinks from a
     * quarter of the width to nothing. Each row is clipped to a centred strip span pixels wide and
     * shifted by amplitude * cos(angle), with >> 10 dividing that product by 1024. The clip is
     * reset to the full screen at the end so later drawing is not cut.
     */
    private static void drawWaveImage(Graphics graphics, int progress, int maxProgress, int phase, Image image,
                                      int x, int y, int anchor) {
        int width = image.getWidth();
        int height = image.getHeight();
        int half = width / 2;
        int rows = height;
        // Example: width 100 and progress 25 give span 50, amplitude 12 and a starting angle of
        // 180; at progress 50, span is 100 and amplitude 0, so the image is drawn whole and still.
        int span = width * progress / 50;
        int amplitude = width * (50 - progress) / 200;
        int angle = progress * 360 / 50;
        // The angle advances 2160 degrees, six full turns, over the image height, so the ripple
        // has six waves from top to bottom whatever the height.
        int angleStep = 2160 / rows;
        for (int row = 0; row < rows; row++) {
            int offset = amplitude * TrigTable.cos(angle) >> 10;
            graphics.setClip(x + half - span / 2 + offset, y + row, span, 1);
            graphics.drawImage(image, x + offset, y, 20);
            angle += angleStep;
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Runs one frame. Before loading is done, it advances the loader by one step and draws the
     * progress screen. Afterwards it draws and updates the battle in a fixed order: background,
     * sorted actors, player damage numbers, enemy logic, foreground, HUD, win and results, the
     * wave transition, then the menu or the combo counter.
     */
    public final void paint(Graphics graphics) {
        // gameOver is set when the player's death animation finishes; the next frame hands control
        // to game state 9 without drawing.
        if (gameOver) {
            GameConfig.state = 9;
            return;
        }
        if (loaded) {
            drawMap(graphics, false);
            // While paused, the player update, the depth keys and the win check are frozen, but
            // the last order is still drawn below.
            if (!menuOpen) {
                if (player != null) {
                    player.update();
                }
                // Dead enemies get key 0 so they sort first; drawing skips them anyway. The
                // player's key is its y. Effect entries are set to 0 only during skill types 1 and
                // 2 and otherwise keep whatever key the entry already held.
                for (int i = 0; i < drawOrder.length; i++) {
                    if (i <= enemies.length - 1) {
                        if (enemies[i].alive) {
                            drawOrder[i].key = enemies[i].y;
                        } else {
                            drawOrder[i].key = 0;
                        }
                    } else if (i == enemies.length) {
                        drawOrder[i].key = player.getY();
                    } else if (player.usingSkill && player.skillType == 1) {
                        drawOrder[i].key = 0;
                    } else if (player.usingSkill && player.skillType == 2) {
                        drawOrder[i].key = 0;
                    }
                    drawOrder[i].index = i;
                }
                // sort by depth, swapping with XOR
                for (int i = 0; i < drawOrder.length; i++) {
                    for (int j = i + 1; j < drawOrder.length; j++) {
                        // Sorting keys in ascending order puts lower sprites later, so an actor
                        // nearer the bottom of the screen is drawn over one above it. Example:
                        // player y 100 and enemy y 120 draw the player first.
                        if (drawOrder[i].key > drawOrder[j].key) {
                            drawOrder[i].key = drawOrder[i].key ^ drawOrder[j].key;
                            drawOrder[j].key = drawOrder[i].key ^ drawOrder[j].key;
                            drawOrder[i].key = drawOrder[i].key ^ drawOrder[j].key;
                            drawOrder[i].index = drawOrder[i].index ^ drawOrder[j].index;
                            drawOrder[j].index = drawOrder[i].index ^ drawOrder[j].index;
                            drawOrder[i].index = drawOrder[i].index ^ drawOrder[j].index;
                        }
                    }
                }
                // Once the battle is won, input is disabled and the loop walks on only while each
                // enemy is not alive. Reaching the last index means all are gone, so the player is
                // marked won and the enemy frames are released; a live enemy stops the loop early
                // and the check repeats next frame.
                if (battleWon && !player.won) {
                    player.inputEnabled = false;
                    for (int i = 0; i < enemies.length && !enemies[i].alive; i++) {
                        if (i == enemies.length - 1) {
                            player.won = true;
                            clearEnemyImages();
                        }
                    }
                }
            }
            // Draws in sorted order. Entries whose index is past the player's stand for effect
            // slots and draw nothing here.
            for (int i = 0; i < drawOrder.length; i++) {
                if (drawOrder[i].index == enemies.length) {
                    if (player != null) {
                        if (!player.deathDone) {
                            graphics.drawImage(shadowImage, player.getX() - shadowImage.getWidth() / 2,
                                    player.getY() - shadowImage.getHeight() / 2, 20);
                        }
                        player.render(graphics, menuOpen);
                        // healTimer counts from 0 to 10 and then hides the popup on the next
                        // frame, so it shows for 12 frames. keyPressed refuses another item while
                        // showHeal is set.
                        if (showHeal) {
                            GraphicsUtil.drawOutlinedText(graphics,
                                    "+" + healAmount,
                                    player.getX(), player.getY() - player.height, (byte) 17, 5701462, 0);
                            if (healTimer > 10) {
                                showHeal = false;
                                healTimer = 0;
                                player.specialUsed = false;
                            } else {
                                healTimer++;
                            }
                        }
                        drawGoldPopups(graphics);
                        // The hurt flash is drawn plain when the player's facing and hurtDirection
                        // differ, and through drawSprite when they match. Each of its four frames
                        // shows for two paints, since the timer alternates between 0 and 1 and the
                        // frame advances on 1; after frame 3 it switches off, eight paints in all.
                        if (player.hurtEffect) {
                            Image effect = hitEffectImages[player.hurtEffectFrame];
                            if (player.getFacing() == 0 && player.hurtDirection == 1
                                    || player.getFacing() == 1 && player.hurtDirection == 0) {
                                graphics.drawImage(effect, player.effectX - effect.getWidth() / 2,
                                        player.effectY - effect.getHeight() / 2, 20);
                            } else if (player.getFacing() == 0 && player.hurtDirection == 0
                                    || player.getFacing() == 1 && player.hurtDirection == 1) {
                                SpriteRenderer.drawSprite(graphics, effect, player.effectX - effect.getWidth() / 2,
                                        player.effectY - effect.getHeight() / 2, 20, 1);
                            }
                            if (player.hurtEffectTimer > 0) {
                                player.hurtEffectFrame++;
                                if (player.hurtEffectFrame > 3) {
                                    player.hurtEffectFrame = 0;
                                    player.hurtEffect = false;
                                }
                                player.hurtEffectTimer = 0;
                            } else {
                                player.hurtEffectTimer++;
                            }
                        }
                        if (player.deathDone) {
                            gameOver = true;
                        }
                    }
                } else if (drawOrder[i].index < enemies.length && enemies[drawOrder[i].index].alive) {
                    drawEnemy(graphics, drawOrder[i].index);
                }
            }
            // Player damage numbers are drawn after every actor so they stay on top.
            if (player.showDamage) {
                drawPlayerDamage(graphics);
            }
            // Hit resolution runs after drawing, so it uses the body and attack boxes that
            // drawEnemy recomputed for this frame.
            if (!menuOpen) {
                updateEnemies();
            }
            drawMap(graphics, true);
            drawHud(graphics);
            // Win sequence: the banner image loads on first use and is revealed over 51 frames,
            // and the reference is dropped once the results panel shows.
            if (battleWon && player.won) {
                if (!resultShown) {
                    if (winImage == null) {
                        winImage = GraphicsUtil.loadImage("/Battle/player/win/gamewin.png");
                    }
                    drawWaveImage(graphics, winAnimFrame, 50, 0, winImage,
                            GameConfig.screenWidth / 2 - winImage.getWidth() / 2,
                            GameConfig.screenHeight / 2 - winImage.getHeight() - 40, 6);
                } else {
                    winImage = null;
                }
                // After the banner finishes, resultTimer counts 11 more frames before the rewards
                // are granted. resultShown stops them from being granted twice, and resultTimer is
                // then reused by drawResult for its line reveal.
                if (!menuOpen && !resultShown) {
                    winAnimFrame++;
                    if (winAnimFrame > 50) {
                        winAnimFrame = 50;
                        if (resultTimer > 10) {
                            resultShown = true;
                            // The combo bonus (maxCombo - 10) / 5 * 10 + 10 uses integer division,
                            // which truncates toward zero. Example: maxCombo 25 gives 3 * 10 + 10
                            // = 40, and maxCombo 3 gives -7 / 5 = -1, so -10 + 10 = 0. addExp
                            // returning true sets leveledUp, which adds a line to the results;
                            // drawResult repeats this expression, so both must change together.
                            if (Inventory.addExp(expGained + kills * 50
                                    + TrigTable.proportion((maxCombo - 10) / 5 * 10 + 10, 100, expGained))) {
                                leveledUp = true;
                            }
                            Inventory.skillPoints += skillPointsGained;
                            if (stage < 4) {
                                // The order of these writes matters. If selectedCity equals
                                // previousCity, the second write wins and the entry ends as 2.
                                Inventory.cityStates[Inventory.selectedCity] = 1;
                                Inventory.cityStates[Inventory.previousCity] = 2;
                                Inventory.previousCity = Inventory.selectedCity;
                            }
                            resultTimer = 0;
                        } else {
                            resultTimer++;
                        }
                    }
                }
                if (resultShown) {
                    drawResult(graphics);
                }
            }
            // If the cleared wave is the last one, the battle is won. Otherwise an arrow bounces
            // at the right edge until the player walks off.
            if (!battleWon && waveCleared && !menuOpen && waveIndex == StageData.getWaves(stage).length - 1) {
                battleWon = true;
            } else if (waveCleared && !menuOpen && !battleWon) {
                if (nextArrowImage == null) {
                    nextArrowImage = GraphicsUtil.loadImage("/Battle/mapup.png");
                }
                // Anchor 24 is TOP | RIGHT, so the arrow's right edge sits at screenWidth - 10
                // plus the bounce of 0 to 5 pixels.
                graphics.drawImage(nextArrowImage, GameConfig.screenWidth - 10 + arrowOffset,
                        GameConfig.screenHeight / 2 - nextArrowImage.getHeight() - 20, 24);
                arrowOffset++;
                if (arrowOffset > 5) {
                    arrowOffset = 0;
                }
                // The player only starts walking on its own when it stands at exactly the right
                // limit and is neither attacking nor using a skill.
                if (!player.usingSkill && !player.attacking && player.prevX + player.halfWidth == rightBound) {
                    if (player.stance != 2 && !player.autoWalk) {
                        player.autoWalk = true;
                    }
                }
                // Advancing to the next wave resets the clock, combo, camera and hurry warning,
                // and resetWave drops the enemies and background. Clearing loaded sends the next
                // frames back through the loader, which rebuilds only those two, since its other
                // targets are still set, and sizes the new enemies from waveEnemies.
                if (player.atStageEnd) {
                    frameCounter = 0;
                    timeLeft = 99;
                    waveIndex++;
                    comboActive = false;
                    waveEnemies = StageData.getWaves(stage)[waveIndex];
                    resetWave();
                    hurryX = 0;
                    loadProgress = 0;
                    cameraX = 0;
                    hurryShown = false;
                    hurryEnabled = true;
                    waveCleared = false;
                    loaded = false;
                }
            }
            // The menu is drawn over everything and returns before the combo counter, so combo
            // labels neither draw nor time out while paused.
            if (menuOpen) {
                drawMenu(graphics);
                return;
            }
            if (comboActive) {
                drawCombo(graphics);
                return;
            }
            // A new combo display starts at 3 hits. shownCombo is set one below comboCount, so the
            // next drawCombo call pushes a label for the current count; comboCount 3 sets
            // shownCombo to 2 and the next frame shows 3.
            if (comboCount >= 3) {
                shownCombo = comboCount - 1;
                comboActive = true;
            }
            return;
        }
        // Loading screen: a progress bar along the bottom, sized through TrigTable.proportion, and
        // a percentage label drawn with anchor 33, BOTTOM | HCENTER.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(65280);
        graphics.fillRect(0, GameConfig.screenHeight - 5,
                TrigTable.proportion(loadProgress, 100, GameConfig.screenWidth - 1), 4);
        graphics.setColor(0);
        graphics.drawString("\u8bfb\u53d6\u4e2d..." + loadProgress * 100 / 100 + "%",
                GameConfig.screenWidth / 2, GameConfig.screenHeight - 50, 33);
        // The map type is chosen once per load, at progress 0. Stages 1 to 3 index a per-stage
        // table by waveIndex; for example stage 1 uses {0, 1, 0, 0, 1}, so its second wave gets
        // type 1. Later stages take TrigTable.random(0, 1).
        if (loadProgress == 0) {
            if (stage < 4) {
                int[] mapTypes;
                if (stage == 1) {
                    mapTypes = new int[5];
                    mapTypes[1] = 1;
                    mapTypes[4] = 1;
                } else if (stage == 2) {
                    mapTypes = new int[5];
                    mapTypes[4] = 1;
                } else if (stage == 3) {
                    mapTypes = new int[5];
                    mapTypes[4] = 1;
                } else if (stage == 4) {
                    mapTypes = new int[4];
                    mapTypes[1] = 1;
                } else if (stage == 5) {
                    mapTypes = new int[]{1, 1, 1, 1, 1};
                } else if (stage == 6) {
                    mapTypes = new int[5];
                    mapTypes[3] = 1;
                } else if (stage == 7) {
                    mapTypes = new int[5];
                    mapTypes[0] = 1;
                    mapTypes[1] = 1;
                } else {
                    mapTypes = null;
                }
                mapType = mapTypes[waveIndex];
            } else {
                mapType = TrigTable.random(0, 1);
            }
            // mapType is then set to 1 whatever was picked, so the offsets below take the last
            // branch, -50 and 40, and SceneBackground always receives 1.
            mapType = 1;
            if (mapType == 3) {
                topYOffset = -68;
                bottomYOffset = 38;
            } else if (mapType == 2) {
                topYOffset = -35;
                bottomYOffset = 40;
            } else {
                topYOffset = -50;
                bottomYOffset = 40;
            }
            // On later waves the player already exists, and only its vertical limits change; on
            // the first load the player is built later with the same values.
            if (player != null) {
                player.minY = topY + topYOffset;
                player.maxY = bottomY + bottomYOffset;
            }
        }
        // Each frame adds loadStep, then does at most one loader step, chosen by the first missing
        // piece. Example for a first load: eight steps bring progress to 16. The increment then
        // grows by 2 each frame, giving 18, 22, 28, 36, 46, 58, 72, 88 and 106, so the ninth
        // waiting frame sets loaded and clamps the value to 100.
        loadProgress += loadStep;
        if (goldPopups == null) {
            goldPopups = new GoldPopup[3];
            for (int i = 0; i < goldPopups.length; i++) {
                goldPopups[i] = new GoldPopup();
            }
            return;
        }
        if (comboTexts == null) {
            comboTexts = new ComboText[3];
            for (int i = 0; i < comboTexts.length; i++) {
                comboTexts[i] = new ComboText();
            }
            return;
        }
        if (itemTable == null) {
            itemTable = new ItemTable();
            loadStats();
        } else if (shadowImage == null) {
            shadowImage = GraphicsUtil.loadImage("/Battle/shadow.png");
        } else if (hitEffectImages == null) {
            // This step also sets the round limit to 680 and empties energy by adding its
            // negative, so the battle starts with no energy.
            Inventory.setRoundLimit(680);
            Inventory.addEnergy(-Inventory.getEnergy());
            hitEffectImages = GraphicsUtil.loadImageSequence(4, 0, "/Battle/atkeffect/", ".png");
        } else if (player == null) {
            // The player is built with the current vertical band, the horizontal bounds and the
            // intro flag.
            player = new PlayerSprite(topY + topYOffset, bottomY + bottomYOffset, leftBound, rightBound, intro);
        } else {
            if (background != null) {
                if (enemies == null) {
                    // drawOrder holds one entry per enemy, one for the player and one per effect
                    // slot. Enemies of the same type share one row of enemyImages, so only one
                    // frame set per distinct type is loaded.
                    enemies = new Enemy[waveEnemies.length];
                    drawOrder = new DrawOrder[enemies.length + 1 + effectSlots.length];
                    for (int i = 0; i < drawOrder.length; i++) {
                        drawOrder[i] = new DrawOrder();
                    }
                    enemyTypes = uniqueTypes(waveEnemies);
                    enemyImages = new Image[enemyTypes.length][];
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i] == null) {
                            enemies[i] = new Enemy();
                            enemies[i].typeId = waveEnemies[i];
                            if (enemies[i].typeId >= 0) {
                                enemies[i].setStage(stage);
                                loadEnemyImages(i);
                                enemies[i].halfWidth = enemyImages[enemies[i].imageSet][0].getWidth() / 2;
                                enemies[i].height = enemyImages[enemies[i].imageSet][0].getHeight();
                                enemies[i].facing = 0;
                                // New enemies start in world coordinates past the right screen
                                // edge, 20 pixels apart plus a random extra, at a random depth
                                // within the walkable band.
                                enemies[i].x = GameConfig.screenWidth + i * 20 + TrigTable.random(20, 20);
                                enemies[i].y = topY + topYOffset
                                        + TrigTable.random(0, bottomY - topY + bottomYOffset - topYOffset);
                            } else {
                                enemies[i].x = 0;
                                enemies[i].y = 0;
                            }
                        }
                    }
                    return;
                }
                loadStep += 2;
                if (loadProgress >= 100) {
                    loadStep = 2;
                    // Music starts each time loading ends, so it restarts with every new wave.
                    MidiPlayer.playMidi("/mid/1.mid", -1);
                    MidiPlayer.resume();
                    loadProgress = 100;
                    loaded = true;
                }
                return;
            }
            background = new SceneBackground(mapType);
        }
    }

    /**
     * Pushes at most one new label per frame while comboCount is ahead of shownCombo. It ends the
     * combo after 20 frames with no new label, not counting frames spent in the menu, and then
     * clears all labels and counts so paint() can re-arm it at the next 3-hit streak. If all three
     * labels are busy, no label is added, but the idle timer still resets.
     */
    private void drawCombo(Graphics graphics) {
        if (maxCombo < comboCount) {
            maxCombo = comboCount;
        }
        if (comboCount > shownCombo) {
            int i = 0;
            while (i < comboTexts.length) {
                if (comboTexts[i].active) {
                    i++;
                    continue;
                }
                comboTexts[i].active = true;
                comboTexts[i].x = GameConfig.screenWidth;
                comboTexts[i].y = 35;
                shownCombo++;
                comboTexts[i].count = shownCombo;
                comboTexts[i].offset = 10 + i * 5;
                break;
            }
            comboTimer = 0;
        } else {
            if (!menuOpen) {
                comboTimer++;
            }
            if (comboTimer >= 20) {
                for (int i = 0; i < comboTexts.length; i++) {
                    if (comboTexts[i].active) {
                        comboTexts[i].active = false;
                    }
                    comboCount = 0;
                    shownCombo = 0;
                    comboActive = false;
                }
            }
        }
        // Each active label is drawn at x + digit width + 2 - offset, and offset grows by 25 + i *
        // 5 per frame, so the label slides in from the right. When its right end, 35 pixels past
        // the drawn x, reaches screenWidth - 15, x is solved so the end lands exactly there;
        // earlier slots then take the x and count of the slot after them, and slot i is freed
        // unless it is slot 0.
        for (int i = 0; i < comboTexts.length; i++) {
            if (comboTexts[i].active) {
                GraphicsUtil.drawOutlinedText(graphics,
                        comboTexts[i].count + "\u8fde\u51fb",
                        comboTexts[i].x + String.valueOf(comboTexts[i].count).length() * GraphicsUtil.asciiCharWidth
                                + 2 - comboTexts[i].offset,
                        comboTexts[i].y, (byte) 20, 16777215, 0);
                // Example with screenWidth 240, asciiCharWidth 6, one digit and slot 0: the drawn
                // x goes 238, 213, 188. At 188 the end, 223, is within 225, so x becomes 225 - (8
                // - 60 + 35) = 242, which with offset 60 draws at 190 and ends at 225.
                if (comboTexts[i].x + 35 + String.valueOf(comboTexts[i].count).length() * GraphicsUtil.asciiCharWidth
                        + 2 - comboTexts[i].offset <= GameConfig.screenWidth - 15) {
                    comboTexts[i].x = GameConfig.screenWidth - 15
                            - (String.valueOf(comboTexts[i].count).length() * GraphicsUtil.asciiCharWidth + 2
                                    - comboTexts[i].offset + 35);
                    for (int j = 0; j < i; j++) {
                        comboTexts[j].x = comboTexts[j + 1].x;
                        comboTexts[j].count = comboTexts[j + 1].count;
                    }
                    if (i != 0) {
                        comboTexts[i].active = false;
                    }
                    continue;
                }
                comboTexts[i].offset += 25 + i * 5;
            }
        }
    }

    /**
     * Draws the results panel and reveals one more line every four frames through resultTimer. One
     * more tick after all six lines are shown sets resultDone, which lets keyPressed leave the
     * battle.
     */
    private void drawResult(Graphics graphics) {
        String rank = null;
        String[] labels = {"\u6240\u53d7\u4f24\u5bb3:", "\u8fde\u51fb\u6570:", "\u51fb\u5012\u6570:",
                "\u83b7\u5f97\u7ecf\u9a8c:", "\u6280\u80fd\u70b9:", "\u8bc4\u4ef7:"};
        GraphicsUtil.drawFrame(graphics, null, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);
        int centerX = GameConfig.screenWidth / 2;
        int lineHeight = GraphicsUtil.lineHeight + 2;
        // labels.length / 2 * lineHeight is three line heights, which centres the six lines around
        // mid-screen.
        int top = GameConfig.screenHeight / 2 - labels.length / 2 * lineHeight;
        int value = 0;
        if (resultDone) {
            resultLines = labels.length;
        } else if (resultTimer > 2) {
            if (resultLines >= labels.length) {
                resultLines = labels.length;
                resultDone = true;
            } else {
                resultLines++;
            }
            resultTimer = 0;
        } else {
            resultTimer++;
        }
        for (int line = 0; line < resultLines; line++) {
            if (line == 0) {
                if ((value = TrigTable.proportion(damageTaken, Inventory.getMaxHp(), 100)) <= 50) {
                    rank = "\u7279\u7b49";
                } else if (value <= 100) {
                    rank = "\u4e0a\u7b49";
                } else if (value <= 150) {
                    rank = "\u4e2d\u7b49";
                } else {
                    rank = "\u4e0b\u7b49";
                }
            } else if (line == 1) {
                value = maxCombo;
            } else if (line == 2) {
                value = kills;
            } else if (line == 3) {
                // The same bonus expression as the one granted in paint(), so the value shown
                // matches the amount passed to Inventory.addExp.
                value = expGained + kills * 50 + TrigTable.proportion((maxCombo - 10) / 5 * 10 + 10, 100, expGained);
            } else if (line == 4) {
                value = skillPointsGained;
            }
            if (line == 0) {
                GraphicsUtil.drawOutlinedText(graphics, labels[line] + value + "%", centerX,
                        top + lineHeight * line, (byte) 17, 16777215, 0);
            } else if (line < labels.length - 1) {
                GraphicsUtil.drawOutlinedText(graphics, labels[line] + value, centerX, top + lineHeight * line,
                        (byte) 17, 16777215, 0);
            } else {
                GraphicsUtil.drawOutlinedText(graphics, labels[line] + rank, centerX, top + lineHeight * line,
                        (byte) 17, 16777215, 0);
            }
        }
        if (leveledUp) {
            GraphicsUtil.drawOutlinedText(graphics, "\u5347\u7ea7\u4e86!", centerX, top + lineHeight * labels.length,
                    (byte) 17, 16777215, 0);
        }
        // Once the results are done, the prompt blinks: it is visible while promptBlink % 10 is
        // below 4, that is counts 0 to 3 and 10 to 13. promptBlink then stops at 20, where 20 % 10
        // is 0, so the prompt stays on.
        if (resultDone) {
            if (promptBlink % 10 < 4) {
                GraphicsUtil.drawOutlinedText(graphics, "\u6309\u4efb\u610f\u952e\u8fd4\u56de",
                        GameConfig.screenWidth / 2, GameConfig.screenHeight - lineHeight - 5, (byte) 17, 16777215, 0);
            }
            promptBlink++;
            if (promptBlink > 20) {
                promptBlink = 20;
            }
        }
    }

    /**
     * Draws the pause menu and applies requests queued by keyPressed. The first call sets
     * menuReady. A pending resumeRequested closes the menu, and a pending subMenuRequested opens
     * the sub-screen chosen by the quest, settings or quit flag; both are checked only while no
     * sub-screen is open.
     */
    private void drawMenu(Graphics graphics) {
        if (!menuReady) {
            menuReady = true;
        }
        if ((resumeRequested || subMenuRequested) && !subMenuOpen) {
            if (!subMenuRequested) {
                menuReady = false;
                menuOpen = false;
                resumeRequested = false;
            } else {
                subMenuOpen = true;
            }
        }
        int lineHeight = GraphicsUtil.lineHeight + 2;
        GraphicsUtil.drawFrame(graphics, null, 10, 10, GameConfig.screenWidth - 10, GameConfig.screenHeight - 20, true);
        for (int i = 0; i < menuItems.length; i++) {
            int color = 16777215;
            if (menuCursor == i) {
                color = 16763904;
            }
            GraphicsUtil.drawOutlinedText(graphics, menuItems[i], GameConfig.screenWidth / 2,
                    GameConfig.screenHeight / 2 - lineHeight * 2 + i * lineHeight, (byte) 17, color, 0);
        }
        GraphicsUtil.drawOutlinedText(graphics, "#\u5e2e\u52a9", GameConfig.screenWidth / 2, 15, (byte) 17, 16777215, 0);
        GraphicsUtil.drawOutlinedText(graphics, "\u786e\u5b9a", 20, GameConfig.screenHeight - 22, (byte) 36, 16777215, 0);
        GraphicsUtil.drawOutlinedText(graphics, "\u53d6\u6d88", GameConfig.screenWidth - 22,
                GameConfig.screenHeight - 20, (byte) 40, 16777215, 0);
        // Sub-screens are drawn over the main menu, which stays visible beneath them.
        if (subMenuOpen) {
            if (questMenuOpen) {
                // The two quest images load together, so tileImage being null stands for both
                // missing; keyPressed nulls both when leaving the quest list.
                if (tileImage == null) {
                    arrowImage = GraphicsUtil.loadImage("/other/drawitem/jiantou.png");
                    tileImage = GraphicsUtil.loadImage("/other/drawitem/tile.png");
                }
                lineHeight = GraphicsUtil.lineHeight + 2;
                if (!questDetailOpen) {
                    GraphicsUtil.drawFrame(graphics, null, 0, GameConfig.screenHeight / 2 - lineHeight * 2 / 2 - 5,
                            GameConfig.screenWidth, GameConfig.screenHeight / 2 + 5 + lineHeight * 4 / 2, true);
                    for (int i = 0; i < questTypes.length; i++) {
                        if (i == questCursor) {
                            GraphicsUtil.drawOutlinedText(graphics, questTypes[i], GameConfig.screenWidth / 2,
                                    GameConfig.screenHeight / 2 - lineHeight + i * lineHeight, (byte) 17, 16769416, 0);
                        } else {
                            GraphicsUtil.drawOutlinedText(graphics, questTypes[i], GameConfig.screenWidth / 2,
                                    GameConfig.screenHeight / 2 - lineHeight + i * lineHeight, (byte) 17, 16777215, 0);
                        }
                    }
                    GraphicsUtil.drawOutlinedText(graphics, "\u786e\u5b9a", 5,
                            GameConfig.screenHeight / 2 - lineHeight + lineHeight * 2, (byte) 20, 16777215, 0);
                    GraphicsUtil.drawOutlinedText(graphics, "\u8fd4\u56de", GameConfig.screenWidth - 5,
                            GameConfig.screenHeight / 2 - lineHeight + lineHeight * 2, (byte) 24, 16777215, 0);
                    questBlinkTimer++;
                    if (questBlinkTimer > 2) {
                        questBlinkTimer = 0;
                    }
                } else {
                    // Detail view: the text area runs from one line below top to one line above
                    // bottom and is clipped to that area while drawing.
                    int top = GameConfig.screenHeight / 2 - lineHeight * 8 / 2 - 5;
                    int bottom = GameConfig.screenHeight / 2 + 5 + lineHeight * 6 / 2;
                    GraphicsUtil.drawFrame(graphics, null, 0, top, GameConfig.screenWidth, bottom, true);
                    // An empty questTitle marks the no-quest case set by keyPressed; it shows only
                    // the frame and the back label.
                    if (!questTitle.equals("")) {
                        graphics.setClip(0, top + lineHeight, GameConfig.screenWidth, bottom - top - (lineHeight << 1));
                        graphics.setColor(16777215);
                        // TextWrap.lineCount is read after this call, so the scroll limits below
                        // use the line count of the text just drawn.
                        TextWrap.drawWrappedText(graphics, questText, GameConfig.screenWidth - 10 - 30, 8,
                                top + lineHeight + questScroll, lineHeight);
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // Scrolling down moves the text up 8 pixels per frame while its last line
                        // is below bottom - lineHeight, and snaps to exactly that limit on
                        // overshoot. Scrolling up moves it back 8 pixels per frame, to at most 0.
                        if (scrollDown) {
                            if (top + lineHeight + questScroll + (TextWrap.lineCount + 1) * lineHeight > bottom - lineHeight) {
                                questScroll -= 8;
                                if (top + lineHeight + questScroll + (TextWrap.lineCount + 1) * lineHeight
                                        < bottom - lineHeight) {
                                    questScroll = bottom - lineHeight
                                            - (top + lineHeight + (TextWrap.lineCount + 1) * lineHeight);
                                }
                            }
                        } else if (scrollUp && questScroll < 0) {
                            questScroll += 8;
                            if (questScroll > 0) {
                                questScroll = 0;
                            }
                        }
                        GraphicsUtil.drawOutlinedText(graphics, questTitle, GameConfig.screenWidth / 2, top + 5,
                                (byte) 17, 16769416, 0);
                        GraphicsUtil.drawClippedImage(graphics, arrowImage, GameConfig.screenWidth - 8 - arrowImage.getWidth(),
                                top + 5, arrowImage.getWidth(), arrowImage.getHeight() / 2, 0, 0, (byte) 20);
                        // scroll bar thumb position
                        int thumbOffset = TrigTable.proportion(questScroll,
                                bottom - lineHeight - (top + lineHeight + (TextWrap.lineCount + 1) * lineHeight),
                                bottom - arrowImage.getHeight() / 2 - 5 - tileImage.getHeight()
                                        - (top + 5 + arrowImage.getHeight() / 2));
                        // The thumb offset comes from passing TrigTable.proportion the scroll
                        // offset, its lowest reachable value and the free track length between the
                        // two arrow halves; both offsets are 0 or negative.
                        graphics.drawImage(tileImage,
                                GameConfig.screenWidth - 8 - 1 - arrowImage.getWidth() / 2 - tileImage.getWidth() / 2,
                                top + 5 + arrowImage.getHeight() / 2 + thumbOffset, 20);
                        GraphicsUtil.drawClippedImage(graphics, arrowImage, GameConfig.screenWidth - 8 - arrowImage.getWidth(),
                                bottom - arrowImage.getHeight() / 2 - 5, arrowImage.getWidth(),
                                arrowImage.getHeight() / 2, 0, arrowImage.getHeight() / 2, (byte) 20);
                    }
                    GraphicsUtil.drawOutlinedText(graphics, "\u8fd4\u56de",
                            GameConfig.screenWidth - 5 - 3 - arrowImage.getWidth(), bottom, (byte) 40, 16769416, 0);
                }
            } else if (settingsOpen) {
                // Settings: the volume, from 0 to 100, changes by 1 per frame while an adjust key
                // is held, and keyReleased applies it through MidiPlayer.setVolume.
                lineHeight = GraphicsUtil.lineHeight + 2;
                GraphicsUtil.drawFrame(graphics, null, 0, GameConfig.screenHeight / 2 - lineHeight * 2 / 2 - 5,
                        GameConfig.screenWidth, GameConfig.screenHeight / 2 + 5 + lineHeight * 5 / 2, true);
                int labelY = GameConfig.screenHeight / 2;
                if (digitImage == null) {
                    digitImage = GraphicsUtil.loadImage("/other/drawitem/math.png");
                    featherImage = GraphicsUtil.loadImage("/other/drawitem/yumao0.png");
                }
                GraphicsUtil.drawOutlinedText(graphics, "\u97f3\u91cf", 30, labelY + 3, (byte) 20, 16777215, 0);
                GraphicsUtil.drawOutlinedText(graphics, "\u8fd4\u56de", GameConfig.screenWidth - 5,
                        GameConfig.screenHeight / 2 - lineHeight + lineHeight * 3 - 2, (byte) 24, 16769416, 0);
                int rowY = GameConfig.screenHeight / 2 + 10;
                SpriteRenderer.drawSprite(graphics, featherImage, 70, rowY, 20, 1);
                GraphicsUtil.drawImageCharacters(graphics, digitImage, 75 + featherImage.getWidth(), rowY, 7, 11,
                        String.valueOf(MidiPlayer.volume));
                graphics.drawImage(featherImage,
                        70 + featherImage.getWidth() + 10 + String.valueOf(MidiPlayer.volume).length() * 7 + 2, rowY,
                        20);
                if (scrollUp) {
                    if (--MidiPlayer.volume < 0) {
                        MidiPlayer.volume = 0;
                    }
                } else if (scrollDown && ++MidiPlayer.volume > 100) {
                    MidiPlayer.volume = 100;
                }
            } else if (quitMenuOpen) {
                // Quit confirmation; on confirm, keyPressed sends game state 23.
                lineHeight = GraphicsUtil.lineHeight + 2;
                int textY = GameConfig.screenHeight / 2 - lineHeight + 5;
                GraphicsUtil.drawFrame(graphics, null, 0, GameConfig.screenHeight / 2 - lineHeight * 2 / 2 - 5,
                        GameConfig.screenWidth, GameConfig.screenHeight / 2 + 5 + lineHeight * 6 / 2, true);
                GraphicsUtil.drawOutlinedText(graphics, "\u7559\u5f97\u9752\u5c71\u5728,", GameConfig.screenWidth / 2,
                        textY - 2, (byte) 17, 16777215, 0);
                GraphicsUtil.drawOutlinedText(graphics, "\u4e0d\u6015\u6ca1\u67f4\u70e7!", GameConfig.screenWidth / 2,
                        textY + lineHeight - 2, (byte) 17, 16777215, 0);
                GraphicsUtil.drawOutlinedText(graphics, "\u6682\u4e14\u64a4\u9000\u5427!?", GameConfig.screenWidth / 2,
                        textY + lineHeight * 2 - 2, (byte) 17, 16777215, 0);
                GraphicsUtil.drawOutlinedText(graphics, "\u786e\u5b9a", 5, textY + 3 * lineHeight - 2, (byte) 20,
                        16777215, 0);
                GraphicsUtil.drawOutlinedText(graphics, "\u8fd4\u56de", GameConfig.screenWidth - 5,
                        textY + lineHeight * 3 - 2, (byte) 24, 16777215, 0);
            }
        }
        // Help is drawn over the menu. The HelpScreen is created on first use, and its images are
        // released as soon as it reports finished, so reopening help builds a new one.
        if (helpOpen) {
            if (helpScreen == null) {
                helpScreen = new HelpScreen(true, 1);
            }
            helpScreen.paint(graphics);
            if (helpScreen.finished) {
                helpScreen.releaseImages();
                helpScreen = null;
                helpOpen = false;
            }
        }
    }

    /**
     * Drops each frame set but keeps the array, so loadEnemyImages reloads any set it finds null.
     * It is called when the battle is won and from resetWave.
     */
    private void clearEnemyImages() {
        for (int i = 0; i < enemyImages.length; i++) {
            enemyImages[i] = null;
        }
    }

    /**
     * Runs game logic for every live enemy once per unpaused frame: kill bookkeeping and rewards,
     * Enemy.update, the player's hits on the enemy, the enemy's hits on the player, and the target
     * panel. After the loop it marks the wave cleared when no enemy is alive.
     */
    private void updateEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            Enemy enemy = enemies[i];
            if (enemy.alive) {
                // After a boss kill, every other live enemy is knocked down without turning and
                // set to 0 HP; rewards for them are withheld below because bossKilled is set.
                if (bossKilled) {
                    if (!enemy.knockedDown) {
                        enemy.state = 3;
                        knockDown(i, true);
                    }
                    enemy.hp = 0;
                }
                // Rewards and quest progress are granted here when an enemy at 0 HP is neither
                // knocked down nor already dead; dead is set right after, so each enemy pays out
                // once.
                if (!enemy.knockedDown && enemy.hp <= 0 && !enemy.dead) {
                    if (!bossKilled && !battleWon) {
                        addGold(enemy.gold);
                        kills++;
                        expGained += enemy.exp;
                        skillPointsGained += enemy.skillPoints;
                    }
                    enemy.hp = 0;
                    enemy.dead = true;
                    if (enemy.dead) {
                        // Only target ids of 1000 and above count toward quests. A row counts when
                        // column 1 is 1 and column 2 matches, and row 1 also needs column 0 other
                        // than -1. Column 3 is capped at column 4, and reaching it sets column 1
                        // to 2, so 4 of 5 becomes 5 of 5 with state 2.
                        if (enemy.questTargetId >= 1000) {
                            for (int q = 0; q < Inventory.quests.length; q++) {
                                if (Inventory.quests[q][1] == 1
                                        && (q == 0 && Inventory.quests[q][1] != 0 || q == 1 && Inventory.quests[q][0] != -1)
                                        && Inventory.quests[q][2] == enemy.questTargetId) {
                                    Inventory.quests[q][3]++;
                                    if (Inventory.quests[q][3] >= Inventory.quests[q][4]) {
                                        Inventory.quests[q][3] = Inventory.quests[q][4];
                                        Inventory.quests[q][1] = 2;
                                    }
                                }
                            }
                        }
                        // death sparks
                        for (int k = 0; k < enemy.particles.length; k++) {
                            if (enemy.particles[k] == null) {
                                enemy.particles[k] = new Particle();
                                // Only empty spark slots are filled. Each spark is placed across
                                // the sprite's width at the enemy's y, with random distance, size
                                // and speed, and drawEnemy animates it.
                                enemy.particles[k].x = TrigTable.randomOffset(
                                        enemy.x - enemyImages[enemy.imageSet][enemy.getFrame()].getWidth() / 2,
                                        enemyImages[enemy.imageSet][enemy.getFrame()].getWidth());
                                enemy.particles[k].y = enemy.y;
                                enemy.particles[k].angle = 270;
                                enemy.particles[k].distance = TrigTable.random(0, 5);
                                enemy.particles[k].size = TrigTable.random(1, 5);
                                enemy.particles[k].speed = TrigTable.random(1, 2);
                                enemy.particles[k].tick = 0;
                                enemy.particles[k].tickLimit = 5;
                            }
                        }
                    }
                }
                enemy.update(player.getX(), player.getY(), player.halfWidth, player.height, cameraX,
                        bottomY + bottomYOffset, topY + topYOffset, false, 10 - i * 3);
                // player hits enemy
                if ((player.attacking || player.usingSkill) && !player.dead && !enemy.knockedDown && !player.finishing
                        && !enemy.dead && !enemy.evading && Math.abs(player.getY() - enemy.y) <= 10
                        && intersects(player.getAttackBox(), enemy.bodyRect)) {
                    // An enemy already in state 3, or one that is guarding, takes no further hit,
                    // so each hit adds one to the combo only once. A kind 3 enemy in state 2 hit
                    // by a normal attack starts guarding instead of entering state 3, but still
                    // takes this hit's damage.
                    if (enemy.state != 3 && !enemy.guarding) {
                        comboCount++;
                        if (!hitThisFrame) {
                            hitThisFrame = true;
                        }
                        if (enemy.kind == 3 && enemy.state == 2 && !player.usingSkill) {
                            enemy.guarding = true;
                        } else {
                            enemy.state = 3;
                        }
                        player.hitLanded = true;
                        // A skill halves the roll, which makes it likelier to fall at or under
                        // critRate. Example: with critRate 40, a roll of 60 misses on a normal
                        // attack but becomes 30 and crits with a skill.
                        int roll = TrigTable.random(1, 99);
                        if (player.usingSkill) {
                            enemy.hitStun = 0;
                        } else {
                            enemy.hitStun = 5;
                        }
                        if (player.usingSkill) {
                            roll /= 2;
                        }
                        int damage = attack;
                        if (player.usingSkill) {
                            damage = skillAttack / 2 + weaponPower;
                        }
                        // A crit multiplies damage by 150 / 100 in integer arithmetic, so 25
                        // becomes 37. Normal attacks also charge energy: 3 on a crit and 1
                        // otherwise.
                        if (roll <= critRate) {
                            enemy.critical = true;
                            damage = damage * 150 / 100;
                            if (!player.usingSkill) {
                                Inventory.addEnergy(3);
                            }
                        } else if (!player.usingSkill) {
                            Inventory.addEnergy(1);
                        }
                        // TrigTable.proportion applied to a random value and the damage adds
                        // variance before the enemy's defense is subtracted; a negative result is
                        // raised to 0.
                        enemy.damageTaken = damage + TrigTable.proportion(TrigTable.random(-20, 40), 100, damage)
                                - enemy.defense;
                        if (enemy.damageTaken < 0) {
                            enemy.damageTaken = 0;
                        }
                        enemy.showDamage = true;
                        if (!enemy.critical) {
                            enemy.damageDirection = (byte) TrigTable.random(0, 1);
                        } else {
                            enemy.damageDirection = enemy.knockDirection;
                        }
                        if (enemy.damageTaken <= 0) {
                            enemy.damageTaken = 0;
                        }
                        enemy.hp -= enemy.damageTaken;
                        // Action indexes below 3 push the enemy away from the player by its
                        // knockback, and higher ones knock it down. An enemy at 0 HP ends up
                        // knocked down either way.
                        if (player.getActionIndex() < 3) {
                            int knockback = enemy.knockback;
                            if (player.getX() < enemy.x - cameraX) {
                                enemy.x += knockback;
                            } else {
                                enemy.x -= knockback;
                            }
                        } else if (!enemy.knockedDown) {
                            knockDown(i, false);
                        }
                        if (enemy.hp <= 0 && !enemy.knockedDown) {
                            knockDown(i, false);
                        }
                        // A kind 3 enemy pays out at once and sets bossKilled, which withholds the
                        // normal reward path for it and for everyone else.
                        if (enemy.hp <= 0) {
                            if (enemy.kind == 3 && !bossKilled) {
                                addGold(enemy.gold);
                                expGained += enemy.exp;
                                skillPointsGained += enemy.skillPoints;
                                kills++;
                                bossKilled = true;
                            }
                        }
                        // The hit flash is placed at the middle of the current frame in screen
                        // coordinates, with effectFacing 1 when the player is to the right of the
                        // enemy.
                        enemy.hitEffect = true;
                        if (player.getX() > enemy.x - cameraX) {
                            enemy.effectFacing = 1;
                        } else {
                            enemy.effectFacing = 0;
                        }
                        enemy.effectFrame = 0;
                        enemy.effectTimer = 0;
                        enemy.effectX = enemy.x - cameraX;
                        enemy.effectY = enemy.y - enemyImages[enemy.imageSet][enemy.getFrame()].getHeight() / 2;
                        int value = enemy.damageTaken;
                        // Numbers are stored in world coordinates by adding cameraX back, so they
                        // stay in place when the camera scrolls. The first free slot is used at
                        // speed 30; if all slots are active, the first slot without an overflow
                        // number takes a second number at speed 18.
                        int offset = cameraX;
                        for (int k = 0; k < enemy.damageNumbers.length; k++) {
                            if (!enemy.damageNumbers[k].active) {
                                enemy.damageNumbers[k].active = true;
                                enemy.damageNumbers[k].value = value;
                                enemy.damageNumbers[k].direction = enemy.damageDirection;
                                enemy.damageNumbers[k].x = enemy.effectX + offset;
                                enemy.damageNumbers[k].y = enemy.effectY;
                                enemy.damageNumbers[k].speed = 30;
                                enemy.damageNumbers[k].timer = 0;
                                break;
                            }
                            if (k == enemy.damageNumbers.length - 1) {
                                for (int k2 = 0; k2 < enemy.damageNumbers.length; k2++) {
                                    if (!enemy.damageNumbers[k2].overflow) {
                                        enemy.damageNumbers[k2].overflow = true;
                                        enemy.damageNumbers[k2].value = value;
                                        enemy.damageNumbers[k2].direction = enemy.damageDirection;
                                        enemy.damageNumbers[k2].x = enemy.effectX + offset;
                                        enemy.damageNumbers[k2].y = enemy.effectY;
                                        enemy.damageNumbers[k2].speed = 18;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // enemy hits player
                if (enemy.attacking && !player.usingSkill && !player.finishing && !player.dead && !enemy.dead
                        && Math.abs(player.getY() - enemy.y) <= 10 && !enemy.attackLanded
                        && intersects(player.getHitBox(), enemy.attackRect)) {
                    // A kind 1 enemy's projectile is removed on contact by clearing its box. Other
                    // kinds set attackLanded, so one swing hits at most once while that flag stays
                    // set.
                    if (enemy.kind == 1) {
                        enemy.projectileActive = false;
                        enemy.attackRect[0] = 0;
                        enemy.attackRect[1] = 0;
                        enemy.attackRect[2] = 0;
                        enemy.attackRect[3] = 0;
                    } else {
                        enemy.attackLanded = true;
                    }
                    player.showDamage = true;
                    if (!hitThisFrame) {
                        hitThisFrame = true;
                    }
                    // A kind 3 enemy in state 4 starts a finishing blow: the player falls away
                    // from the enemy and the damage below rises by half.
                    if (enemy.state == 4 && enemy.kind == 3) {
                        player.finishing = true;
                        if (enemy.x - cameraX <= player.getX()) {
                            player.fall(0);
                        } else {
                            player.fall(1);
                        }
                    }
                    // For facings 0 and 1, hurtDirection is 0 when the enemy and the player face
                    // the same way and 1 when they differ; paint() uses it to choose how the hurt
                    // flash is drawn.
                    if (!player.finishing) {
                        if (enemy.facing == 0) {
                            if (player.getFacing() != 1) {
                                player.hurtDirection = 0;
                            } else {
                                player.hurtDirection = 1;
                            }
                        } else if (enemy.facing == 1) {
                            if (player.getFacing() == 1) {
                                player.hurtDirection = 0;
                            } else {
                                player.hurtDirection = 1;
                            }
                        }
                        player.hurt = true;
                    }
                    // Crit chance is the enemy's critRate minus evasion, floored at 0, and
                    // compared with TrigTable.random(1, 99).
                    int critChance;
                    if ((critChance = enemy.critRate - evasion) < 0) {
                        critChance = 0;
                    }
                    if (TrigTable.random(1, 99) <= critChance) {
                        player.criticalHit = true;
                    }
                    if (!player.hurtEffect) {
                        player.hurtEffect = true;
                        player.effectX = player.getX();
                        player.effectY = player.getY() - player.height / 2;
                    }
                    // Damage to the player is attack, times 1.5 on a finishing blow, times 1.5
                    // again on a crit, minus defense, plus variance, floored at 0. Example: attack
                    // 40 and defense 10 give 30; a crit gives 60 - 10 = 50; a crit during a
                    // finishing blow gives 60, then 90 - 10 = 80.
                    int damage = enemy.attack;
                    if (player.finishing) {
                        damage = damage * 150 / 100;
                    }
                    if (player.criticalHit) {
                        player.damage = damage * 150 / 100 - defense;
                        player.damageDirection = enemy.knockDirection;
                    } else {
                        player.damage = damage - defense;
                        player.damageDirection = (byte) TrigTable.random(0, 1);
                    }
                    player.damage += TrigTable.proportion(TrigTable.random(-10, 10), 100, player.damage);
                    if (player.damage < 0) {
                        player.damage = 0;
                    }
                    damageTaken += player.damage;
                    Inventory.adjustHp(-player.damage);
                    // Taking damage charges energy by half the damage. HP at or below 0 kills the
                    // player, who falls away from the enemy.
                    Inventory.addEnergy(player.damage / 2);
                    if (Inventory.getHp() <= 0) {
                        player.hurt = false;
                        player.dead = true;
                        if (enemy.x - cameraX <= player.getX()) {
                            player.fall(0);
                        } else {
                            player.fall(1);
                        }
                    }
                    int value = player.damage;
                    // Player damage numbers use the same world-coordinate slot scheme as enemy
                    // numbers, at speed 18 in both kinds of slot.
                    int offset = cameraX;
                    for (int k = 0; k < player.damageNumbers.length; k++) {
                        if (!player.damageNumbers[k].active) {
                            player.damageNumbers[k].active = true;
                            player.damageNumbers[k].value = value;
                            player.damageNumbers[k].direction = player.damageDirection;
                            player.damageNumbers[k].x = player.effectX + offset;
                            player.damageNumbers[k].y = player.effectY;
                            player.damageNumbers[k].speed = 18;
                            break;
                        }
                        if (k == player.damageNumbers.length - 1) {
                            for (int k2 = 0; k2 < player.damageNumbers.length; k2++) {
                                if (!player.damageNumbers[k2].overflow) {
                                    player.damageNumbers[k2].overflow = true;
                                    player.damageNumbers[k2].value = value;
                                    player.damageNumbers[k2].direction = player.damageDirection;
                                    player.damageNumbers[k2].x = player.effectX + offset;
                                    player.damageNumbers[k2].y = player.effectY;
                                    player.damageNumbers[k2].speed = 18;
                                    break;
                                }
                            }
                        }
                    }
                    player.onHurt();
                }
                // A hit this frame points the target panel at this enemy. The first time its HP
                // reaches 0, defeated is set and the panel restarts its blink; later hits on a
                // defeated enemy take targetDefeated from the enemy.
                if (hitThisFrame) {
                    hitThisFrame = false;
                    showEnemyHp = true;
                    targetDefeated = enemy.defeated;
                    if (enemy.hp <= 0) {
                        enemy.hp = 0;
                        if (!enemy.defeated) {
                            enemy.hp = 0;
                            enemy.defeated = true;
                            if (!targetDefeated) {
                                blinkTimer = 0;
                                targetDefeated = true;
                            }
                        }
                    }
                    targetMaxHp = enemy.maxHp;
                    targetHp = enemy.hp;
                    targetName = enemy.name;
                }
            }
        }
        // Wave clear: the loop continues only past enemies that are not alive, so reaching the
        // last index means none are left.
        if (!bossKilled && !waveCleared && !battleWon && loaded) {
            for (int i = 0; i < enemies.length && !enemies[i].alive; i++) {
                if (i == enemies.length - 1) {
                    waveCleared = true;
                }
            }
        }
    }

    /**
     * Used both for hits and for the boss-kill sweep; the sweep passes true so the enemies keep
     * their current facing.
     */
    private void knockDown(int index, boolean keepFacing) {
        if (!keepFacing) {
            if (player.getX() > enemies[index].x - cameraX) {
                enemies[index].facing = 1;
            } else {
                enemies[index].facing = 0;
            }
        }
        // Both timers start at 15, and the enemy is flagged knockedDown. keepFacing false turns the
        // enemy to face the player first.
        enemies[index].knockedDown = true;
        enemies[index].deathTimer = 15;
        enemies[index].fadeTimer = 15;
        enemies[index].fading = true;
    }

    /**
     * Draws one live enemy for its state, then recomputes its bodyRect and attackRect in screen
     * coordinates from the frame just drawn; updateEnemies reads these boxes later in the same
     * frame. Facing 0 draws frames with drawImage, and facing 1 goes through
     * SpriteRenderer.drawSprite with a final argument of 1.
     */
    private void drawEnemy(Graphics graphics, int index) {
        Enemy enemy = enemies[index];
        if (enemy.alive) {
            Image[] frames = enemyImages[enemy.imageSet];
            graphics.drawImage(shadowImage, enemy.x - cameraX - shadowImage.getWidth() / 2,
                    enemy.y - shadowImage.getHeight() / 2, 20);
            // State 4 draws the frame and, for kind 3, two copies of the following frame 20 and 10
            // pixels behind it, on the side given by facing.
            if (enemy.state == 4) {
                if (enemy.facing == 0) {
                    if (enemy.kind == 3) {
                        graphics.drawImage(frames[enemy.getFrame() + 1],
                                enemy.x + 20 - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset, 20);
                        graphics.drawImage(frames[enemy.getFrame() + 1],
                                enemy.x + 10 - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset, 20);
                    }
                    graphics.drawImage(frames[enemy.getFrame()], enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                            enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset, 20);
                } else {
                    if (enemy.kind == 3) {
                        SpriteRenderer.drawSprite(graphics, frames[enemy.getFrame() + 1],
                                enemy.x - 20 - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset, 20, 1);
                        SpriteRenderer.drawSprite(graphics, frames[enemy.getFrame() + 1],
                                enemy.x - 10 - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset, 20, 1);
                    }
                    SpriteRenderer.drawSprite(graphics, frames[enemy.getFrame()],
                            enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                            enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset, 20, 1);
                }
            }
            // State 5 draws the frame on two of every four blinkTimer values and animates the
            // death sparks, which are skipped after a boss kill. Kinds 2 and 4 sit 10 pixels
            // lower.
            if (enemy.state == 5) {
                int offsetY = 0;
                if (enemy.kind == 3) {
                    offsetY = 0;
                }
                if (enemy.kind == 2 || enemy.kind == 4) {
                    offsetY = 10;
                }
                if (enemy.blinkTimer % 4 < 2) {
                    if (enemy.facing == 0) {
                        graphics.drawImage(frames[enemy.getFrame()],
                                enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y + offsetY - frames[enemy.getFrame()].getHeight() + groundOffset, 20);
                    } else {
                        SpriteRenderer.drawSprite(graphics, frames[enemy.getFrame()],
                                enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y + offsetY - frames[enemy.getFrame()].getHeight() + groundOffset, 20, 1);
                    }
                }
                if (!bossKilled) {
                    for (int k = 0; k < enemy.particles.length; k++) {
                        Particle particle = enemy.particles[k];
                        if (particle != null) {
                            graphics.setColor(16777215);
                            graphics.fillArc(particle.x - cameraX - particle.size / 2
                                            + (particle.distance * TrigTable.cos(particle.angle) >> 10),
                                    particle.y + (particle.distance * TrigTable.sin(particle.angle) >> 10)
                                            - particle.size / 2, particle.size, particle.size, 0, 360);
                            particle.distance += particle.speed;
                            // A spark shrinks by 1 once tick exceeds tickLimit. With limit 5 that is
                            // every 7 frames, so a size 5 spark lasts 35 frames. It is removed
                            // below size 1.
                            if (particle.tick > particle.tickLimit) {
                                particle.size--;
                                particle.tick = 0;
                                if (particle.size < 1) {
                                    enemy.particles[k] = null;
                                }
                            } else {
                                particle.tick++;
                            }
                        }
                    }
                }
            }
            // The states below draw while the enemy has HP and is not dead, or while it is knocked
            // down.
            if (!enemy.dead && enemy.hp > 0 || enemy.knockedDown) {
                if (enemy.state == 0) {
                    if (enemy.facing == 0) {
                        graphics.drawImage(frames[enemy.getFrame()],
                                enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset, 20);
                    } else {
                        SpriteRenderer.drawSprite(graphics, frames[enemy.getFrame()],
                                enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset, 20, 1);
                    }
                }
                if (enemy.state == 1 || enemy.state == 2) {
                    // A flying projectile's box is taken from its current frame. Its x moves by
                    // projectileSpeed, and the speed grows by 1 each frame, so it accelerates:
                    // from speed 4 it covers 4, 5 and 6 pixels on successive frames.
                    if (enemy.projectileActive) {
                        enemy.attackRect[1] = enemy.projectileY - enemy.height / 2 - 20
                                - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight()
                                - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight() / 2
                                + groundOffset + 25;
                        enemy.attackRect[2] = frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth();
                        enemy.attackRect[3] = frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight();
                        if (enemy.projectileDirection == 0) {
                            enemy.attackRect[0] = enemy.projectileX - cameraX
                                    - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth() / 2
                                    - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth();
                            graphics.drawImage(frames[enemy.getProjectileFrame() + enemy.projectileFrame],
                                    enemy.projectileX - cameraX
                                            - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth() / 2,
                                    enemy.projectileY - enemy.height / 2 - 20
                                            - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight() / 2
                                            + groundOffset + 25,
                                    40);
                            enemy.projectileX -= enemy.projectileSpeed;
                            enemy.projectileSpeed++;
                        } else {
                            enemy.attackRect[0] = enemy.projectileX - cameraX
                                    + frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth() / 2;
                            SpriteRenderer.drawSprite(graphics, frames[enemy.getProjectileFrame() + enemy.projectileFrame],
                                    enemy.projectileX - cameraX
                                            + frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth() / 2,
                                    enemy.projectileY - enemy.height / 2 - 20
                                            - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight() / 2
                                            + groundOffset + 25,
                                    36, 1);
                            enemy.projectileX += enemy.projectileSpeed;
                            enemy.projectileSpeed++;
                        }
                    }
                    // Attack frames are getFrame() + attackFrame; kind 3 also shows its projectile
                    // frame on the enemy while projectileVisible is set.
                    if (enemy.attacking) {
                        if (enemy.facing == 0) {
                            graphics.drawImage(frames[enemy.getFrame() + enemy.attackFrame],
                                    enemy.x - cameraX - frames[enemy.getFrame() + enemy.attackFrame].getWidth() / 2,
                                    enemy.y - frames[enemy.getFrame() + enemy.attackFrame].getHeight() + groundOffset, 20);
                            if (enemy.projectileVisible) {
                                if (enemy.kind == 3) {
                                    graphics.drawImage(frames[enemy.getProjectileFrame() + enemy.projectileFrame],
                                            enemy.x - cameraX
                                                    - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth() / 2,
                                            enemy.y - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight() / 2
                                                    + groundOffset,
                                            40);
                                }
                            }
                        } else {
                            SpriteRenderer.drawSprite(graphics, frames[enemy.getFrame() + enemy.attackFrame],
                                    enemy.x - cameraX - frames[enemy.getFrame() + enemy.attackFrame].getWidth() / 2,
                                    enemy.y - frames[enemy.getFrame() + enemy.attackFrame].getHeight() + groundOffset, 20, 1);
                            if (enemy.projectileVisible) {
                                if (enemy.kind == 3) {
                                    SpriteRenderer.drawSprite(graphics,
                                            frames[enemy.getProjectileFrame() + enemy.projectileFrame],
                                            enemy.x - cameraX
                                                    + frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth() / 2,
                                            enemy.y - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight() / 2
                                                    + groundOffset + 25,
                                            36, 1);
                                }
                            }
                        }
                    } else {
                        // Walking frames are looked up through frameTable at getFrame() +
                        // walkFrame.
                        if (enemy.facing == 0) {
                            graphics.drawImage(frames[enemy.frameTable[enemy.getFrame() + enemy.walkFrame]],
                                    enemy.x - cameraX
                                            - frames[enemy.frameTable[enemy.getFrame() + enemy.walkFrame]].getWidth() / 2,
                                    enemy.y - frames[enemy.frameTable[enemy.getFrame() + enemy.walkFrame]].getHeight()
                                            + groundOffset,
                                    20);
                        } else {
                            SpriteRenderer.drawSprite(graphics, frames[enemy.frameTable[enemy.getFrame() + enemy.walkFrame]],
                                    enemy.x - cameraX
                                            - frames[enemy.frameTable[enemy.getFrame() + enemy.walkFrame]].getWidth() / 2,
                                    enemy.y - frames[enemy.frameTable[enemy.getFrame() + enemy.walkFrame]].getHeight()
                                            + groundOffset,
                                    20, 1);
                        }
                    }
                }
                // State 3 adds the enemy's offsetX and offsetY, and knocked-down enemies of kinds
                // 2 and 4 sit 10 pixels lower.
                if (enemy.state == 3) {
                    int offsetY = 0;
                    if (enemy.kind == 3) {
                        offsetY = 0;
                    }
                    if (enemy.kind == 2 || enemy.kind == 4) {
                        if (enemy.knockedDown) {
                            offsetY = 10;
                        }
                    }
                    if (enemy.facing == 0) {
                        graphics.drawImage(frames[enemy.getFrame()],
                                enemy.x + enemy.offsetX - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y + offsetY + enemy.offsetY - frames[enemy.getFrame()].getHeight() + groundOffset, 20);
                    } else {
                        SpriteRenderer.drawSprite(graphics, frames[enemy.getFrame()],
                                enemy.x + enemy.offsetX - cameraX - frames[enemy.getFrame()].getWidth() / 2,
                                enemy.y + offsetY + enemy.offsetY - frames[enemy.getFrame()].getHeight() + groundOffset, 20,
                                1);
                    }
                }
            }
            if (enemy.hitEffect) {
                if (enemy.effectFacing == 0) {
                    graphics.drawImage(hitEffectImages[enemy.effectFrame],
                            enemy.effectX - hitEffectImages[enemy.effectFrame].getWidth() / 2,
                            enemy.effectY - hitEffectImages[enemy.effectFrame].getHeight() / 2, 20);
                } else if (enemy.effectFacing == 1) {
                    SpriteRenderer.drawSprite(graphics, hitEffectImages[enemy.effectFrame],
                            enemy.effectX - hitEffectImages[enemy.effectFrame].getWidth() / 2,
                            enemy.effectY - hitEffectImages[enemy.effectFrame].getHeight() / 2, 20, 1);
                }
            }
            // Enemy damage numbers drift sideways at half speed and rise at full speed. While
            // unpaused, speed drops by 8 per frame; once it reaches 0, timer counts to 9 and frees
            // the slot. Example at speed 30: the number rises 30, 22, 14 and 6, 72 pixels in all,
            // then holds for eight more frames. showDamage clears once every slot is free.
            if (enemy.showDamage) {
                for (int k = 0; k < enemy.damageNumbers.length; k++) {
                    if (enemy.damageNumbers[k].active || enemy.damageNumbers[k].overflow) {
                        if (enemy.damageNumbers[k].direction == 0) {
                            enemy.damageNumbers[k].x -= enemy.damageNumbers[k].speed / 2;
                        } else if (enemy.damageNumbers[k].direction == 1) {
                            enemy.damageNumbers[k].x += enemy.damageNumbers[k].speed / 2;
                        }
                        enemy.damageNumbers[k].y -= enemy.damageNumbers[k].speed;
                        GraphicsUtil.drawOutlinedText(graphics, String.valueOf(enemy.damageNumbers[k].value),
                                enemy.damageNumbers[k].x - cameraX, enemy.damageNumbers[k].y, (byte) 20, 16777215, 0);
                        if (!menuOpen) {
                            enemy.damageNumbers[k].speed -= 8;
                            if (enemy.damageNumbers[k].speed <= 0) {
                                enemy.damageNumbers[k].timer++;
                                enemy.damageNumbers[k].speed = 0;
                                if (enemy.damageNumbers[k].timer > 8) {
                                    enemy.damageNumbers[k].active = false;
                                    enemy.damageNumbers[k].overflow = false;
                                }
                            }
                        }
                    }
                }
                for (int k = 0; k < enemy.damageNumbers.length
                        && (!enemy.damageNumbers[k].active && !enemy.damageNumbers[k].overflow); k++) {
                    if (k == enemy.damageNumbers.length - 1) {
                        enemy.showDamage = false;
                    }
                }
            }
            // update body and attack boxes for collision
            if (!enemy.attacking) {
                // The box from the last swing is cleared on every frame the enemy is not
                // attacking.
                enemy.attackRect[0] = 0;
                enemy.attackRect[1] = 0;
                enemy.attackRect[2] = 0;
                enemy.attackRect[3] = 0;
            }
            // Boxes are inset from the frame size according to kind. During attacks, attackRect
            // gets a fixed-size box only on one attack frame per kind: frame 2 for kind 0, frame 1
            // for kinds 2 and 4, and frame 1 or the projectile frame 2 for kind 3. Kind 1 attacks
            // through its projectile, whose box is set while it is drawn.
            switch (enemy.state) {
                case 0:
                case 1:
                case 2:
                    if (!enemy.attacking) {
                        if (enemy.kind == 0) {
                            enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2 + 10;
                            enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset;
                            enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth() - 10;
                            enemy.bodyRect[3] = frames[enemy.getFrame()].getHeight();
                        } else if (enemy.kind == 3) {
                            enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                            enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset + 10;
                            enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth();
                            enemy.bodyRect[3] = frames[enemy.getFrame()].getHeight() - 10;
                            if (enemy.facing == 0) {
                                enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                            }
                        } else if (enemy.kind == 1 || enemy.kind == 2 || enemy.kind == 4) {
                            enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                            enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset + 20;
                            if (enemy.kind == 1) {
                                enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset;
                            }
                            enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth() - 10;
                            if (enemy.kind == 1) {
                                enemy.bodyRect[3] = frames[enemy.getFrame()].getHeight();
                            } else if (enemy.kind == 2 || enemy.kind == 4) {
                                enemy.bodyRect[3] = frames[enemy.getFrame()].getHeight() - 20;
                            }
                            if (enemy.facing == 0) {
                                enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2 + 10;
                                enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth() - 10;
                            }
                        }
                    } else if (enemy.kind == 1) {
                        enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                        enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset + 20;
                        enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth() - 10;
                        enemy.bodyRect[3] = frames[enemy.getFrame()].getHeight() - 20;
                        if (enemy.facing == 0) {
                            enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2 + 10;
                            enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth() - 10;
                        }
                    } else {
                        switch (enemy.kind) {
                            case 0:
                                enemy.bodyRect[0] = enemy.x - cameraX
                                        - frames[enemy.getFrame() + enemy.attackFrame].getWidth() / 2 + 10;
                                enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame() + enemy.attackFrame].getHeight()
                                        + groundOffset;
                                enemy.bodyRect[2] = frames[enemy.getFrame() + enemy.attackFrame].getWidth() - 10;
                                enemy.bodyRect[3] = frames[enemy.getFrame() + enemy.attackFrame].getHeight();
                                if (enemy.attackFrame == 2) {
                                    enemy.attackRect[0] = enemy.x - cameraX
                                            - frames[enemy.getFrame() + enemy.attackFrame].getWidth() / 2;
                                    enemy.attackRect[1] = enemy.y - frames[enemy.getFrame() + enemy.attackFrame].getHeight()
                                            + groundOffset;
                                    enemy.attackRect[2] = 15;
                                    enemy.attackRect[3] = 42;
                                    if (enemy.facing == 1) {
                                        enemy.attackRect[0] = enemy.x - cameraX
                                                + frames[enemy.getFrame()].getWidth() / 2 - 15;
                                    }
                                }
                                break;
                            case 2:
                                enemy.bodyRect[0] = enemy.x - cameraX
                                        - frames[enemy.getFrame() + enemy.attackFrame].getWidth() / 2 + 20;
                                if (enemy.facing == 1) {
                                    enemy.bodyRect[0] = enemy.x - cameraX
                                            - frames[enemy.getFrame() + enemy.attackFrame].getWidth() / 2 + 40;
                                }
                                enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame() + enemy.attackFrame].getHeight()
                                        + groundOffset;
                                enemy.bodyRect[2] = frames[enemy.getFrame() + enemy.attackFrame].getWidth() - 60;
                                enemy.bodyRect[3] = frames[enemy.getFrame() + enemy.attackFrame].getHeight();
                                if (enemy.attackFrame == 1) {
                                    enemy.attackRect[0] = enemy.x - cameraX
                                            - frames[enemy.getFrame() + enemy.attackFrame].getWidth() / 2;
                                    enemy.attackRect[1] = enemy.y - frames[enemy.getFrame() + enemy.attackFrame].getHeight()
                                            + groundOffset + 22;
                                    enemy.attackRect[2] = 50;
                                    enemy.attackRect[3] = 6;
                                    if (enemy.facing == 1) {
                                        enemy.attackRect[0] = enemy.x - cameraX
                                                + frames[enemy.getFrame()].getWidth() / 2 - 25;
                                    }
                                }
                                break;
                            case 3:
                                enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                                enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset + 10;
                                enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth();
                                enemy.bodyRect[3] = frames[enemy.getFrame()].getHeight() - 10;
                                if (enemy.facing == 0) {
                                    enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                                }
                                if (enemy.attackFrame == 1) {
                                    enemy.attackRect[0] = enemy.x - cameraX + frames[enemy.getFrame()].getWidth() / 2 - 170;
                                    enemy.attackRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset + 55;
                                    enemy.attackRect[2] = 40;
                                    enemy.attackRect[3] = 30;
                                    if (enemy.facing == 0) {
                                        enemy.attackRect[0] = enemy.x - cameraX
                                                + frames[enemy.getFrame()].getWidth() / 2 + 20;
                                    }
                                } else if (enemy.attackFrame == 2) {
                                    enemy.attackRect[0] = enemy.x - cameraX
                                            + frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth() / 2;
                                    enemy.attackRect[1] = enemy.y
                                            - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight()
                                            - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight() / 2
                                            + groundOffset + 25;
                                    enemy.attackRect[2] = frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth();
                                    enemy.attackRect[3] = frames[enemy.getProjectileFrame() + enemy.projectileFrame].getHeight();
                                    if (enemy.facing == 0) {
                                        enemy.attackRect[0] = enemy.x - cameraX
                                                - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth()
                                                - frames[enemy.getProjectileFrame() + enemy.projectileFrame].getWidth() / 2;
                                    }
                                }
                                break;
                            case 4:
                                enemy.bodyRect[0] = enemy.x - cameraX
                                        - frames[enemy.getFrame() + enemy.attackFrame].getWidth() / 2 + 30;
                                enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame() + enemy.attackFrame].getHeight()
                                        + groundOffset;
                                enemy.bodyRect[2] = frames[enemy.getFrame() + enemy.attackFrame].getWidth() - 60;
                                enemy.bodyRect[3] = frames[enemy.getFrame() + enemy.attackFrame].getHeight();
                                if (enemy.attackFrame == 1) {
                                    enemy.attackRect[0] = enemy.x - cameraX
                                            - frames[enemy.getFrame() + enemy.attackFrame].getWidth() / 2;
                                    enemy.attackRect[1] = enemy.y - frames[enemy.getFrame() + enemy.attackFrame].getHeight()
                                            + groundOffset;
                                    enemy.attackRect[2] = 36;
                                    enemy.attackRect[3] = 18;
                                    if (enemy.facing == 1) {
                                        enemy.attackRect[0] = enemy.x - cameraX
                                                + frames[enemy.getFrame()].getWidth() / 2 - 36;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                    if (enemy.kind == 0) {
                        enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                        enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset + 10;
                        enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth() - 10;
                        enemy.bodyRect[3] = frames[enemy.getFrame()].getHeight() - 10;
                        if (enemy.facing == 0) {
                            enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2 + 5;
                            enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth() - 12;
                        }
                    } else if (enemy.kind == 3) {
                        enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                        enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset;
                        enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth() - 10;
                        enemy.bodyRect[3] = frames[enemy.getFrame()].getHeight();
                        if (enemy.facing == 0) {
                            enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2 + 10;
                        }
                    } else if (enemy.kind == 1 || enemy.kind == 2 || enemy.kind == 4) {
                        enemy.bodyRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                        enemy.bodyRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset - 5;
                        enemy.bodyRect[2] = frames[enemy.getFrame()].getWidth();
                        enemy.bodyRect[3] = frames[enemy.getFrame()].getHeight();
                    }
                    break;
                // In state 4, the boss image types 3, 5 and 10 get a zero-size body box, and the
                // whole frame becomes their attack box.
                case 4:
                    switch (enemy.typeId) {
                        case 3:
                        case 5:
                        case 10:
                            enemy.bodyRect[0] = 0;
                            enemy.bodyRect[1] = 0;
                            enemy.bodyRect[2] = 0;
                            enemy.bodyRect[3] = 0;
                            enemy.attackRect[0] = enemy.x - cameraX - frames[enemy.getFrame()].getWidth() / 2;
                            enemy.attackRect[1] = enemy.y - frames[enemy.getFrame()].getHeight() + groundOffset;
                            enemy.attackRect[2] = frames[enemy.getFrame()].getWidth();
                            enemy.attackRect[3] = frames[enemy.getFrame()].getHeight();
                            if (enemy.facing == 1) {
                                enemy.attackRect[0] = enemy.x - cameraX + frames[enemy.getFrame()].getWidth() / 2 - 62;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a popup above the player in the first free slot and credits the amount to Inventory
     * at the same time.
     */
    private void addGold(int amount) {
        for (int i = 0; i < goldPopups.length; i++) {
            if (!goldPopups[i].active) {
                goldPopups[i].active = true;
                goldPopups[i].value = amount;
                Inventory.addMoney(amount);
                goldPopups[i].y = player.getY() - player.height;
                goldPopups[i].speed = 20;
                goldPopups[i].timer = 0;
                return;
            }
        }
    }

    /**
     * Draws the target panel, the top and bottom bars, the item label, the clock, the hurry
     * warning and the taunt box, and advances the wave clock.
     */
    private void drawHud(Graphics graphics) {
        if (showEnemyHp) {
            int top = 30;
            // While its enemy is defeated, the panel shows on two of every four blinkTimer values.
            // HP of 10000 and above is drawn in layers: a full bar in the colour of the band
            // below, with a partial bar for the remainder on top. Example: targetHp 23500 of 30000
            // fills a band-1 bar and draws 3500 of 10000 over it in band 2's colour.
            if (!targetDefeated || targetDefeated && blinkTimer % 4 < 2) {
                int maxHp = targetMaxHp;
                int barWidth = TrigTable.proportion(targetHp, maxHp, GameConfig.screenWidth / 2 - 10 - 16);
                if (maxHp >= 10000) {
                    barWidth = TrigTable.proportion(targetHp % 10000, 10000, GameConfig.screenWidth / 2 - 10 - 16);
                }
                graphics.setColor(16711680);
                if (targetHp >= 10000) {
                    int colorIndex;
                    if ((colorIndex = targetHp / 10000 - 1) > hpBarColors.length - 1) {
                        colorIndex = hpBarColors.length - 1;
                    }
                    graphics.setColor(hpBarColors[colorIndex]);
                    graphics.fillRect(31, top + 5 + 16 - 4, GameConfig.screenWidth / 2 - 10 - 16, 16);
                }
                int colorIndex;
                if ((colorIndex = targetHp / 10000) > hpBarColors.length - 1) {
                    colorIndex = hpBarColors.length - 1;
                }
                graphics.setColor(hpBarColors[colorIndex]);
                graphics.fillRect(31, top + 5 + 16 - 4, barWidth, 4);
                GraphicsUtil.drawOutlinedText(graphics, targetName, 15, top + 5 + 16 - 4, (byte) 36, 16777215, 0);
            }
            // After 21 blinking frames the panel hides.
            if (targetDefeated) {
                blinkTimer++;
                if (blinkTimer > 20) {
                    blinkTimer = 0;
                    targetDefeated = false;
                    showEnemyHp = false;
                }
            }
        }
        GraphicsUtil.drawFrame(graphics, null, 0, 0, GameConfig.screenWidth, 30, true);
        hpValues[0] = Inventory.getHp();
        hpValues[1] = 30;
        int barColor = 16711680;
        for (int i = 0; i < 1; i++) {
            int maxHp = Inventory.getMaxHp();
            GraphicsUtil.drawProgressBar(graphics, hudPositions[0][0], hudPositions[0][1], 100, 5, hpValues[0], maxHp,
                    16777215, barColor);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GraphicsUtil.drawFrame(graphics, null, 0, GameConfig.screenHeight - 55, GameConfig.screenWidth,
                GameConfig.screenHeight, true);
        String count = "";
        if (itemCount != 0) {
            count = "x" + itemCount;
        }
        int bottom = GameConfig.screenHeight - 5;
        GraphicsUtil.drawOutlinedText(graphics, "#\u952e:" + equipNames[2] + count,
                6, bottom - 20, (byte) 36, 16777215, 0);
        GraphicsUtil.drawOutlinedText(graphics, "\u83dc\u5355", 6, bottom, (byte) 36, 16777215, 0);
        // The warning scrolls left 4 pixels per frame until its x passes -80, then stays disabled
        // for the rest of the wave.
        if (hurryEnabled && hurryShown) {
            GraphicsUtil.drawOutlinedText(graphics, "\u65f6\u95f4\u7d27\u8feb", GameConfig.screenWidth - hurryX,
                    GameConfig.screenHeight / 2, (byte) 36, 16777215, 0);
            hurryX += 4;
            if (GameConfig.screenWidth - hurryX < -80) {
                hurryX = 0;
                hurryShown = false;
                hurryEnabled = false;
            }
        }
        GraphicsUtil.drawOutlinedText(graphics, "\u65f6\u95f4:" + timeLeft,
                GameConfig.screenWidth - 6, GameConfig.screenHeight - 5, (byte) 40, 16777215, 0);
        // The clock counts only while the player is stopped and the game is not paused, in the
        // boss flash, or won.
        if (player.stopped && !menuOpen && !bossKilled && !battleWon) {
            frameCounter++;
        }
        // one second elapsed
        if (frameCounter >= 1000L / GameConfig.frameDelay) {
            // There are 1000 / frameDelay frames per second, so with frameDelay 50 the clock drops
            // every 20 counted frames. At 0, the full max HP is subtracted, and the player falls
            // in the direction it faces.
            timeLeft--;
            if (hurryEnabled && !hurryShown && timeLeft <= 20) {
                hurryShown = true;
            }
            if (timeLeft < 1) {
                timeLeft = 0;
                Inventory.adjustHp(-Inventory.getMaxHp());
                if (Inventory.getHp() <= 0 && !player.dead) {
                    player.dead = true;
                    if (player.getFacing() == 0) {
                        player.fall(0);
                    } else {
                        player.fall(1);
                    }
                }
            }
            frameCounter = 0;
        }
        // The taunt is chosen, and the typewriter reset, once. The box then redraws over the
        // bottom bar every frame while the player talks during the intro.
        if (player.talking && intro) {
            if (!tauntChosen) {
                tauntIndex = TrigTable.random(0, taunts.length - 1);
                tauntChosen = true;
                GraphicsUtil.resetTypewriter();
            }
            graphics.setColor(0);
            graphics.fillRect(0, GameConfig.screenHeight - 55, GameConfig.screenWidth - 1, 54);
            graphics.setColor(16777215);
            graphics.drawRect(0, GameConfig.screenHeight - 55, GameConfig.screenWidth - 1, 54);
            GraphicsUtil.drawTypewriterText(graphics, 40, GameConfig.screenHeight - 55 + 3, GameConfig.screenWidth, 55,
                    16777215, 0, taunts[tauntIndex]);
        }
        if (player.stopped && intro && !player.talking) {
            intro = false;
        }
    }

    /**
     * Draws the foreground layer when asked; otherwise it updates the camera and draws either the
     * background or, after a boss kill, the flash in its place.
     */
    private void drawMap(Graphics graphics, boolean foreground) {
        if (foreground) {
            background.drawForeground(graphics, cameraX, 0, groundOffset, 55);
            return;
        }
        // The camera keeps the player's right edge 20 pixels from the screen edge, and the left
        // edge at leftBound. It never goes below 0. Example: screen width 240, halfWidth 15 and
        // prevX 300 give cameraX 300 - 240 + 20 + 15 = 95.
        if (player.prevX - cameraX + player.halfWidth >= GameConfig.screenWidth - 20) {
            cameraX = player.prevX - GameConfig.screenWidth + 20 + player.halfWidth;
        }
        if (player.prevX - cameraX - player.halfWidth <= leftBound) {
            cameraX = player.prevX - leftBound - player.halfWidth;
            if (cameraX < 0) {
                cameraX = 0;
            }
        }
        // Boss flash: a full-screen fill alternating between two colours each frame. frameDelay is
        // quadrupled for the first nine frames and restored from frame 10, and on the sixteenth
        // frame bossKilled clears and battleWon is set. Example: frameDelay 50 runs nine frames at
        // 200, then returns to 50.
        if (bossKilled) {
            if (flashTimer % 2 < 1) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16777215);
            }
            if (flashTimer == 0) {
                savedFrameDelay = GameConfig.frameDelay;
            }
            flashTimer++;
            if (flashTimer < 10) {
                GameConfig.frameDelay = savedFrameDelay << 2;
            } else {
                GameConfig.frameDelay = savedFrameDelay;
            }
            if (flashTimer > 15) {
                bossKilled = false;
                battleWon = true;
            }
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            return;
        }
        background.drawBackground(graphics, cameraX, 0, groundOffset);
    }

    /**
     * Player damage numbers move sideways and up by their full speed, which drops by 3 each frame,
     * and a slot is freed as soon as speed reaches 0, with no hold. Example at speed 18: moves of
     * 18, 15, 12, 9, 6 and 3 take the number 63 pixels up over six frames.
     */
    private void drawPlayerDamage(Graphics graphics) {
        if (player.showDamage) {
            for (int i = 0; i < player.damageNumbers.length; i++) {
                if (player.damageNumbers[i].active || player.damageNumbers[i].overflow) {
                    if (player.damageNumbers[i].direction == 0) {
                        player.damageNumbers[i].x -= player.damageNumbers[i].speed;
                    } else if (player.damageNumbers[i].direction == 1) {
                        player.damageNumbers[i].x += player.damageNumbers[i].speed;
                    }
                    player.damageNumbers[i].y -= player.damageNumbers[i].speed;
                    GraphicsUtil.drawOutlinedText(graphics, String.valueOf(player.damageNumbers[i].value),
                            player.damageNumbers[i].x - cameraX, player.damageNumbers[i].y, (byte) 20, 16777215, 0);
                    player.damageNumbers[i].speed -= 3;
                    if (player.damageNumbers[i].speed <= 0) {
                        player.damageNumbers[i].speed = 0;
                        player.damageNumbers[i].active = false;
                        player.damageNumbers[i].overflow = false;
                    }
                }
            }
            for (int i = 0; i < player.damageNumbers.length
                    && (!player.damageNumbers[i].active && !player.damageNumbers[i].overflow); i++) {
                if (i == player.damageNumbers.length - 1) {
                    player.showDamage = false;
                }
            }
        }
    }

    /**
     * Popups follow the player's current x and rise 20 and then 10 pixels as speed drops by 10.
     * After stopping they hold until timer passes 10, counted only while unpaused. When a slot
     * stops, all lower slots are freed, so a newer popup replaces older ones.
     */
    private void drawGoldPopups(Graphics graphics) {
        for (int i = 0; i < goldPopups.length; i++) {
            if (goldPopups[i].active) {
                graphics.drawImage(moneyImage, player.getX() - moneyImage.getWidth(), goldPopups[i].y, 20);
                GraphicsUtil.drawOutlinedText(graphics, String.valueOf(goldPopups[i].value), player.getX(),
                        goldPopups[i].y, (byte) 20, 16777215, 0);
                if (!menuOpen) {
                    goldPopups[i].y -= goldPopups[i].speed;
                    goldPopups[i].speed -= 10;
                }
                if (goldPopups[i].speed <= 0) {
                    goldPopups[i].speed = 0;
                    if (!menuOpen) {
                        goldPopups[i].timer++;
                    }
                    if (goldPopups[i].timer > 10) {
                        goldPopups[i].active = false;
                    }
                    for (int j = 0; j < i; j++) {
                        goldPopups[j].active = false;
                    }
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // After a win, keys are ignored until the results finish; then any key leaves, to state 22
        // after stage 3 or to state 23 otherwise.
        if (battleWon) {
            if (resultDone) {
                if (stage == 3) {
                    GameConfig.state = 22;
                } else {
                    GameConfig.state = 23;
                }
                Inventory.searchUsed = 0;
            }
            return;
        }
        if (gameOver) {
            return;
        }
        if (!menuOpen && !helpOpen) {
            // Key 17 opens the menu only after the intro and once loading is done, while a wave is
            // active, no boss flash runs and the player lives. The same key is still passed to the
            // player below.
            if (keyCode == 17 && !intro && loaded && !waveCleared && !menuOpen && !bossKilled && player != null
                    && !player.dead) {
                menuOpen = true;
                menuCursor = 0;
            }
            if (player != null) {
                player.onKeyPressed(keyCode);
                // The player raises specialUsed to use the equipped item. With uses left and no
                // heal popup showing, the player is healed by the item's table amount, one use is
                // consumed, and the flag stays set for paint() to clear when the popup ends;
                // otherwise the flag is dropped at once.
                if (player.specialUsed) {
                    if (itemCount > 0 && !showHeal) {
                        healAmount = Integer.parseInt(items[findItemIndex(Inventory.equipped[5])][2]);
                        healTimer = 0;
                        Inventory.adjustHp(healAmount);
                        showHeal = true;
                        Inventory.removeItem(Inventory.equipped[5], 1);
                        itemCount--;
                        return;
                    }
                    player.specialUsed = false;
                }
            }
            return;
        }
        if (helpOpen) {
            if (helpScreen != null) {
                helpScreen.handleKey(keyCode);
            }
            return;
        }
        // Quest keys: confirm keys 0, 9 and 17 open the details, up and down keys move the cursor
        // in the list or scroll the text, and 18 backs out one level.
        if (subMenuOpen) {
            if (questMenuOpen) {
                switch (keyCode) {
                    case 0:
                    case 9:
                    case 17:
                        if (!questDetailOpen) {
                            questScroll = 0;
                            questDetailOpen = true;
                            // A quest has details when column 1 is above 0 and, for row 1, column
                            // 0 is above -1. The text comes from QuestData and ends with the
                            // target's name and progress, such as name:3/5; otherwise a fixed
                            // no-quest text and an empty title are set.
                            if (Inventory.quests[questCursor][1] > 0
                                    && (questCursor == 1 && Inventory.quests[questCursor][0] > -1 || questCursor == 0)) {
                                questText = new QuestData().getText(questCursor, Inventory.quests[questCursor][0], 3);
                                questTitle = new QuestData().getText(questCursor, Inventory.quests[questCursor][0], 1);
                                questTargetName = itemTable.getName(Inventory.quests[questCursor][questTargetCol]);
                                questProgress[0] = Inventory.quests[questCursor][questProgressCol];
                                questProgress[1] = Inventory.quests[questCursor][questRequiredCol];
                                questText = questText + "\n" + questTargetName + ":" + questProgress[0] + "/"
                                        + questProgress[1];
                                break;
                            }
                            questText = "\u6ca1\u6709\u4efb\u52a1";
                            questTitle = "";
                            questTargetName = "";
                        }
                        break;
                    case 1:
                    case 6:
                        if (!questDetailOpen) {
                            questCursor--;
                            if (questCursor < 0) {
                                questCursor = 1;
                            }
                            break;
                        }
                        scrollUp = true;
                        scrollDown = false;
                        break;
                    case 2:
                    case 12:
                        if (!questDetailOpen) {
                            questCursor++;
                            if (questCursor > 1) {
                                questCursor = 0;
                            }
                            break;
                        }
                        scrollUp = false;
                        scrollDown = true;
                        break;
                    case 18:
                        // Leaving the quest list drops its images and resets the menu, so the next
                        // drawMenu call returns to the main list.
                        if (!questDetailOpen) {
                            arrowImage = null;
                            tileImage = null;
                            featherImage = null;
                            questMenuOpen = false;
                            resetMenu();
                            questCursor = 0;
                            break;
                        }
                        questDetailOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            // Keys 3/8 and 4/10 adjust the volume while held, and 18 drops the settings images and
            // returns to the main list.
            if (settingsOpen) {
                switch (keyCode) {
                    case 0:
                    case 9:
                    case 17:
                        break;
                    case 3:
                    case 8:
                        scrollUp = true;
                        scrollDown = false;
                        break;
                    case 4:
                    case 10:
                        scrollUp = false;
                        scrollDown = true;
                        break;
                    case 18:
                        digitImage = null;
                        featherImage = null;
                        settingsOpen = false;
                        resetMenu();
                        break;
                    default:
                        break;
                }
                return;
            }
            // In the quit dialog, confirm sends game state 23 and key 18 returns to the main list.
            if (quitMenuOpen) {
                if (keyCode == 9 || keyCode == 0 || keyCode == 17) {
                    GameConfig.state = 23;
                    return;
                }
                if (keyCode == 18) {
                    quitMenuOpen = false;
                    resetMenu();
                }
            }
            return;
        }
        // Main-menu keys take effect only after the menu has been drawn once and while no resume
        // is pending. Choosing any entry but 0 queues a sub-screen for the next drawMenu call, and
        // the cursor wraps at both ends.
        if (menuReady && !resumeRequested) {
            switch (keyCode) {
                case 0:
                case 9:
                case 17:
                    if (menuCursor == 0) {
                        resumeRequested = true;
                    } else if (menuCursor == 1) {
                        questMenuOpen = true;
                    } else if (menuCursor == 2) {
                        settingsOpen = true;
                    } else if (menuCursor == 3) {
                        quitMenuOpen = true;
                    }
                    if (menuCursor != 0) {
                        subMenuRequested = true;
                    }
                    break;
                case 1:
                case 6:
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = menuItems.length - 1;
                    }
                    break;
                case 2:
                case 12:
                    menuCursor++;
                    if (menuCursor > menuItems.length - 1) {
                        menuCursor = 0;
                    }
                    break;
                case 15:
                    if (!questDetailOpen) {
                        helpOpen = true;
                    }
                    break;
                case 18:
                    if (!questDetailOpen) {
                        resumeRequested = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns from a sub-screen to the main menu by clearing the request handshake; the next
     * drawMenu call sets menuReady again.
     */
    private void resetMenu() {
        menuReady = false;
        subMenuRequested = false;
        subMenuOpen = false;
        menuImage = null;
    }

    /**
     * Stops held scrolling and, in settings, applies the volume when an adjust key is released.
     * The player receives every release, even while a menu is open.
     */
    public final void keyReleased(int keyCode) {
        if (helpOpen && helpScreen != null) {
            helpScreen.handleKeyReleased(keyCode);
        }
        if (questMenuOpen && questDetailOpen || settingsOpen) {
            switch (keyCode) {
                case 1:
                case 6:
                    scrollUp = false;
                    break;
                case 2:
                case 12:
                    scrollDown = false;
                    break;
                case 3:
                case 8:
                    if (settingsOpen) {
                        scrollUp = false;
                        MidiPlayer.setVolume(MidiPlayer.volume);
                    }
                    break;
                case 4:
                case 10:
                    if (settingsOpen) {
                        scrollDown = false;
                        MidiPlayer.setVolume(MidiPlayer.volume);
                    }
                    break;
                default:
                    break;
            }
        }
        if (player != null) {
            player.onKeyReleased(keyCode);
        }
    }

    /**
     * Returns the distinct values of types in first-seen order. The first pass counts them by
     * marking later duplicates -1, so a value of -1 itself is never counted; the second takes each
     * next unclaimed value and marks all its copies. Example: {2, 0, 2, 5} gives a count of 3 and
     * the result {2, 0, 5}. The copy into remaining runs over waveEnemies.length, so types must be
     * waveEnemies or have its length.
     */
    private int[] uniqueTypes(int[] types) {
        int[] remaining = new int[types.length];
        int uniqueCount = 0;
        int[] marked = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            marked[i] = types[i];
        }
        for (int i = 0; i < marked.length; i++) {
            if (marked[i] != -1) {
                for (int j = i + 1; j < marked.length; j++) {
                    if (marked[i] == marked[j]) {
                        marked[j] = -1;
                    }
                }
            }
        }
        for (int i = 0; i < marked.length; i++) {
            if (marked[i] != -1) {
                uniqueCount++;
            }
        }
        int[] result = new int[uniqueCount];
        for (int i = 0; i < waveEnemies.length; i++) {
            remaining[i] = types[i];
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = -1;
        }
        for (int i = 0; i < result.length; i++) {
            for (int j = i; j < remaining.length; j++) {
                if (remaining[j] != -1 && result[i] != remaining[j]) {
                    result[i] = remaining[j];
                    for (int k = j; k < remaining.length; k++) {
                        if (result[i] == remaining[k]) {
                            remaining[k] = -1;
                        }
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Finds the enemy's type in enemyTypes and loads that type's frames if its row is null:
     * loadImageSequence with 10 and the npc0 folder for types 0, 1, 2, 4, 6, 7, 8 and 9, or with
     * 13 and the boss0 folder for types 3, 5 and 10. Storing the row index in imageSet lets
     * enemies of one type share frames.
     */
    private void loadEnemyImages(int index) {
        for (int typeIndex = 0; typeIndex < enemyTypes.length; typeIndex++) {
            if (enemyTypes[typeIndex] != -1 && enemies[index].typeId == enemyTypes[typeIndex]) {
                switch (enemies[index].typeId) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        if (enemyImages[typeIndex] == null) {
                            enemyImages[typeIndex] = GraphicsUtil.loadImageSequence(10, 0, "/Battle/Enemy/npc0/", ".png");
                        }
                        break;
                    case 3:
                    case 5:
                    case 10:
                        if (enemyImages[typeIndex] == null) {
                            enemyImages[typeIndex] = GraphicsUtil.loadImageSequence(13, 0, "/Battle/Enemy/boss0/", ".png");
                        }
                        break;
                    default:
                        break;
                }
                enemies[index].imageSet = typeIndex;
                return;
            }
        }
    }

    /**
     * Sums stats over the equipment roster. Attack adds the item's attack field plus five per unit
     * of the row's second value, so field 20 with value 3 gives 35. The sums use +=, and only the
     * loader step that creates itemTable calls this, so it runs once per battle. skillBonus is set
     * only for skills 0 and 3.
     */
    private void loadStats() {
        int[][] roster = Inventory.getEquipment();
        for (int i = 0; i < roster.length; i++) {
            attack += itemTable.getField(roster[i][0], itemTable.attackColumn) + roster[i][1] * 5;
            skillAttack += itemTable.getField(roster[i][0], itemTable.skillColumn);
            defense += itemTable.getField(roster[i][0], itemTable.defenseColumn);
            critRate += itemTable.getField(roster[i][0], itemTable.critColumn);
        }
        attack += Inventory.getAttackBonus();
        skillAttack += Inventory.getSkillAttackBonus();
        critRate += Inventory.getCritBonus();
        evasion += Inventory.getEvasionBonus();
        weaponPower = Inventory.getWeaponPower(Inventory.equipped[0]);
        if (Inventory.equipped[1] == 0 || Inventory.equipped[1] == 3) {
            skillBonus = Inventory.getSkillBonus(Inventory.equipped[1]);
        }
    }

    /**
     * Drops per-wave resources so the loader rebuilds them. Enemy frames, menu images, the enemies
     * and the background are nulled, the player's walking flags are cleared and resetX(-50) is
     * called, and the combo counts are reset. System.gc() asks the VM to reclaim the dropped
     * images before the next wave loads.
     */
    public final void resetWave() {
        clearEnemyImages();
        menuImage = null;
        featherImage = null;
        arrowImage = null;
        tileImage = null;
        digitImage = null;
        enemies = null;
        player.atStageEnd = false;
        player.autoWalk = false;
        player.stopped = false;
        player.prevX = 0;
        background = null;
        player.resetX(-50);
        comboCount = 0;
        shownCombo = 0;
        System.gc();
    }

    /**
     * Linear search of column 0 of items; an id not in the table returns 0, the first row.
     */
    private int findItemIndex(int itemId) {
        for (int i = 0; i < items.length; i++) {
            if (itemId == Integer.parseInt(items[i][0])) {
                return i;
            }
        }
        return 0;
    }
}
