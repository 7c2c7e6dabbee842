/*
 * Holds a table of four cities as rows {id, city, faction, population, governor}, a list of
 * default governors and a list of loyalties, all indexed by city 0..3, which the getters read
 * directly.
 */
package unnamed;

// 城市资料：{编号, 城市, 势力, 人口, 守将}，攻占后守将换成东吴的守将
final class CityData {
    String[][] cityInfo = new String[][]{
        {"0", "襄阳", "吴", "8万", "鲁肃"},
        {"1", "新野", "魏", "3万", "乐进"},
        {"2", "宛", "魏", "5万", "李典"},
        {"3", "洛阳", "蜀", "12万", "赵云"},
    };
    String[] defaultGovernors = new String[]{"鲁肃", "甘宁", "吕蒙", "陆逊"};
    // 守将的忠诚，与玩家等级相比：相差越小越好打
    private int[] loyalties = new int[]{0, 3, 8, 14};

    // 返回势力一栏
    String getFaction(int city) { return cityInfo[city][2]; }
    int getLoyalty(int city) { return loyalties[city]; }
}
