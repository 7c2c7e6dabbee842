package unnamed;

// SKELETON: city table (issue 4)
final class CityData {
    String[][] cityInfo = new String[4][5];
    String[] defaultGovernors = new String[4];

    String getGovernor(int i) { return cityInfo[i][2]; }
    int getLoyalty(int i) { return 0; }
}
