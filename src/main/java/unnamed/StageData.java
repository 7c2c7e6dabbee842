package unnamed;

// SKELETON: wave tables (issue 5)
final class StageData {
    static int[][] getWaves(int stage) { return new int[][] { { -1 } }; }
}
