package unnamed;

// SKELETON: enemy (issue 5)
public final class Enemy {
    public int typeId = -1;
    public boolean alive, dying, fading, dead, defeated, critical, evading, guarding, hitEffect, attacking, attackLanded;
    public boolean projectileActive, projectileVisible, showDamage;
    public int deathTimer, fadeTimer, blinkTimer, hitStun;
    public int facing, effectFacing, projectileDirection;
    public byte knockDirection;
    public byte damageDirection;
    public int halfWidth, height, imageSet, x, y, offsetX, offsetY, state, kind;
    public String name;
    public int hp, maxHp, attack, defense, critRate, gold, exp, skillPoints, knockback, questTargetId;
    public int damageTaken, effectFrame, effectTimer, effectX, effectY;
    public int attackFrame, walkFrame, projectileFrame, projectileSpeed, projectileX, projectileY;
    public int[] frameTable = new int[10];
    public int[] bodyRect = new int[4], attackRect = new int[4];
    public Segment[] damageNumbers = new Segment[3];
    public Particle[] particles = new Particle[6];

    public void setStage(int stage) {}
    public int getFrame() { return 0; }
    public int getProjectileFrame() { return 0; }
    public void update(int playerX, int playerY, int playerHalfWidth, int playerHeight, int cameraX, int bottomY, int topY, boolean flag, int n) {}
}
