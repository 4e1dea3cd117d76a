/*
 * Moves a pointer sprite between three positions picked by setMode and plays a looping sound whose
 * volume drops as x moves from zero. A state field records progress: 3 is ready and 0 is moving to
 * mode 1. State 1 is idle after that move, and 2 is moving to mode 2. When state 2's move ends,
 * the pointer jumps back to the mode 0 position and returns to state 3. init must come first,
 * since update and draw use the objects it creates.
 */
package app.game.scene7;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.economy.CommandQueue;
import app.economy.GameState;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class Pointer {
   private static Interpolator posY;
   private static Interpolator posX;
   private static SpritePlayer cursorSprite;
   private static Camera cursorTrail;
   private static int state;
   private static int currentMode;
   private static int soundId;
   private static int lastVolume;
   private static boolean hasPending;
   /**
    * getPosition returns this one object on every call, so callers must copy it to keep a value.
    */
   private static Point2D positionHolder = new Point2D();
   private static int[] xTargets = new int[]{-2048, 690, 2048};
   private static int[] yTargets = new int[]{134, 134, 134};
   private static int[] offsets = new int[]{-100, -90};
   /**
    * Set in init to 684 and 291. Target coordinates convert as target - half/2 + 640 for x and
    * target - half/2 + 384 for y. Example: mode 1 x is 690 - 342 + 640 = 988.
    */
   private static int viewWidthHalf;
   private static int viewHeightHalf;
   private static int[] hitOffsets = new int[]{-602, -294, -150, -40};
   private static int yOffset = 10;
   private static boolean initialized = false;

   /**
    * Before halving, this is 342 + 640 = 982, the mode-to-screen shift also used for x. At mode 1
    * the pointer is 988 - 982 = 6 from it.
    */
   public static int centerX() {
      return viewHeightHalf / 2 + 640;
   }

   public static Point2D getPosition() {
      positionHolder.x = posX.value;
      positionHolder.y = posY.value;
      return positionHolder;
   }

   public static void init() {
      if (!initialized) {
         initialized = true;
         if (GameState.paused) {
            int i;
            for(i = 0; i < xTargets.length; ++i) {
               xTargets[i] /= 2;
            }

            for(i = 0; i < yTargets.length; ++i) {
               yTargets[i] /= 2;
            }

            for(i = 0; i < offsets.length; ++i) {
               offsets[i] /= 2;
            }

            for(i = 0; i < hitOffsets.length; ++i) {
               hitOffsets[i] /= 2;
            }

            yOffset /= 2;
         }
      }

      cursorTrail = new Camera(1872);
      viewHeightHalf = 684;
      viewWidthHalf = 291;
      posX = new Interpolator(xTargets[0] - viewHeightHalf / 2 + 640, 150);
      posY = new Interpolator(yTargets[0] - viewWidthHalf / 2 + 384, 150);
      cursorSprite = new SpritePlayer((short)13351);
      cursorSprite.layer = 2;
      currentMode = 0;
      state = 3;
      hasPending = false;
      // soundId is -1 when no sound is tracked, which turns off volume updates in update.
      soundId = CommandQueue.enqueueCommand(1256, CommandQueue.defaultLevel, 0);
      CommandQueue.enqueueTimed(soundId, GameState.levelLow);
   }

   /**
    * mode indexes three-entry tables, so it must be 0 to 2. Targets change only when the mode
    * differs; mode 0 leaves state alone.
    */
   public static void setMode(int mode) {
      if (mode != currentMode) {
         int targetX = xTargets[mode];
         int targetY = yTargets[mode];
         posX.setTarget(targetX - viewHeightHalf / 2 + 640);
         posY.setTarget(targetY - viewWidthHalf / 2 + 384);
      }

      currentMode = mode;
      if (mode == 1) {
         state = 0;
      }

      if (mode == 2) {
         soundId = CommandQueue.enqueueDefault(1255);
         CommandQueue.enqueueTimed(soundId, GameState.levelLow);
         // update restarts sound 1256 once this slot is no longer active.
         hasPending = true;
         state = 2;
      }

   }

   public static boolean isMoving() {
      return posX.isMoving() || posY.isMoving();
   }

   public static void release() {
      cursorSprite = null;
      cursorTrail = null;
      posX = null;
      posY = null;
   }

   public static boolean isIdle() {
      return state == 1;
   }

   public static void update() {
      if (hasPending && !CommandQueue.isSlotActive(soundId)) {
         soundId = CommandQueue.enqueueDefault(1256);
         CommandQueue.enqueueTimed(soundId, GameState.levelLow);
         hasPending = false;
      }

      if (soundId != -1) {
         // Volume falls off with the horizontal distance of the pointer
         int volume = Math.max(0, GameState.levelLow - Math.abs(posX.value / 2));
         // Queues a volume command only when the value changes, not on every update.
         if (lastVolume != volume) {
            lastVolume = volume;
            CommandQueue.enqueueTimed(soundId, lastVolume);
         }
      }

      int targetX;
      int targetY;
      switch(state) {
      case 0:
         if (!posX.isMoving()) {
            if (soundId != -1) {
               CommandQueue.stopSlot(soundId);
            }

            CommandQueue.reserveSlot(1271, GameState.levelLow);
            // Clearing soundId stops further volume updates.
            soundId = -1;
            state = 1;
         }
         break;
      case 2:
         if (!posX.isMoving()) {
            state = 3;
            targetX = xTargets[0];
            targetY = yTargets[0];
            // Jumps straight to the mode 0 position, reusing the coordinate conversion.
            posX.reset(targetX - viewHeightHalf / 2 + 640);
            posY.reset(targetY - viewWidthHalf / 2 + 384);
         }
      }

      posX.advance();
      posY.advance();
      // Draws the sprite offset from the interpolated point.
      cursorSprite.setPosition(posX.value + offsets[0], posY.value + offsets[1]);
      cursorSprite.update();
      cursorTrail.updateTime();
   }

   public static boolean isReady() {
      return state == 3;
   }

   public static void draw() {
      int x = posX.value;
      int y = posY.value;
      cursorTrail.setFocusPosition(x, y);
      cursorTrail.drawAtOrigin();
      cursorSprite.drawAtStart();
   }

   public static void drawHits() {
      int x = posX.value;
      int y = posY.value;

      for(int i = 0; i < hitOffsets.length; ++i) {
         // Draws tile 1879 four times along a row at hitOffsets from the pointer.
         TileCache.drawAt(1879, hitOffsets[i] + x, yOffset + y);
      }

   }
}
