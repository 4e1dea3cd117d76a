/*
 * Two point tests against the left and right grid viewports. Both return false whenever
 * vibrationOn is set; otherwise they return containsPoint, and both grids must be assigned before
 * use.
 */
package game.actor.pool;

import app.core.state.ServerConfig;
import app.viewport.Viewport;

public final class CollisionChecker {
   public static Viewport leftGrid;
   public static Viewport rightGrid;

   public static boolean isLeftOpen(int x, int y) {
      return !ServerConfig.vibrationOn && leftGrid.containsPoint(x, y);
   }

   public static boolean isRightOpen(int x, int y) {
      return !ServerConfig.vibrationOn && rightGrid.containsPoint(x, y);
   }
}
