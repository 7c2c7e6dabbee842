/*
 * Plain record of a start point, an active flag and a public size.
 */
package unnamed;

public final class PositionState
{
  int startX;

  int startY;

  boolean active;

  public int width;

  public int height;
}
