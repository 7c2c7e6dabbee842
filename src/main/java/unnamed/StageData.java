package unnamed;

/**
 * Wave tables of the battles. Stages 1..3 are the city battles (新野 宛 洛阳), five waves each,
 * the last with the city's boss; 4..6 the search battles of side quests 0..2; 7 side quest 3.
 * Each row is one wave of enemy type ids, -1 an empty slot.
 */
final class StageData {
    private static final int[][][] WAVES = {
        {{0, 0, -1}, {0, 1, 0}, {0, 0, 1, 1}, {2, 0, 1}, {3, 0, 0}},
        {{0, 1, 2}, {2, 2, 0}, {1, 1, 0, 0}, {9, 2, 1}, {5, 9, 1}},
        {{9, 2, 1}, {9, 9, 2, 1}, {2, 1, 9, 0}, {9, 9, 2, 2}, {10, 9, 9}},
        // 黄巾余党, 山贼, 绿林大盗: 10 each
        {{4, 4, 4}, {4, 4, 4}, {4, 4, 4, 4}},
        {{6, 6, 6}, {6, 6, 6}, {6, 6, 6, 6}},
        {{7, 7, 7}, {7, 7, 7}, {7, 7, 7, 7}},
        // 百夫长: the 15 the quest asks
        {{8, 8, 8, 8, 8}, {8, 8, 8, 8, 8}, {8, 8, 8, 8, 8}}
    };

    static int[][] getWaves(int stage) {
        return WAVES[stage - 1];
    }
}
