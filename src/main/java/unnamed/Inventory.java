package unnamed;

/**
 * The whole game state: bag, equipment, quests, cities, money, level, HP and energy. GameView
 * calls init() once, and MainMenu calls it again before a new game and before loading the save.
 * GameMenuScreen.saveGame writes every field init sets and MainMenu reads them back in the same
 * order, so a field added here must be added to both.
 */
public final class Inventory {
    /**
     * 道具 {id, 数量}: 回复品 1..7 and materials 600 and up. Rows with id 0 are free, and
     * compact() keeps the filled rows at the front, since the screens read the first
     * getItemCount() rows.
     */
    static int[][] items;
    // 未穿戴的装备 {id, 强化等级}, fans 100s, clothes 200s, shoes 300s
    static int[][] entries;
    // [0] 主线 [1] 支线: {任务 id (-1 无), 状态 0 未接 1 进行中 2 完成, 目标 id, 已杀, 需杀}
    static int[][] quests;
    // [0] 武器, [1] 技能, [4] *键道具 id, [5] #键道具 id (战斗中使用)
    static int[] equipped;
    // 襄阳 新野 宛 洛阳: 0 敌城, 1 驻扎, 2 已占领
    static int[] cityStates;
    // 习得标记, indexed by column 8 of ItemTable rows 400 and 500..503
    static int[] skillFlags, specialFlags;
    // 生命, 气, 气的上限
    static int[] vitals;
    // 穿戴中的扇 衣 鞋 {id, 强化等级}, read through getEquipment()
    private static int[][] worn;
    static int selectedCity, previousCity;
    static int money, level, experience, skillPoints;
    // 1 once this city visit's search has paid out; a won battle clears it
    static byte searchUsed;

    static void init() {
        items = new int[20][2];
        entries = new int[20][2];
        quests = new int[][] { {0, 0, 0, 0, 0}, {-1, 0, 0, 0, 0} };
        equipped = new int[6];
        cityStates = new int[] {1, 0, 0, 0};
        skillFlags = new int[4];
        specialFlags = new int[4];
        worn = new int[3][2];
        selectedCity = 0;
        previousCity = 0;
        searchUsed = 0;
        money = 1000;
        level = 1;
        experience = 0;
        skillPoints = 0;
        vitals = new int[3];
        vitals[0] = getMaxHp();
    }

    /**
     * Moves the filled rows of items and entries to the front, keeping their order.
     */
    static void compact() {
        pack(items);
        pack(entries);
    }

    private static void pack(int[][] rows) {
        int n = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] != 0) {
                int[] row = rows[i];
                rows[i] = rows[n];
                rows[n++] = row;
            }
        }
    }

    static int getMoney() {
        return money;
    }

    static void addMoney(int n) {
        money += n;
    }

    /**
     * Stacks onto the row holding id, or takes the first free row. False when the bag is full.
     */
    static boolean addItem(int id, int n) {
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == id) {
                items[i][1] += n;
                return true;
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == 0) {
                items[i][0] = id;
                items[i][1] = n;
                return true;
            }
        }
        return false;
    }

    // A new piece starts at level 0. False when every entries row is taken.
    static boolean addEquipment(int id) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i][0] == 0) {
                setEntry(i, id, 0);
                return true;
            }
        }
        return false;
    }

    // Takes one from items row index; the last one frees the row (the caller compacts).
    static void removeItem(int index) {
        if (--items[index][1] <= 0) {
            items[index][0] = 0;
            items[index][1] = 0;
        }
    }

    static void removeItem(int id, int n) {
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == id) {
                items[i][1] -= n;
                if (items[i][1] <= 0) {
                    items[i][0] = 0;
                    items[i][1] = 0;
                    compact();
                }
                return;
            }
        }
    }

    // Filled item rows
    static int getItemCount() {
        return count(items, 1, Integer.MAX_VALUE);
    }

    static int getItemCount(int id) {
        int n = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == id) {
                n += items[i][1];
            }
        }
        return n;
    }

    // Fans (100..199) among entries, the pieces ForgeView can forge
    static int countWeapons() {
        return count(entries, 100, 200);
    }

    // Materials 600..699 among items
    static int countMetals() {
        return count(items, 600, 700);
    }

    // Materials 700 and up among items
    static int countCrystals() {
        return count(items, 700, Integer.MAX_VALUE);
    }

    private static int count(int[][] rows, int from, int to) {
        int n = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] >= from && rows[i][0] < to) {
                n++;
            }
        }
        return n;
    }

    /**
     * The worn fan, clothes and shoes as {id, level}. This is the live array, so a screen that
     * keeps it sees later setEquipped calls.
     */
    static int[][] getEquipment() {
        return worn;
    }

    static void setEquipped(int tab, int id, int lv) {
        worn[tab][0] = id;
        worn[tab][1] = lv;
    }

    static void setEntry(int index, int id, int lv) {
        entries[index][0] = id;
        entries[index][1] = lv;
    }

    static int getHp() {
        return vitals[0];
    }

    // 体魄 x 40, so 280 at level 1
    static int getMaxHp() {
        return getBaseStats()[2] * 40;
    }

    // Kept within 0..getMaxHp()
    static void adjustHp(int n) {
        vitals[0] = Math.max(0, Math.min(getMaxHp(), vitals[0] + n));
    }

    static int getEnergy() {
        return vitals[1];
    }

    // Kept within 0..the limit setRoundLimit set
    static void addEnergy(int n) {
        vitals[1] = Math.max(0, Math.min(vitals[2], vitals[1] + n));
    }

    static void setRoundLimit(int n) {
        vitals[2] = n;
    }

    static int getLevel() {
        return level;
    }

    /**
     * experience counts within the current level. True when at least one level was gained.
     */
    static boolean addExp(int n) {
        boolean gained = false;
        experience += n;
        while (experience >= getExpToNextLevel()) {
            experience -= getExpToNextLevel();
            level++;
            gained = true;
        }
        return gained;
    }

    static int getExpToNextLevel() {
        return level * 500;
    }

    // 武力 智力 体魄 必杀 反应 by level, before the worn pieces' columns 8..12
    static int[] getBaseStats() {
        return new int[] {8 + level * 4, 6 + level * 4, 5 + level * 2, 2 + level / 4, 2 + level / 4};
    }

    static int getAttackBonus() {
        return getBaseStats()[0];
    }

    static int getSkillAttackBonus() {
        return getBaseStats()[1];
    }

    static int getCritBonus() {
        return getBaseStats()[3];
    }

    static int getEvasionBonus() {
        return getBaseStats()[4];
    }

    // Column 7 of row 400 + weapon (龙翔)
    static int getWeaponPower(int weapon) {
        return new ItemTable().getField(400 + weapon, 7);
    }

    // Column 7 of row 500 + skill (雷狱 天怒 屠戮 龙炮)
    static int getSkillBonus(int skill) {
        return new ItemTable().getField(500 + skill, 7);
    }
}
