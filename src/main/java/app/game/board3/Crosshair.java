/*
 * Places one marker point, measured up from HudLayout.screenHeight, and draws two tiles there
 * relative to the camera. HudLayout.init must run first so that screenHeight is set, and the
 * offsets are halved only on the first init while paused.
 */
package app.game.board3;

import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;

public final class Crosshair {

   public static Point2D marker;
   private static int markerX = 1310;
   private static int markerY = 544;
   private static boolean initialized = false;

   public static void reset() {}

   public static void init() {
      if(!initialized) {
         initialized = true;
         if(ServiceConfig.paused) {
            markerX /= 2;
            markerY /= 2;
         }
      }

      // With screenHeight 2688 the marker is at (1310, 2144).
      marker = new Point2D(markerX, HudLayout.screenHeight - markerY);
   }

   public static void draw(Point2D cam) {
      TileCache.drawAt(2910, marker.x - cam.x, marker.y - cam.y);
      TileCache.drawAt(2911, marker.x - cam.x, marker.y - cam.y);
   }

   public static void release() {
      marker = null;
   }
}
