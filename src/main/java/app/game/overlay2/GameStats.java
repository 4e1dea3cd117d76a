/*
 * Shared mutable score, elapsed time and cursor position, held in static fields.
 */
package app.game.overlay2;

import app.geometry2.Point2D;

public final class GameStats {
  public static int score = 0;
  public static long elapsedMillis = 0L;
  public static Point2D cursorPos = null;
}
