package unnamed;

/**
 * One enemy of a wave. BattleScreen sets typeId, calls setStage, places it and calls update once a
 * frame; it draws the enemy and tests the hits from these fields. x is in world space.
 * States: 0 rest, 1 walk at the player, 2 in reach (swing; the boss guards), 3 hit or knocked
 * down, 4 the boss's charge, 5 dead and blinking out.
 * Frames (npc0 has 10, boss0 13): 0 stand, 0..2 walk, 3..5 swing, 6 hurt, 7 down, 8 guard (boss),
 * 9 and 10 charge (boss); the projectile is the last two.
 */
public final class Enemy {
    /**
     * Per type id: kind (0 plain, 1 throws, 2 and 4 long reach, 3 boss), hp, attack, defense,
     * critRate, gold, exp, skillPoints, knockback, questTargetId. Stats are stage 1's.
     */
    private static final int[][] TYPES = {
        {0, 60, 12, 0, 5, 10, 20, 1, 8, 0},
        {1, 45, 15, 0, 5, 12, 25, 1, 10, 0},
        {2, 80, 18, 2, 5, 15, 30, 1, 6, 0},
        {3, 400, 30, 4, 10, 300, 300, 10, 0, 1000},
        {0, 60, 12, 0, 5, 10, 20, 1, 8, 1003},
        {3, 600, 35, 5, 10, 500, 500, 15, 0, 1001},
        {1, 60, 15, 1, 5, 12, 25, 1, 10, 1004},
        {4, 90, 20, 2, 8, 18, 35, 2, 6, 1005},
        {2, 110, 22, 3, 8, 20, 40, 2, 6, 1006},
        {4, 100, 20, 3, 8, 18, 35, 2, 6, 0},
        {3, 900, 45, 8, 15, 800, 800, 20, 0, 1002}
    };
    private static final String[] NAMES = {"\u58eb\u5175", "\u5f13\u5175", "\u67aa\u5175", "\u4e50\u8fdb",
            "\u9ec4\u5dfe\u4f59\u515a", "\u674e\u5178", "\u5c71\u8d3c", "\u7eff\u6797\u5927\u76d7",
            "\u767e\u592b\u957f", "\u5200\u5175", "\u8d75\u5b50\u9f99"};

    public int typeId = -1;
    public boolean alive, knockedDown, fading, dead, defeated, critical, evading, guarding, hitEffect, attacking, attackLanded;
    public boolean projectileActive, projectileVisible, showDamage;
    public int deathTimer, fadeTimer, blinkTimer, hitStun;
    // 0 faces left like the art, 1 is drawn mirrored
    public int facing, effectFacing, projectileDirection;
    // the way a critical hit's number flies: away from the player
    public byte knockDirection;
    public byte damageDirection;
    public int halfWidth, height, imageSet, x, y, offsetX, offsetY, state, kind;
    public String name;
    public int hp, maxHp, attack, defense, critRate, gold, exp, skillPoints, knockback, questTargetId;
    public int damageTaken, effectFrame, effectTimer, effectX, effectY;
    public int attackFrame, walkFrame, projectileFrame, projectileSpeed, projectileX, projectileY;
    // walk frames from index 0, the boss's guard from index 4
    public int[] frameTable = {0, 1, 2, 1, 8, 8, 8, 8, 0, 0};
    public int[] bodyRect = new int[4], attackRect = new int[4];
    public Segment[] damageNumbers = new Segment[3];
    public Particle[] particles = new Particle[6];
    private int tick;
    private int walkTick;

    public Enemy() {
        for (int i = 0; i < damageNumbers.length; i++) {
            damageNumbers[i] = new Segment();
        }
    }

    /**
     * Sets this type's stats for the stage: hp, attack and defense grow by a quarter a stage.
     */
    public void setStage(int stage) {
        int[] t = TYPES[typeId];
        kind = t[0];
        maxHp = t[1] * (3 + stage) / 4;
        hp = maxHp;
        attack = t[2] * (3 + stage) / 4;
        defense = t[3] * (3 + stage) / 4;
        critRate = t[4];
        gold = t[5];
        exp = t[6];
        skillPoints = t[7];
        knockback = t[8];
        questTargetId = t[9];
        name = NAMES[typeId];
        alive = true;
        state = 1;
    }

    public int getFrame() {
        if (state == 3) {
            return knockedDown ? 7 : 6;
        }
        if (state == 4) {
            return 9;
        }
        if (state == 5) {
            return 7;
        }
        if (attacking) {
            return 3;
        }
        return guarding ? 4 : 0;
    }

    public int getProjectileFrame() {
        return kind == 3 ? 11 : 8;
    }

