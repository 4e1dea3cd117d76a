/*
 * Keeps the level camera as two static Scroller objects, one per axis, and converts pointer and
 * key input into scrolling. initCamera must run before the other methods, since they use the
 * scrollers and points it creates. release nulls the scrollers. saveCamera reads both scrollers
 * each frame into cameraPos and hands it to WorldMap. A press-and-release with little movement
 * between them is also treated as a tile tap.
 */
package app.level.camera;

import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.world.view.HudLayout;
import app.game.world.view.WorldMap;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.scroll.Scroller;
import app.util.EvtaNex;

public final class CameraControl {
   private static Point cameraPos = null;
   private static int tileWidth;
   private static boolean initialized;
   private static int viewportWidth;
   private static Scroller scrollY;
   private static Point targetPoint;
   private static int tileHeight;
   private static Scroller scrollX;

   /**
    * The one-time block sets the tile sizes and halves viewportWidth (800 to 400) under
    * pendingSync. cameraPos is null only on the first call, starting the view at viewportWidth-320
    * horizontally and at the bottom. It is then replaced by a fresh point, not null, which
    * saveCamera fills, so later calls resume from the last saved position.
    */
   public static void initCamera() {
      if(!initialized) {
         initialized = true;
         tileWidth = 136;
         tileHeight = 204;
         int width = viewportWidth;
         if(ServiceConfig.pendingSync) {
            viewportWidth = width / 2;
         }
      }

      int screenWidth = HudLayout.leftWidth;
      int maxY = HudLayout.screenHeight;
      maxY -= 384;
      if(cameraPos == null) {
         cameraPos = new Point(viewportWidth - 320, maxY);
      }

      scrollX = new Scroller(0, screenWidth - 640);
      scrollY = new Scroller(0, maxY);
      scrollX.jumpTo(cameraPos.x);
      scrollY.jumpTo(cameraPos.y);
      cameraPos = new Point();
      targetPoint = new Point();
   }

   public static void scrollLeft(int amount) {
      int position = scrollX.getPosition();
      scrollX.setPosition(position - amount);
   }

   public static void moveCursor(int x, int y, int pointer) {
      if(pointer <= 0) {
         // Pointer coordinates are scaled by 480/65536 and 320/65536 before reaching the
         // scrollers, so x = 65536 becomes 480. The raw press point is kept for the tap check.
         scrollX.beginDrag(x * 480 >> 16);
         scrollY.beginDrag(y * 320 >> 16);
         targetPoint.set(x, y);
      }

   }

   /**
    * Leaves cameraPos and targetPoint in place, so a later initCamera resumes the same camera.
    */
   public static void release() {
      scrollX = null;
      scrollY = null;
   }

   public static void scrollRight(int amount) {
      int position = scrollX.getPosition();
      scrollX.setPosition(position + amount);
   }

   public static void scaleView(int x, int y, int pointer) {
      if(pointer <= 0) {
         scrollX.drag(x * 480 >> 16);
         scrollY.drag(y * 320 >> 16);
      }

   }

   public static void saveCamera() {
      cameraPos.x = scrollX.advance();
      cameraPos.y = scrollY.advance();
      WorldMap.setViewOffset(cameraPos);
   }

   static {
      viewportWidth = 800;
      initialized = false;
   }

   public static void scrollUp(int amount) {
      int position = scrollY.getPosition();
      scrollY.setPosition(position - amount);
   }

   public static void selectTile(int x, int y, int pointer) {
      if(pointer <= 0) {
         // tile under the pointer
         int tileX = x / tileWidth + SpriteCache.offsetX;
         int tileY = y / tileHeight + SpriteCache.offsetY;
         scrollX.endDrag(x * 480 >> 16);
         scrollY.endDrag(y * 320 >> 16);
         // The tap fires only if the release is within 1500 of the press point by hypotFixed, so
         // drags do not select tiles.
         if(EvtaNex.hypotFixed(targetPoint.x - x, targetPoint.y - y) < 1500) {
            EventLog.handleTouchAt(tileX, tileY);
         }
      }

   }

   public static void centerVertically() {
      scrollY.jumpTo(HudLayout.laneWidth * 3 / 2);
   }

   public static void scrollDown(int amount) {
      int position = scrollY.getPosition();
      scrollY.setPosition(position + amount);
   }

   public static void resetCameraY() {
      // Snaps the camera back to the bottom edge, the same y used as the starting position.
      cameraPos.y = HudLayout.screenHeight - 384;
      scrollY.jumpTo(cameraPos.y);
   }
}
