/*
 * Holds a public, mutable array of four ints, all zero at start.
 */
package unnamed;

public final class IntArrayHolder
{
  public int[] values = new int[4];
}