    /**
     * One frame. playerX and playerY are the player's screen position; swingDelay staggers the
     * enemies' swings (a longer wait for a larger |swingDelay|). flag is not read.
     */
    public void update(int playerX, int playerY, int playerHalfWidth, int playerHeight, int cameraX, int bottomY, int topY, boolean flag, int swingDelay) {
        int dx = playerX - (x - cameraX);
        int dy = playerY - y;
        int reach = kind == 1 ? 110 : halfWidth + playerHalfWidth - 8;
        critical = false;
        knockDirection = (byte) (dx < 0 ? 1 : 0);
        projectileFrame ^= 1;
        // 受击特效每两帧换一帧，0..3 后关闭
        if (hitEffect) {
            if (effectTimer > 0) {
                if (++effectFrame > 3) {
                    effectFrame = 0;
                    hitEffect = false;
                }
                effectTimer = 0;
            } else {
                effectTimer++;
            }
        }
        if (projectileActive && (projectileX - cameraX < -40 || projectileX - cameraX > GameConfig.screenWidth + 40)) {
            projectileActive = false;
        }
        if (knockedDown || state == 3) {
            state = 3;
            attacking = false;
            attackFrame = 0;
            guarding = false;
            projectileActive = false;
        }
        switch (state) {
            case 0:
                faceTo(dx);
                if (++tick > 12) {
                    state = 1;
                }
                break;
            case 1:
                faceTo(dx);
                if (Math.abs(dy) > 1) {
                    y += dy > 0 ? 2 : -2;
                    y = Math.max(topY, Math.min(bottomY, y));
                }
                if (kind == 3 && Math.abs(dy) <= 10 && Math.abs(dx) > 100 && x - cameraX > halfWidth
                        && x - cameraX < GameConfig.screenWidth - halfWidth) {
                    // 冲锋
                    state = 4;
                    attacking = true;
                    attackLanded = false;
                    tick = 0;
                } else if (Math.abs(dx) > reach) {
                    x += dx > 0 ? 3 : -3;
                    if (++walkTick > 2) {
                        walkFrame = (walkFrame + 1) % 4;
                        walkTick = 0;
                    }
                } else if (Math.abs(dy) <= 4) {
                    state = 2;
                    tick = 0;
                }
                break;
            case 2:
                if (attacking) {
                    swing();
                } else if (Math.abs(dx) > reach + 8 || Math.abs(dy) > 10) {
                    state = 1;
                    guarding = false;
                } else {
                    faceTo(dx);
                    if (++tick > 8 + Math.abs(swingDelay)) {
                        attacking = true;
                        attackLanded = false;
                        attackFrame = 0;
                        guarding = false;
                        tick = 0;
                    }
                }
                break;
            case 3:
                if (knockedDown) {
                    // 被击飞：15 帧向后飞出，落地后躺 15 帧再起身，或 hp 为 0 时闪烁消失
                    if (deathTimer > 0) {
                        deathTimer--;
                        offsetX += facing == 1 ? -4 : 4;
                        offsetY = -deathTimer * (15 - deathTimer) / 3;
                    } else {
                        x += offsetX;
                        offsetX = 0;
                        offsetY = 0;
                        if (hp <= 0) {
                            knockedDown = false;
                            fading = false;
                            state = 5;
                            blinkTimer = 0;
                            // BattleScreen sets no body box in state 5: park it off-screen
                            bodyRect = new int[] {-100, -100, 0, 0};
                        } else if (--fadeTimer <= 0) {
                            knockedDown = false;
                            fading = false;
                            state = 0;
                            tick = 0;
                        }
                    }
                } else if (--hitStun < 0) {
                    state = 1;
                }
                break;
            case 4:
                x += facing == 1 ? 10 : -10;
                tick++;
                if (tick > 30 || (facing == 1 ? -dx : dx) > 80 || x - cameraX < halfWidth
                        || x - cameraX > GameConfig.screenWidth - halfWidth) {
                    attacking = false;
                    state = 0;
                    tick = 0;
                }
                break;
            case 5:
                if (++blinkTimer > 30) {
                    alive = false;
                }
                break;
        }
        projectileVisible = kind == 3 && attacking && attackFrame == 2;
    }

    private void faceTo(int dx) {
        facing = dx > 0 ? 1 : 0;
    }

    // 出招：每帧图 3 帧；投掷者在第 2 帧掷出，等飞行物结束才收招
    private void swing() {
        if (kind == 1 && attackFrame == 2) {
            if (!projectileActive) {
                endSwing();
            }
        } else if (++tick > 2) {
            tick = 0;
            if (++attackFrame > 2) {
                endSwing();
            } else if (kind == 1 && attackFrame == 2) {
                projectileActive = true;
                projectileDirection = facing;
                projectileX = x + (facing == 1 ? halfWidth : -halfWidth);
                projectileY = y;
                projectileSpeed = 3;
            }
        }
    }

    private void endSwing() {
        attacking = false;
        attackFrame = 0;
        state = 0;
        tick = 0;
    }
}
