package unnamed;

// SKELETON: behaviour to be filled (issue 3)
public final class Inventory {
    static int[][] items = new int[20][2];
    static int[][] entries = new int[20][2];
    static int[][] quests = new int[2][5];
    static int[] equipped = new int[6];
    static int[] cityStates = new int[4];
    static int selectedCity, previousCity, searchUsed;
    static int money, level, experience, skillPoints;
    static int[] skillFlags = new int[8], specialFlags = new int[8];
    // save names, to be joined
    static int[][] charTables = new int[1][1], itemTables = new int[1][1], taskTables = new int[1][1], npcTables = new int[1][1];
    static int[] equipSlots = new int[1], moneyData = new int[1], itemCounts = new int[1], eventFlags = new int[1], storyFlags = new int[1];
    static int sceneId, posX, posY, storyStep, gameTime, partySize, mapId;
    static byte saveMode, direction;
    static int[][] roleTable = new int[1][1], taskTable = new int[1][1], shopTable = new int[1][1];
    static int[] bagItems = new int[1], bagCounts = new int[1], skillLevels = new int[1], flags = new int[1];

    static void init() {}
    static void reset() { init(); }
    static void compact() {}
    static int getMoney() { return money; }
    static void addMoney(int n) {}
    static boolean addItem(int id, int n) { return false; }
    static boolean addEquipment(int id) { return false; }
    static void removeItem(int index) {}
    static void removeItem(int id, int n) {}
    static int getItemCount() { return 0; }
    static int getItemCount(int id) { return 0; }
    static int countItems() { return 0; }
    static int countEquipment() { return 0; }
    static int countAccessories() { return 0; }
    static int[][] partyStats() { return new int[3][2]; }
    static void setEquipped(int tab, int id, int lv) {}
    static void setEntry(int index, int id, int lv) {}
    static int getHp() { return 0; }
    static int getMaxHp() { return 1; }
    static void adjustHp(int n) {}
    static int getEnergy() { return 0; }
    static void addEnergy(int n) {}
    static void setRoundLimit(int n) {}
    static int getLevel() { return level; }
    static boolean addExp(int n) { return false; }
    static int getExpToNextLevel() { return 1; }
    static int[] getBaseStats() { return new int[5]; }
    static int getAttackBonus() { return 0; }
    static int getSkillAttackBonus() { return 0; }
    static int getCritBonus() { return 0; }
    static int getEvasionBonus() { return 0; }
    static int getWeaponPower(int i) { return 0; }
    static int getSkillBonus(int i) { return 0; }
}
