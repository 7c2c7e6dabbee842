/*
 * Runs the battle's player character. Key presses and releases record what the player wants to do.
 * update is called once per tick and advances the timers, the walk-in, the dash counters, the
 * attack combo and the death fall. render draws the current pose, and it also steps the hurt
 * stagger, the attack effect and the death particles, so both methods write posX, posY, actionPos,
 * hitBox and attackBox. The boxes returned by getHitBox and getAttackBox therefore describe the
 * last frame drawn. fall starts the death or finishing sequence, and update calls it again on
 * landing to seed the particles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerSprite {

    // image arrays
    private Image[] runFrames;
    private Image[] waitFrames;
    private Image[] normalAtkFrames;
    /**
     * Four images: the first row of the combo uses 0 and 1, and the second row uses 2 and 3
     * through effectFrame + 2.
     */
    private Image[] atkEffectFrames;
    /**
     * Two images, indexed directly by hurtDirection during the stagger, so hurtDirection must be 0
     * or 1.
     */
    private Image[] isAtkFrames;
    private Image[] dieFrames;
    private Image[] spareFrames;

    // attack sequence
    private int[][] attackSeq = new int[][]{
        {0, 1, 2},
        {3, 4}
    };

    // attack frame delays
    private int[][] attackDurations = new int[][]{
        {1, 1, 1},
        {1, 1}
    };

    /**
     * Indexed by deathFrameNo. A frame with duration d is held for d + 1 updates, because
     * deathTick counts up to d before the frame advances: frame 0 lasts 3 updates and each later
     * one 2. The fall uses entries 0 to 2, and the finishing sequence walks 2 through 6.
     */
    private int[] deathDurations = new int[]{
        2, 1, 1, 1, 1, 1, 1
    };

    Segment[] damageNumbers;

    /**
     * Maps runIndex to an index in runFrames. Here it is the identity over all six run images.
     */
    private int[] runSeq = new int[]{
        0, 1, 2, 3, 4, 5
    };

    /**
     * update advances only once animTick exceeds the entry, so a value of 1 holds each run frame
     * for 3 updates, which makes 18 updates per six-frame cycle.
     */
    private int[] runDurations = new int[]{
        1, 1, 1, 1, 1, 1
    };

    private int runIndex;

    /**
     * Horizontal centre of the sprite in screen pixels, since every draw subtracts half the image
     * width. It starts at -50, left of the screen, and the walk-in in update carries it to
     * leftBound + 10.
     */
    private int posX = -50;

    /**
     * Bottom edge of the sprite, since draws subtract the image height. moveVertical keeps it
     * within minY..maxY.
     */
    private int posY;

    /**
     * Follows posX exactly until stopped is set. From then on it takes the same deltas but is
     * clamped against rightLimit instead of the screen, so it can keep advancing while posX is
     * held at the screen edge.
     */
    public int prevX;

    /**
     * Layout is x, y, width, height, with x and y the top-left corner. render rewrites it from
     * whichever image it draws.
     */
    private int[] hitBox = new int[4];

    /**
     * Same layout as hitBox. render zeroes it whenever no effect image is active, while update and
     * resetAction set every entry to -100 when no attack is running.
     */
    private int[] attackBox = new int[4];

    // 0 = left, 1 = right
    private int facing = 1;

    // stance: 0=left 1=right 2=idle
    public int stance = 2;

    // action: 0=up 1=down 2=idle
    private int action = 2;

    /**
     * Shared by the idle and run timers in update, and reset whenever either one advances a frame.
     */
    private int animTick;

    /**
     * Vertical range that moveVertical clamps posY into.
     */
    public int minY;
    public int maxY;

    /**
     * Horizontal walking moves this many pixels per update (6). Vertical walking and the step at
     * each chained attack use half of it (3). The fall starts its drift at three times it (18) and
     * rises by twice it (12) per update.
     */
    private int speed = 6;

    /**
     * The walk-in stops at leftBound + 10. After stopping, once prevX's left edge is past it,
     * posX's left edge may not go back below it.
     */
    private int leftBound;

    private int rightLimit;

    /**
     * Refreshed from run image 0 on every normal render. moveHorizontal uses halfWidth for all its
     * edge clamps.
     */
    public int halfWidth;
    public int height;

    public int hurtDirection;

    /**
     * Toggles between 0 and 1 on each unpaused hurt render, adding a one-pixel jitter to the hurt
     * and death draws.
     */
    private int shakeOffset;

    private int hurtTick;

    /**
     * Index into waitFrames. Only one wait image is loaded, so it stays 0.
     */
    private int waitFrame;

    /**
     * Index 0 is the row of attackSeq and index 1 is the column within that row. update wraps the
     * row back to 0 once it passes the last row, so the row stays 0 or 1.
     */
    private int[] actionPos; // size 2

    /**
     * Counts updates spent on the current attack column and is compared against attackDurations.
     */
    private int phaseTick;

    /**
     * Frame of the attack effect within its row's pair of images. render advances it, not update.
     */
    private int effectFrame;

    private int effectTick;

    public boolean attacking;

    /**
     * True from an attack-key press until its release. update reads it to start an attack and to
     * chain the next one.
     */
    private boolean attackHeld;

    /**
     * Latched while the attack key is held on a row's last column, so a chain still starts if the
     * key is let go before that column's time runs out.
     */
    private boolean attackTail;

    /**
     * Set whenever a combo row starts and cleared by render after the row's effect images have
     * played. update does not end an attack until it is false.
     */
    private boolean effectPlaying;

    public boolean hurt;

    /**
     * While true, the hurt stagger in render does not end after its last tick.
     */
    public boolean comboLinked;

    public int hitCount;

    public int comboCount;

    public int jumpCount;

    public int airTime;

    /**
     * Selects the next combo row when an attack chains. If the sprite is not attacking, the next
     * normal render clears it and resets the row to 0.
     */
    public boolean turnPending;

    public boolean guarded;

    /**
     * First of the two dash counters. It marks that dashTick[0] has run past 2.
     */
    private boolean backstepDone;

    public boolean dashing;

    /**
     * Step counters for the two halves of the dash: index 0 advances every update, index 1 every
     * second update.
     */
    private int[] dashTick;

    /**
     * Set when dashTick[1] runs past 2. The dash ends once this and backstepDone are both true.
     */
    private boolean dashFacing;

    /**
     * Index 1 alternates 0 and 1 so that dashTick[1] only steps every second update. Index 0 only
     * takes its counting branch while negative.
     */
    private int[] dashTimer;

    public byte pose;

    public int tickCount;

    /**
     * Together with finishing, routes both update and render into the death-fall branch.
     */
    public boolean dead;

    /**
     * Runs the same fall as a death but without dying: after landing the sprite snaps back to the
     * ground, plays die frames 2 to 6 and then returns to normal play.
     */
    public boolean finishing;

    /**
     * Index into dieFrames. The fall stops at 2, and the finishing sequence continues to 6.
     */
    private int deathFrameNo;

    private int deathTick;

    /**
     * The facing passed to fall. It picks the draw call and the sign of the horizontal drift.
     */
    private int fallFacing;

    /**
     * Height above posY at which the fall draws the die image. It climbs to 48 and then drops to a
     * floor of -15.
     */
    private int rise;

    /**
     * Pixels of horizontal drift per drawn frame while falling. It starts at 18 and update lowers
     * it by one per tick to a floor of 2.
     */
    private int fallSpeed;

    /**
     * Used twice: it counts updates spent at the rise floor before landing, then counts on after a
     * death landing to drive the blink, capped at 23.
     */
    private int stayTick;

    private boolean landed;

    /**
     * Six slots for the white dots drawn after a death landing. A null slot is free.
     */
    private Particle[] particles;

    private int[] hitOffsets = new int[]{0, 1, 2};

    /**
     * Set by render once every particle slot is empty.
     */
    public boolean deathDone;

    /**
     * Taken from GameConfig.startParams. While flying, moveVertical looks at startX to slow
     * vertical moves.
     */
    public int startX;
    public int startY;

    /**
     * While set, render draws nothing, update leaves attackBox alone when idle, and moveVertical
     * may scale vertical moves.
     */
    public boolean flying;

    public boolean stunned;

    public boolean gameOver;

    /**
     * Forces stance 1 on every update that isn't talking. It also lets posX carry the sprite past
     * the right screen edge until atStageEnd is set.
     */
    public boolean autoWalk;

    /**
     * False during the walk-in. It is set at the stop point, or when the intro talk ends, and
     * gates all movement and attack keys.
     */
    public boolean stopped;

    public boolean atStageEnd;

    public boolean talking;

    /**
     * When set, reaching the stop point opens the talk instead of stopping.
     */
    private boolean intro;

    /**
     * Copied from render's argument. It only freezes the hurt stagger's jitter, knockback and tick
     * count.
     */
    private boolean paused;

    public int mode = 0;

    private Segment[] overlays;

    public boolean specialUsed;

    // Fields BattleScreen sets and reads for the battle: result, input, hits taken and dealt.
    public boolean won;
    public boolean inputEnabled;
    public boolean hitLanded;
    public boolean usingSkill;
    public int skillType;
    public boolean showDamage;
    public int damage;
    public byte damageDirection;
    public boolean criticalHit;
    public boolean hurtEffect;
    public int effectX;
    public int effectY;
    // The hurt effect's frame and timer; effectFrame above is the attack effect's.
    public int hurtEffectFrame;
    public int hurtEffectTimer;

    /**
     * Stores the bounds and the intro flag and allocates the fixed-size arrays first. loadFrames
     * runs last because it places posY using maxY and clamps it through moveVertical against minY
     * and maxY.
     */
    public PlayerSprite(int minY, int maxY, int leftBound, int rightLimit,
            boolean intro) {
        actionPos = new int[2];
        dashTick = new int[2];
        dashTimer = new int[2];
        // The first two entries of GameConfig.startParams.
        this.startX = GameConfig.startParams[0];
        this.startY = GameConfig.startParams[1];
        this.minY = minY;
        this.maxY = maxY;
        this.leftBound = leftBound;
        this.rightLimit = rightLimit;
        this.intro = intro;
        particles = new Particle[6];
        overlays = new Segment[3];

        loadFrames();
    }

    /**
     * Loads 7 die, 6 run, 2 hurt, 5 attack, 4 effect and 1 wait image, and derives the sprite's
     * size and first position from them. The runFrames null check makes a second call do nothing.
     */
    private void loadFrames() {
        if (runFrames == null) {
            dieFrames = GraphicsUtil.loadImageSequence(7, 0,
                    "/Battle/player/die/", ".png");
            runFrames = GraphicsUtil.loadImageSequence(6, 0,
                    "/Battle/player/run/", ".png");
            isAtkFrames = GraphicsUtil.loadImageSequence(2, 0,
                    "/Battle/player/isatk/", ".png");
            normalAtkFrames = GraphicsUtil.loadImageSequence(5, 0,
                    "/Battle/player/normalatk/", ".png");
            atkEffectFrames = GraphicsUtil.loadImageSequence(4, 0,
                    "/Battle/player/atkeffect/", ".png");
            waitFrames = GraphicsUtil.loadImageSequence(1, 0,
                    "/Battle/player/wait/daiji", ".png");
            halfWidth = runFrames[0].getWidth() / 2;
            // Eighteen pixels less than the wait image's height. The first normal render replaces
            // it with the run image's height.
            height = waitFrames[0].getHeight() - 18;
            // Places the feet 50 px above maxY, then moveVertical(0) clamps that into minY..maxY;
            // for example, maxY 120 and minY 100 give 70, which becomes 100.
            posY = maxY - 50;
            moveVertical(0);
            // Starting box before anything is drawn: twice halfWidth wide, offset by half of
            // halfWidth from posX. With a 40 px run image, halfWidth is 20, so at posX -50 the box
            // is x -60, width 40. The first render overwrites it.
            hitBox[0] = posX - halfWidth / 2;
            hitBox[1] = posY - height;
            hitBox[2] = halfWidth << 1;
            hitBox[3] = height;
            damageNumbers = new Segment[3];
            for (int i = 0; i < damageNumbers.length; i++) {
                damageNumbers[i] = new Segment();
            }
        }
    }

    /**
     * Exactly one branch draws per call, in priority order: game over, death or finishing, then
     * (only when not flying) hurt, attack, and finally walking or idle. Hurt, attack-effect and
     * particle timers advance here, once per call, rather than in update.
     */
    public final void render(Graphics g, boolean paused) {
        this.paused = paused;
        // Drops every image array and asks for garbage collection once. The null runFrames then
        // acts as the done flag, and nothing is drawn from then on.
        if (gameOver) {
            if (runFrames != null) {
                runFrames = null;
                waitFrames = null;
                normalAtkFrames = null;
                atkEffectFrames = null;
                isAtkFrames = null;
                dieFrames = null;
                spareFrames = null;
                System.gc();
            }
            return;
        }
        if (dead || finishing) {
            // A finishing sprite that isn't dead is always drawn, and so is a dead one still in
            // the air. A landed dead one is drawn only when stayTick % 4 is 0 or 1, blinking two
            // updates on and two off. Since update caps stayTick at 23, and 23 % 4 is 3, the body
            // stays hidden after the blinking ends.
            if (!dead || (dead && !landed)
                    || (dead && landed && stayTick % 4 < 2)) {
                // Holds a dead sprite on die frame 2 in render. A finishing sprite that isn't dead
                // keeps showing frames up to 6.
                if (dead && deathFrameNo > 2) {
                    deathFrameNo = 2;
                }
                // fallFacing 0 draws mirrored and drifts by +fallSpeed. Any other value draws
                // plain and drifts by -fallSpeed. The drift is applied here in render, one step
                // per drawn frame.
                if (fallFacing == 0) {
                    SpriteRenderer.drawSprite(
                            g,
                            dieFrames[deathFrameNo],
                            posX - dieFrames[deathFrameNo].getWidth() / 2
                            + shakeOffset,
                            posY - rise - dieFrames[deathFrameNo].getHeight(),
                            20, 1);
                    if (!landed) {
                        moveHorizontal(fallSpeed);
                    }
                } else {
                    g.drawImage(
                            dieFrames[deathFrameNo],
                            posX - dieFrames[deathFrameNo].getWidth() / 2
                            + shakeOffset,
                            posY - rise - dieFrames[deathFrameNo].getHeight(),
                            20);
                    if (!landed) {
                        moveHorizontal(-fallSpeed);
                    }
                }
            }
            // Particles are drawn and advanced only after a death landing, which is also the only
            // time fall seeds them.
            if (dead && landed) {
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i] != null) {
                        g.setColor(16777215);
                        // Each dot is a white filled circle of diameter size, centred on its start
                        // point moved distance along angle. The trig products are shifted right by
                        // 10 bits before being added to x and y.
                        g.fillArc(
                                particles[i].x
                                - particles[i].size / 2
                                + (particles[i].distance * TrigTable
                                        .cos(particles[i].angle) >> 10),
                                particles[i].y
                                + (particles[i].distance * TrigTable
                                        .sin(particles[i].angle) >> 10)
                                - particles[i].size / 2, particles[i].size,
                                particles[i].size, 0, 360);
                        // Distance grows by the particle's speed on every render, so the dot keeps
                        // drifting along its angle.
                        particles[i].distance += particles[i].speed;
                        // tick counts 0 through tickLimit + 1 before size drops, so with tickLimit
                        // 5 each unit of size lasts 7 renders. The slot is freed when size reaches
                        // 0.
                        if (particles[i].tick > particles[i].tickLimit) {
                            particles[i].size--;
                            particles[i].tick = 0;
                            if (particles[i].size < 1) {
                                particles[i] = null;
                            }
                        } else {
                            particles[i].tick++;
                        }
                    }
                }
                // Sets deathDone false at the first live slot found. It becomes true only if the
                // loop reaches the last slot with every slot empty.
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i] != null) {
                        deathDone = false;
                        break;
                    }
                    if (i == particles.length - 1) {
                        deathDone = true;
                    }
                }
            }
            return;
        }
        if (!flying) {
            // hurt runs a short stagger of 5 unpaused renders: hurtTick goes 0 to 4. It moves
            // speed px on the first 3, which is 18 px with speed 6. It ends on the fifth unless
            // comboLinked keeps it going.
            if (hurt) {
                // hurtDirection picks one of the two hurt images. Facing 0 draws through
                // SpriteRenderer.drawSprite and facing 1 through Graphics.drawImage, both anchored
                // top-left (20).
                if (facing == 0) {
                    SpriteRenderer.drawSprite(
                            g,
                            isAtkFrames[hurtDirection],
                            posX
                            - isAtkFrames[hurtDirection].getWidth() / 2
                            + shakeOffset,
                            posY - isAtkFrames[hurtDirection].getHeight(), 20, 1);
                } else {
                    g.drawImage(
                            isAtkFrames[hurtDirection],
                            posX
                            - isAtkFrames[hurtDirection].getWidth() / 2
                            + shakeOffset,
                            posY - isAtkFrames[hurtDirection].getHeight(), 20);
                }
                if (!this.paused) {
                    shakeOffset++;
                    if (shakeOffset > 1) {
                        shakeOffset = 0;
                    }
                    // move during the first frames
                    if (hurtTick < 3) {
                        // Knockback direction depends on facing and hurtDirection together. Facing
                        // 0 with hurtDirection 1, or facing 1 with hurtDirection 0, pushes +speed,
                        // and the other two pairs push -speed.
                        if (facing == 0) {
                            if (hurtDirection != 0) {
                                moveHorizontal(speed);
                            } else {
                                moveHorizontal(-speed);
                            }
                        } else if (hurtDirection == 0) {
                            moveHorizontal(speed);
                        } else {
                            moveHorizontal(-speed);
                        }
                    }
                    if (hurtTick > 3 && !comboLinked) {
                        hurt = false;
                        hurtTick = 0;
                    } else {
                        hurtTick++;
                    }
                }
            } else if (attacking) {
                // The body box while attacking is the whole current attack image, taken from
                // attackSeq at the row and column in actionPos.
                hitBox[0] = posX
                        - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                        .getWidth() / 2;
                hitBox[1] = posY
                        - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                        .getHeight();
                hitBox[2] = normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                        .getWidth();
                hitBox[3] = normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                        .getHeight();
                if (actionPos[0] == 1) {
                    hitBox[1] = posY
                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getHeight();
                    hitBox[3] = normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getHeight();
                } else if (actionPos[0] == 2
                        && actionPos[1] == attackSeq[actionPos[0]].length - 1) {
                    hitBox[0] = posX
                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getWidth() / 2;
                    hitBox[1] = posY
                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getHeight();
                    hitBox[2] = normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getWidth();
                    hitBox[3] = normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getHeight();
                }
                if (facing == 1) {
                    g.drawImage(
                            normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]],
                            posX
                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getWidth() / 2,
                            posY
                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getHeight(), 20);
                }
                if (facing == 0) {
                    SpriteRenderer.drawSprite(
                            g,
                            normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]],
                            posX
                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getWidth() / 2,
                            posY
                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                            .getHeight(), 20, 1);
                    if (actionPos[0] == 2
                            && actionPos[1] == attackSeq[actionPos[0]].length - 1) {
                        hitBox[0] = posX
                                - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                .getWidth() / 2;
                        hitBox[1] = posY
                                - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                .getHeight();
                        hitBox[2] = normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                .getWidth();
                        hitBox[3] = normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                .getHeight();
                    }
                }
                // The effect shows only on the last column of a row, and attackBox is set to the
                // effect image's bounds. For facing 1 the effect is anchored bottom-right (40) at
                // the front edge of the attack image, so the box x is that anchor minus the effect
                // width, and y is the anchor height minus the effect height.
                if (effectPlaying) {
                    switch (actionPos[0]) {
                        case 0: {
                            if (actionPos[1] == attackSeq[actionPos[0]].length - 1) {
                                if (facing == 1) {
                                    g.drawImage(
                                            atkEffectFrames[effectFrame],
                                            posX
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY - 30, 40);
                                    attackBox[0] = posX
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2
                                            - atkEffectFrames[effectFrame]
                                            .getWidth();
                                    attackBox[1] = posY - 30
                                            - atkEffectFrames[effectFrame]
                                            .getHeight();
                                    attackBox[2] = atkEffectFrames[effectFrame]
                                            .getWidth();
                                    attackBox[3] = atkEffectFrames[effectFrame]
                                            .getHeight();
                                } else if (facing == 0) {
                                    SpriteRenderer.drawSprite(
                                            g,
                                            atkEffectFrames[effectFrame],
                                            posX
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY - 30, 36, 1);
                                    attackBox[0] = posX
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2;
                                    attackBox[1] = posY - 30
                                            - atkEffectFrames[effectFrame]
                                            .getHeight();
                                    attackBox[2] = atkEffectFrames[effectFrame]
                                            .getWidth();
                                    attackBox[3] = atkEffectFrames[effectFrame]
                                            .getHeight();
                                }
                                // Row 0 steps its effect every second render through images 0 and
                                // 1, so the effect lasts 4 renders before effectPlaying is
                                // cleared.
                                if (effectTick > 0) {
                                    effectFrame++;
                                    if (effectFrame > 1) {
                                        effectFrame = 0;
                                        effectPlaying = false;
                                    }
                                    effectTick = 0;
                                } else {
                                    effectTick++;
                                }
                            } else {
                                // Before the last column of a row there is no effect, so the box
                                // is emptied.
                                attackBox[0] = 0;
                                attackBox[1] = 0;
                                attackBox[2] = 0;
                                attackBox[3] = 0;
                            }
                            break;
                        }
                        // Row 1 uses effect images 2 and 3, anchored 10 px above the feet instead
                        // of 30.
                        case 1: {
                            if (actionPos[1] == attackSeq[actionPos[0]].length - 1) {
                                if (facing == 1) {
                                    g.drawImage(
                                            atkEffectFrames[effectFrame + 2],
                                            posX
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY - 10, 40);
                                    attackBox[0] = posX
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2
                                            - atkEffectFrames[effectFrame + 2]
                                            .getWidth();
                                    attackBox[1] = posY - 10
                                            - atkEffectFrames[effectFrame + 2]
                                            .getHeight();
                                    attackBox[2] = atkEffectFrames[effectFrame + 2]
                                            .getWidth();
                                    attackBox[3] = atkEffectFrames[effectFrame + 2]
                                            .getHeight();
                                } else if (facing == 0) {
                                    SpriteRenderer.drawSprite(
                                            g,
                                            atkEffectFrames[effectFrame + 2],
                                            posX
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY - 10, 36, 1);
                                    attackBox[0] = posX
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2;
                                    attackBox[1] = posY - 10
                                            - atkEffectFrames[effectFrame + 2]
                                            .getHeight();
                                    attackBox[2] = atkEffectFrames[effectFrame + 2]
                                            .getWidth();
                                    attackBox[3] = atkEffectFrames[effectFrame + 2]
                                            .getHeight();
                                }
                                // Row 1 steps only after effectTick exceeds 1, which is every
                                // third render, so its effect lasts 6 renders.
                                if (effectTick > 1) {
                                    effectFrame++;
                                    if (effectFrame > 1) {
                                        effectFrame = 0;
                                        effectPlaying = false;
                                    }
                                    effectTick = 0;
                                } else {
                                    effectTick++;
                                }
                            } else {
                                attackBox[0] = 0;
                                attackBox[1] = 0;
                                attackBox[2] = 0;
                                attackBox[3] = 0;
                            }
                            break;
                        }
                        case 2: {
                            if (actionPos[1] == 1) {
                                if (facing == 1) {
                                    g.drawImage(
                                            atkEffectFrames[effectFrame + 4],
                                            posX
                                            - 35
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2
                                            + atkEffectFrames[effectFrame + 4]
                                            .getWidth(), posY - 20, 40);
                                    attackBox[0] = posX
                                            - 35
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2;
                                    attackBox[1] = posY - 20
                                            - atkEffectFrames[effectFrame + 4]
                                            .getHeight();
                                    attackBox[2] = atkEffectFrames[effectFrame + 4]
                                            .getWidth();
                                    attackBox[3] = atkEffectFrames[effectFrame + 4]
                                            .getHeight();
                                } else if (facing == 0) {
                                    SpriteRenderer.drawSprite(
                                            g,
                                            atkEffectFrames[effectFrame + 4],
                                            posX
                                            - 35
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY - 20, 36, 1);
                                    attackBox[0] = posX
                                            - 35
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2;
                                    attackBox[1] = posY - 20
                                            - atkEffectFrames[effectFrame + 4]
                                            .getHeight();
                                    attackBox[2] = atkEffectFrames[effectFrame + 4]
                                            .getWidth();
                                    attackBox[3] = atkEffectFrames[effectFrame + 4]
                                            .getHeight();
                                }
                            } else if (actionPos[1] == 3) {
                                attackBox[1] = posY - 10
                                        - atkEffectFrames[effectFrame + 5]
                                        .getHeight();
                                attackBox[2] = atkEffectFrames[effectFrame + 5]
                                        .getWidth();
                                attackBox[3] = atkEffectFrames[effectFrame + 5]
                                        .getHeight();
                                if (facing == 1) {
                                    g.drawImage(
                                            atkEffectFrames[effectFrame + 5],
                                            posX
                                            + 10
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY - 10, 40);
                                    attackBox[0] = posX
                                            + 10
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2
                                            - atkEffectFrames[effectFrame + 5]
                                            .getWidth();
                                } else if (facing == 0) {
                                    SpriteRenderer.drawSprite(
                                            g,
                                            atkEffectFrames[effectFrame + 5],
                                            posX
                                            - 10
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY - 10, 36, 1);
                                    attackBox[0] = posX
                                            - 10
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2;
                                }
                            } else if (actionPos[1] == 4) {
                                attackBox[1] = posY - 10
                                        - atkEffectFrames[effectFrame + 6]
                                        .getHeight();
                                attackBox[2] = atkEffectFrames[effectFrame + 6]
                                        .getWidth();
                                attackBox[3] = atkEffectFrames[effectFrame + 6]
                                        .getHeight();
                                if (facing == 1) {
                                    g.drawImage(
                                            atkEffectFrames[effectFrame + 6],
                                            posX
                                            + 10
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY - 10, 40);
                                    attackBox[0] = posX
                                            + 10
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2
                                            - atkEffectFrames[effectFrame + 6]
                                            .getWidth();
                                } else if (facing == 0) {
                                    SpriteRenderer.drawSprite(
                                            g,
                                            atkEffectFrames[effectFrame + 6],
                                            posX
                                            - 10
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY - 10, 36, 1);
                                    attackBox[0] = posX
                                            - 10
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2;
                                }
                                if (effectTick > 1) {
                                    effectFrame++;
                                    if (effectFrame > 0) {
                                        effectFrame = 0;
                                        effectPlaying = false;
                                    }
                                    effectTick = 0;
                                } else {
                                    effectTick++;
                                }
                            } else {
                                attackBox[0] = 0;
                                attackBox[1] = 0;
                                attackBox[2] = 0;
                                attackBox[3] = 0;
                            }
                            break;
                        }
                        case 3: {
                            if (actionPos[1] == 1) {
                                attackBox[1] = posY
                                        - atkEffectFrames[effectFrame + 7]
                                        .getHeight();
                                attackBox[2] = atkEffectFrames[effectFrame + 7]
                                        .getWidth();
                                attackBox[3] = atkEffectFrames[effectFrame + 7]
                                        .getHeight();
                                if (facing == 1) {
                                    g.drawImage(
                                            atkEffectFrames[effectFrame + 7],
                                            posX
                                            + 30
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY, 40);
                                    attackBox[0] = posX
                                            + 30
                                            + normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2
                                            - atkEffectFrames[effectFrame + 7]
                                            .getWidth();
                                } else if (facing == 0) {
                                    SpriteRenderer.drawSprite(
                                            g,
                                            atkEffectFrames[effectFrame + 7],
                                            posX
                                            - 30
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2, posY, 36, 1);
                                    attackBox[0] = posX
                                            - 30
                                            - normalAtkFrames[attackSeq[actionPos[0]][actionPos[1]]]
                                            .getWidth()
                                            / 2;
                                }
                                if (effectTick > 1) {
                                    effectFrame++;
                                    if (effectFrame > 0) {
                                        effectFrame = 0;
                                        effectPlaying = false;
                                    }
                                    effectTick = 0;
                                } else {
                                    effectTick++;
                                }
                            } else {
                                attackBox[0] = 0;
                                attackBox[1] = 0;
                                attackBox[2] = 0;
                                attackBox[3] = 0;
                            }
                            break;
                        }
                    }
                }
                // Once the effect has finished, the box is zeroed on every render, even though the
                // last attack image may still be on screen until update ends the attack.
                if (!effectPlaying) {
                    attackBox[0] = 0;
                    attackBox[1] = 0;
                    attackBox[2] = 0;
                    attackBox[3] = 0;
                }
            } else if (!attacking || autoWalk) {
                // A turn requested while not attacking is dropped here and the row goes back to 0,
                // so only a turn set during an attack carries into the next chained row.
                if (turnPending) {
                    turnPending = false;
                    actionPos[0] = 0;
                }
                // Recomputed on every normal render, so the moveHorizontal clamps in the same
                // update cycle use the run image's size.
                halfWidth = runFrames[runSeq[0]].getWidth() / 2;
                height = runFrames[runSeq[0]].getHeight();

                // draw running/walking sprite
                if (stance == 1 || action != 2 && facing == 1) {
                    // The run image is used when walking sideways, or when walking vertically with
                    // the matching facing. The body box copies the drawn image exactly.
                    g.drawImage(runFrames[runSeq[runIndex]],
                            posX - runFrames[runSeq[runIndex]].getWidth() / 2,
                            posY - runFrames[runSeq[runIndex]].getHeight(), 20);
                    hitBox[0] = posX - runFrames[runSeq[runIndex]].getWidth()
                            / 2;
                    hitBox[1] = posY - runFrames[runSeq[runIndex]].getHeight();
                    hitBox[2] = runFrames[runSeq[runIndex]].getWidth();
                    hitBox[3] = runFrames[runSeq[runIndex]].getHeight();
                } else if (stance == 0 || action != 2 && facing == 0) {
                    SpriteRenderer.drawSprite(
                            g,
                            runFrames[runSeq[runIndex]],
                            posX - runFrames[runSeq[runIndex]].getWidth() / 2,
                            posY - runFrames[runSeq[runIndex]].getHeight(), 20,
                            1);
                    hitBox[0] = posX - runFrames[runSeq[runIndex]].getWidth()
                            / 2;
                    hitBox[1] = posY - runFrames[runSeq[runIndex]].getHeight();
                    hitBox[2] = runFrames[runSeq[runIndex]].getWidth();
                    hitBox[3] = runFrames[runSeq[runIndex]].getHeight();
                }

                // draw idle sprite
                if (stance == 2 && action == 2) {
                    // Idle only when neither a sideways nor a vertical key is active. facing then
                    // picks between drawSprite and drawImage.
                    switch (facing) {
                        case 0: {
                            SpriteRenderer.drawSprite(
                                    g,
                                    waitFrames[waitFrame],
                                    posX - waitFrames[waitFrame].getWidth() / 2,
                                    posY - waitFrames[waitFrame].getHeight()
                                    + 10, 20, 1);

                            // The wait image is drawn 10 px lower than posY would place it, and
                            // the box top sits a further 10 px down with 20 px less height. For a
                            // 60 px image at posY 100, the image spans 50..110 and the box spans
                            // 60..100, so the box bottom stays on posY.
                            hitBox[0] = posX
                                    - waitFrames[waitFrame].getWidth() / 2;
                            hitBox[1] = posY - waitFrames[waitFrame].getHeight()
                                    + 20;
                            hitBox[2] = waitFrames[waitFrame].getWidth();
                            hitBox[3] = waitFrames[waitFrame].getHeight() - 20;
                            break;
                        }
                        case 1: {
                            g.drawImage(
                                    waitFrames[waitFrame],
                                    posX - waitFrames[waitFrame].getWidth() / 2,
                                    posY - waitFrames[waitFrame].getHeight()
                                    + 10, 20);

                            hitBox[0] = posX
                                    - waitFrames[waitFrame].getWidth() / 2;
                            hitBox[1] = posY - waitFrames[waitFrame].getHeight()
                                    + 20;
                            hitBox[2] = waitFrames[waitFrame].getWidth();
                            hitBox[3] = waitFrames[waitFrame].getHeight() - 20;
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Starts or restarts the fall and seeds particles after a death landing; it leaves dead and
     * finishing unchanged, and update only runs the sequence while one of them is true. fallSpeed
     * starts at speed * 3 = 18, and rise and stayTick are not reset here.
     */
    public final void fall(int facing) {
        if (!dead || (dead && !landed)) {
            deathFrameNo = 0;
            deathTick = 0;
            fallSpeed = speed * 3;
            landed = false;
            fallFacing = facing;
            this.facing = facing;
        }
        // Reached from update right after a death landing. It fills every empty slot, so a later
        // call would only refill the slots that have faded out.
        if (dead && landed) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i] == null) {
                    particles[i] = new Particle();
                    // x is spread across the width of the current die image. y starts at posY, the
                    // feet.
                    particles[i].x = TrigTable.randomOffset(
                            posX
                            - dieFrames[deathFrameNo].getWidth() / 2,
                            dieFrames[deathFrameNo].getWidth());
                    particles[i].y = posY;
                    // All particles share angle 270 and tickLimit 5. Only x, distance, size and
                    // speed are randomised.
                    particles[i].angle = 270;
                    particles[i].distance = TrigTable.randomOffset(0, 5);
                    particles[i].size = TrigTable.randomOffset(1, 5);
                    particles[i].speed = TrigTable.randomOffset(1, 3);
                    particles[i].tick = 0;
                    particles[i].tickLimit = 5;
                }
            }
        }
    }

    /**
     * Order inside one tick: the death or animation timers, the walk-in stance, the stop point,
     * the stage-end check, the dash counters, the attack trigger, and finally either free movement
     * or attack progress. An attack triggered here starts progressing in this same call.
     */
    public final void update() {
        if (!gameOver && (dead || finishing)) {
            if (!landed) {
                // Starting from rise 0, rise goes 12, 24, 36, 48 over the first four updates while
                // frames 0 and 1 play. From frame 2 on the fifth update it falls by 9: 39, 30, 21,
                // 12, 3, -6, then -15 on the eleventh. stayTick must then exceed 8, so landing
                // comes on update 19.
                if (deathTick >= deathDurations[deathFrameNo]) {
                    deathFrameNo++;
                    if (deathFrameNo > 2) {
                        deathFrameNo = 2;
                    }
                    deathTick = 0;
                } else {
                    deathTick++;
                }
                // Lowers the horizontal drift that render applies per drawn frame, from 18 down to
                // a floor of 2.
                fallSpeed--;
                if (fallSpeed <= 2) {
                    fallSpeed = 2;
                }
                if (deathFrameNo < 2) {
                    rise += speed << 1;
                } else {
                    rise -= speed + 3;
                    if (rise <= -15) {
                        rise = -15;
                        stayTick++;
                        if (stayTick > 8) {
                            landed = true;
                            stayTick = 0;
                            // A finishing sprite that is not dead snaps back to ground level. A
                            // dead one seeds its particles by calling fall, which now takes
                            // its landed branch.
                            if (!dead) {
                                rise = 0;
                            } else {
                                fall(fallFacing);
                            }
                        }
                    }
                }
            } else if (finishing && !dead) {
                // After landing without dying, frames 3 to 6 each hold 2 updates. Then finishing
                // is cleared and deathFrameNo stays at 6, so the next render goes back to normal
                // drawing.
                if (deathTick >= deathDurations[deathFrameNo]) {
                    deathFrameNo++;
                    if (deathFrameNo > 6) {
                        deathFrameNo = 6;
                        finishing = false;
                    }
                    deathTick = 0;
                } else {
                    deathTick++;
                }
            } else if (dead) {
                // Counts up for render's blink after a death landing and stops at 23.
                stayTick++;
                if (stayTick > 23) {
                    stayTick = 23;
                }
            }
        } else if (!gameOver) {
            // Idle frames advance once animTick exceeds 2, every fourth update. With one wait
            // image, waitFrame wraps back to 0 each time.
            if (stance == 2 && action == 2) {
                if (animTick > 2) {
                    waitFrame++;
                    if (waitFrame > waitFrames.length - 1) {
                        waitFrame = 0;
                    }
                    animTick = 0;
                } else {
                    animTick++;
                }
            }
            // While moving, the idle frame is reset and the run frames cycle through runSeq, using
            // the same animTick as idle.
            if (action != 2 || stance != 2) {
                waitFrame = 0;
                if (animTick > runDurations[runIndex]) {
                    runIndex++;
                    if (runIndex > runSeq.length - 1) {
                        runIndex = 0;
                    }
                    animTick = 0;
                } else {
                    animTick++;
                }
            }
        }

        // auto walk stop point
        if ((autoWalk || !stopped) && !talking) {
            // Overrides stance from the keys on every update while walking in or auto-walking,
            // unless talking. The movement step later in this method then carries posX right by
            // speed.
            stance = 1;
        }
        // The stop point is leftBound + 10. Reaching it halts the walk: it either starts talking,
        // when intro is set, or stops and waits for input.
        if (!stopped && posX > leftBound + 10) {
            // The clamp runs before this tick's move. With leftBound 0 and speed 6, posX moves
            // from -50 to 16 on the eleventh move, and the next update pulls it back to 10.
            posX = leftBound + 10;
            prevX = posX;
            if (intro) {
                talking = true;
            } else {
                stopped = true;
            }
            stance = 2;
        }
        // posX is held at GameConfig.screenWidth + halfWidth, which puts the sprite's left edge exactly at
        // the right screen edge, fully off-screen.
        if (autoWalk && posX - halfWidth >= GameConfig.screenWidth) {
            posX = GameConfig.screenWidth + halfWidth;
            atStageEnd = true;
        }

        // dash animation
        if (dashing) {
            // If both counters start at 0, a dash lasts 6 updates. dashTick[0] passes 2 on update
            // 3 (backstepDone), and dashTick[1], stepping every second update, passes 2 on update
            // 6 (dashFacing). dashFacing is cleared on update 1, so a value left true by an
            // earlier dash can't end this one on update 3.
            if (!backstepDone) {
                if (dashTimer[0] < 0) {
                    dashTimer[0]++;
                } else {
                    dashTick[0]++;
                    if (dashTick[0] == 1) {
                        dashFacing = false;
                    }
                    if (dashTick[0] > 2) {
                        dashTick[0] = 0;
                        backstepDone = true;
                    }
                    dashTimer[0] = 0;
                }
            }
            if (dashTimer[1] > 0) {
                dashTick[1]++;
                if (dashTick[1] > 2) {
                    dashTick[1] = 0;
                    dashFacing = true;
                }
                dashTimer[1] = 0;
            } else {
                dashTimer[1]++;
            }
            if (dashFacing && backstepDone) {
                dashing = false;
                backstepDone = false;
            }
        }

        // attack trigger
        if (!attacking && attackHeld) {
            // A held attack key starts row 0 at column 0 with its effect. If not attacking and not
            // flying, the box is instead reset to -100 on every update.
            attacking = true;
            effectPlaying = true;
            actionPos[1] = 0;
            actionPos[0] = 0;
            phaseTick = 0;
        } else if (!attacking && !flying) {
            attackBox[0] = -100;
            attackBox[1] = -100;
            attackBox[2] = -100;
            attackBox[3] = -100;
        }

        // Free movement only when not attacking, hurt, dead or finishing. Up and down move speed /
        // 2 = 3 px, left and right move speed = 6 px, and a value of 2 moves nothing on that axis.
        if (!attacking && !hurt && !dead && !finishing) {
            switch (action) {
                case 0: {
                    moveVertical(-speed / 2);
                    break;
                }
                case 1: {
                    moveVertical(speed / 2);
                    break;
                }
            }
            switch (stance) {
                case 0: {
                    moveHorizontal(-speed);
                    break;
                }
                case 1: {
                    moveHorizontal(speed);
                    break;
                }
            }
        } else if (attacking) {
            // A column with duration d is shown for d + 2 updates. With every duration at 1, each
            // column lasts 3 updates, so row 0's three columns take 9 updates, counting the one
            // that triggered the attack.
            if (phaseTick > attackDurations[actionPos[0]][actionPos[1]]) {
                actionPos[1]++;
                // At the end of a row the column stays on the last entry. If the key isn't held
                // and no tail is latched, the attack ends only once render has cleared
                // effectPlaying; otherwise this check repeats every 3 updates. If held or latched,
                // the next row starts with its effect, a 3 px step forward, and the row chosen by
                // turnPending.
                if (actionPos[1] > attackSeq[actionPos[0]].length - 1) {
                    actionPos[1] = attackSeq[actionPos[0]].length - 1;

                    if (!attackHeld && !attackTail) {
                        if (!effectPlaying && !attackHeld && !attackTail) {
                            actionPos[0] = 0;
                            attacking = false;
                        }
                    } else {
                        effectPlaying = true;
                        if (turnPending) {
                            actionPos[0]++;
                            turnPending = false;
                        } else {
                            actionPos[0] = 0;
                        }

                        actionPos[1] = 0;
                        effectFrame = 0;
                        if (facing == 1) {
                            moveHorizontal(speed / 2);
                        } else if (facing == 0) {
                            moveHorizontal(-speed / 2);
                        }
                        // Row 1 advanced by a pending turn becomes 2, which is past the last row,
                        // so it wraps back to row 0.
                        if (actionPos[0] > attackSeq.length - 1) {
                            actionPos[0] = 0;
                        }
                    }
                }
                phaseTick = 0;
            } else {
                phaseTick++;
                // Holding the attack key at any point during the last column latches attackTail.
                // Moving to any other column clears it.
                if (actionPos[1] == attackSeq[actionPos[0]].length - 1) {
                    if (attackHeld) {
                        attackTail = true;
                    }
                } else {
                    attackTail = false;
                }
            }
        }
    }

    /**
     * Under gameOver nothing moves. When flying with startX 0 or 1, moves are divided by 3 with
     * integer division, so -3 becomes -1. posY always ends inside minY..maxY.
     */
    private void moveVertical(int delta) {
        int dy = delta;
        if (flying) {
            switch (startX) {
                case 0: {
                    dy = delta / 3;
                    break;
                }
                case 1: {
                    dy = delta / 3;
                    break;
                }
            }
        }
        if (gameOver) {
            dy = 0;
        }
        posY += dy;
        if (posY > maxY) {
            posY = maxY;
        }
        if (posY < minY) {
            posY = minY;
        }
    }

    /**
     * Under gameOver nothing moves. Before stopped, prevX simply copies posX. After it, prevX
     * takes the same delta and the left clamps in the block below apply.
     */
    private void moveHorizontal(int delta) {
        int dx = delta;
        if (gameOver) {
            dx = 0;
        }
        posX += dx;
        if (stopped) {
            prevX += dx;
            // Once prevX's left edge is past leftBound, posX may not pull its left edge back below
            // leftBound. Otherwise the left edge is held at x = 0.
            if (prevX - halfWidth > leftBound) {
                if (posX - halfWidth < leftBound) {
                    posX = leftBound + halfWidth;
                }
            } else if (posX - halfWidth < 0) {
                posX = halfWidth;
                prevX = posX;
            }
        } else {
            prevX = posX;
        }
        // At the right end, prevX is held at rightLimit - halfWidth. posX may then reach
        // screenWidth - halfWidth, or go further under autoWalk. Before that, posX's right edge
        // stays 20 px inside the screen: with a width of 240 and halfWidth 20, posX is at most
        // 200, or 220 at the limit.
        if (prevX + halfWidth >= rightLimit) {
            prevX = rightLimit - halfWidth;
            if (!autoWalk && halfWidth + posX >= GameConfig.screenWidth) {
                posX = GameConfig.screenWidth - halfWidth;
            }
        } else if (halfWidth + posX > GameConfig.screenWidth - 20) {
            posX = GameConfig.screenWidth - 20 - halfWidth;
        }
    }


    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    /**
     * Returns the field itself, so the caller sees the changes render makes later, and writes to
     * the array change the sprite's box.
     */
    public final int[] getHitBox() {
        return hitBox;
    }

    public final int[] getAttackBox() {
        return attackBox;
    }

    /**
     * The current combo row, which update keeps at 0 or 1.
     */
    public final int getActionIndex() {
        return actionPos[0];
    }


    /**
     * In talking mode any key advances the paged reveal in GraphicsUtil. On the last page, fully
     * revealed, it stops and hands control back to normal input.
     */
    public final void onKeyPressed(int keyCode) {
        if (talking) {
            // Each key press does one thing. On a partly revealed page it reveals the rest. On a
            // fully revealed page it turns to the next one. On the last page, once fully revealed,
            // it ends the talk.
            if (GraphicsUtil.currentPage == GraphicsUtil.pageCount - 1
                    && GraphicsUtil.revealIndex == GraphicsUtil.pageEnds[GraphicsUtil.currentPage]) {
                stopped = true;
                talking = false;
                // the taunt is the first wave's only
                intro = false;
                return;
            }
            if (GraphicsUtil.revealIndex < GraphicsUtil.pageEnds[GraphicsUtil.currentPage]) {
                GraphicsUtil.revealIndex = GraphicsUtil.pageEnds[GraphicsUtil.currentPage];
            } else {
                GraphicsUtil.currentPage++;
                // Turning past the last page pins the page at pageCount - 1, or at 0 when
                // pageCount is 0.
                if (GraphicsUtil.currentPage > GraphicsUtil.pageCount - 1) {
                    GraphicsUtil.currentPage = GraphicsUtil.pageCount - 1;
                    if (GraphicsUtil.currentPage < 0) {
                        GraphicsUtil.currentPage = 0;
                    }
                    return;
                }
            }
        } else if (stopped && !hurt && !dead && !finishing && !gameOver && !autoWalk) {
            // Keys count only after the walk-in and while the sprite is free. Two key codes map to
            // each action. Sideways keys set facing together with stance, so the sprite keeps its
            // facing after the key is released.
            switch (keyCode) {
                case 6:
                case 1: {
                    action = 0;
                    break;
                }
                case 12:
                case 2: {
                    action = 1;
                    break;
                }
                case 8:
                case 3: {
                    facing = 0;
                    stance = 0;
                    break;
                }
                case 10:
                case 4: {
                    facing = 1;
                    stance = 1;
                    break;
                }
                case 0:
                case 9: {
                    // Only records that the key is down. update starts the attack on its next tick
                    // and chains rows while the key stays held.
                    if (!attackHeld) {
                        attackHeld = true;
                    }
                    break;
                }
                // BattleScreen clears specialUsed once the item is used or refused.
                case 15: {
                    if (!specialUsed) {
                        specialUsed = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Releases are handled even while talking or hurt. Each release returns to 2 only if that same
     * direction is still active, so releasing left while right is active keeps the sprite walking
     * right.
     */
    public final void onKeyReleased(int keyCode) {
        switch (keyCode) {
            case 6:
            case 1: {
                if (action == 0) {
                    action = 2;
                }
                break;
            }
            case 12:
            case 2: {
                if (action == 1) {
                    action = 2;
                }
                break;
            }
            case 8:
            case 3: {
                if (stance == 0) {
                    stance = 2;
                }
                break;
            }
            case 10:
            case 4: {
                if (stance == 1) {
                    stance = 2;
                }
                break;
            }
            case 0:
            case 9: {
                if (attackHeld) {
                    attackHeld = false;
                }
                break;
            }
        }
    }


    public final int getFacing() {
        return facing;
    }

    /**
     * Puts the combo back at row 0, column 0, clears its timers and sets the box to -100.
     * attacking and effectPlaying are left as they are, so an attack in progress carries on from
     * its first column.
     */
    public final void resetAction() {
        effectTick = 0;
        phaseTick = 0;
        actionPos[0] = 0;
        actionPos[1] = 0;
        attackBox[0] = -100;
        attackBox[1] = -100;
        attackBox[2] = -100;
        attackBox[3] = -100;
    }

    /**
     * Puts the sprite back at -50, left of the screen. prevX is left as it is.
     */
    public final void resetX(int value) {
        posX = -50;
    }

    /**
     * Called once per hit taken: the stagger starts again from its first tick, the combo goes
     * back to its start, and the hit's critical flag is spent.
     */
    public final void onHurt() {
        hurtTick = 0;
        // Also sets the attack box to -100, so the sprite has no attack reach while it staggers.
        resetAction();
        criticalHit = false;
    }
}
