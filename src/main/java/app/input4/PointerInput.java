/*
 * Turns pointer events into panning of the world view and taps or touches on map tiles. Every
 * handler reads the two Scrollers and cursorPos, so init() must run before any of them. The
 * handlers act only on pointer 0 or below. Press, drag and release feed the scrollers unless
 * mouseDisabled is set, and saveState() steps each scroller once and pushes the result to
 * WorldRenderer.
 */
package app.input4;

import app.economy.scroll.Scroller;
import app.game.mapview.CameraState;
import app.game.mapview.WorldRenderer;
import app.geometry2.Point2D;
import app.hud.BridalixGame;
import app.mathutil.EvtaNex;
import app.render.tiles.TileCache;

public final class PointerInput {
   private static int cellWidth;
   private static Point2D screenPos = null;
   private static Scroller xAxis;
   private static int cellHeight;
   private static Scroller yAxis;
   private static Point2D cursorPos;
   private static boolean mouseDisabled;

   public static void init() {
      mouseDisabled = false;
      cellWidth = 51;
      cellHeight = 87;
      // Scroll limits are the map extent minus the 1280 by 768 screen.
      int maxX = CameraState.offsetX - 1280;
      int maxY = CameraState.offsetY - 768;
      // On the first call the start position comes from the view offset minus the view size.
      if (screenPos == null) {
         screenPos = new Point2D(WorldRenderer.viewOffsetX - WorldRenderer.viewWidth, WorldRenderer.viewOffsetY - WorldRenderer.viewHeight);
      }

      xAxis = new Scroller(0, maxX);
      yAxis = new Scroller(0, maxY);
      xAxis.jumpTo(screenPos.x);
      yAxis.jumpTo(screenPos.y);
      // After seeding the scrollers, screenPos becomes a fresh point that saveState() fills.
      screenPos = new Point2D();
      cursorPos = new Point2D();
   }

   public static void setMode(int mode) {
      // Modes 2 and 3 freeze panning, but taps and touches still reach the game.
      if (mode != 3 && mode != 2) {
         mouseDisabled = false;
      } else {
         mouseDisabled = true;
      }
   }

   public static void setOffset(int x, int y) {
      xAxis.setTarget(x);
      yAxis.setTarget(y);
   }

   public static void handleMove(int x, int y, int pointer) {
      if (pointer <= 0) {
         if (!mouseDisabled) {
            // scale 16.16 input coordinates to screen pixels
            xAxis.startDrag(x * 1280 >> 16);
            // The vertical axis scales against 752 rather than 768.
            yAxis.startDrag(y * 752 >> 16);
         }

         cursorPos.set(x, y);
         // The tile is the pointer position divided by the cell size plus the tile cache offset.
         // For example, x 102 gives column 2 plus offsetX.
         BridalixGame.onTap(x / cellWidth + TileCache.offsetX, y / cellHeight + TileCache.offsetY);
      }
   }

   public static void saveState() {
      screenPos.x = xAxis.step();
      screenPos.y = yAxis.step();
      WorldRenderer.setViewOffset(screenPos);
   }

   public static void handleDrag(int x, int y, int pointer) {
      if (pointer <= 0 && !mouseDisabled) {
         xAxis.drag(x * 1280 >> 16);
         yAxis.drag(y * 752 >> 16);
      }

   }

   public static void handleRelease(int x, int y, int pointer) {
      if (pointer <= 0) {
         int tileX = x / cellWidth + TileCache.offsetX;
         int tileY = y / cellHeight + TileCache.offsetY;
         if (!mouseDisabled) {
            xAxis.release(x * 1280 >> 16);
            yAxis.release(y * 752 >> 16);
         }

         // only a short movement since the press counts as a touch
         if (EvtaNex.magnitude(cursorPos.x - x, cursorPos.y - y) < 1500) {
            BridalixGame.onTouch(tileX, tileY);
         }
      }

   }
}
