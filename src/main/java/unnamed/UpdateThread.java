/*
 * Runs GameMenuScreen.saveGame for its screen on a separate thread.
 */
package unnamed;

final class UpdateThread extends Thread
{
  private GameMenuScreen owner;

  UpdateThread(GameMenuScreen screen)
  {
    owner = screen;
  }

  public final void run()
  {
    GameMenuScreen.saveGame(owner);
  }
}
