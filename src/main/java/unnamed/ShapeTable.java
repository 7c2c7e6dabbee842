/*
 * Maps weapon ids 1 to 7 to a new grid of cell values, each grid with three columns and four to
 * six rows; any other id gets null.
 */
package unnamed;

public final class ShapeTable
{
  public static int[][] getShape(int weaponId)
  {
    if (weaponId == 1) return new int[][] { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 3, 0 } };

    if (weaponId == 2) return new int[][] { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 10, 0, 0 } };

    if (weaponId == 3) return new int[][] { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 5, 0, 0 } };

    if (weaponId == 4) return new int[][] { { 6, 6, 6 }, { 6, 6, 6 }, { 6, 6, 6 }, { 0, 6, 0 } };

    if (weaponId == 5) return new int[][] { { 7, 7, 7 }, { 7, 7, 7 }, { 7, 0, 7 }, { 7, 0, 0 }, { 0, 7, 0 } };

    if (weaponId == 6) return new int[][] { { 8, 8, 8 }, { 8, 8, 8 }, { 0, 8, 8 }, { 0, 8, 8 }, { 0, 8, 8 } };

    if (weaponId == 7) return new int[][] { { 9, 9, 0 }, { 9, 9, 9 }, { 9, 9, 9 }, { 9, 9, 9 }, { 9, 9, 9 }, { 9, 9, 9 } };

    // Callers must handle null for ids outside 1 to 7.
    return null;
  }
}
