/*
 * Static holder for two board viewports and their two scores; it has no logic.
 */
package game.actor.pool;

import app.viewport.Viewport;

public final class PlayerState {
   public static Viewport leftBoard;
   public static Viewport rightBoard;
   public static int leftScore;
   public static int rightScore;
}
