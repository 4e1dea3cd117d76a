/*
 * Static fields GameScene fills: tap cursor, cell pixel size, pause flag.
 */
package app.game.scene.state;

import app.geometry2.Point2D;

public final class SharedState
{
  public static Point2D cursor;
  public static int cellWidth;
  public static int cellHeight;
  public static boolean paused;
}
