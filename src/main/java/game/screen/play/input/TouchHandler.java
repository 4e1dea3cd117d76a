/*
 * Turns touch events into the two hold flags. A pointer's position is scaled down and offset into
 * tile space, then hit-tested against the left and right touch sprites. The pointer that last hit
 * each sprite is remembered, so release clears only its flag. reset must run first, because the
 * scale divisors start at zero.
 */
package game.screen.play.input;

import app.render.tiles.TileCache;
import game.entity.spawn.HitTester;
import game.screen.play.logic.GameLogic;

public final class TouchHandler {
    private static int firstTouchId = -1;
    private static int secondTouchId = -1;

    private static int scaleX;
    private static int scaleY;


    public static void reset() {
      scaleX = 51;
      scaleY = 87;
    }

    /**
     * Clears only the buttons this pointer holds. Pointers that hold no button are ignored.
     */
    public static void release(int pointerId) {
       if(pointerId == firstTouchId) {
            InputFlags.primaryHeld = false;
            firstTouchId = -1;
        }
        if(pointerId == secondTouchId) {
            InputFlags.secondaryHeld = false;
            secondTouchId = -1;
       }
    }

   public static void onPress(int x, int y, int pointerId) {
        // With scaleX 51, x 510 maps to 10 plus TileCache.offsetX.
        x = x / scaleX + TileCache.offsetX;
        y = y / scaleY + TileCache.offsetY;
        GameLogic.pauseIfIdle();
        if(HitTester.checkCollisionA(x, y)) {
            InputFlags.primaryHeld = true;
            firstTouchId = pointerId;
         }

       if(HitTester.checkCollisionB(x, y)) {
            InputFlags.secondaryHeld = true;
            secondTouchId = pointerId;
        }
    }

   /**
    * Dragging onto a sprite sets its flag, but dragging off never clears it; only release does.
    */
   public static void onDrag(int x, int y, int pointerId) {
        x = x / scaleX + TileCache.offsetX;
        y = y / scaleY + TileCache.offsetY;
      if (HitTester.checkCollisionA(x, y)) {
            InputFlags.primaryHeld = true;
            firstTouchId = pointerId;
        }

       if(HitTester.checkCollisionB(x, y)) {
            InputFlags.secondaryHeld = true;
            secondTouchId = pointerId;
      }
    }
}
