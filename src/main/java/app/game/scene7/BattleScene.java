/*
 * Runs a three-sprite scene through phases 0 to 4. In phase 0 the backdrop settles at startY, and
 * phase 1 waits for requestStart. Phase 2 steps through the stepOffsets table, one entry each
 * stepDelay. Phase 3 moves each lane to its target while the backdrop moves to finalY, and phase 4
 * begins once the backdrop stops. init must run before the other methods, because they use the
 * arrays it builds; each update advances every interpolator and then places and scales every
 * sprite.
 */
package app.game.scene7;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.economy.GameState;
import app.font.Effects;
import app.mathutil.EvtaNex;

public final class BattleScene {
   /**
    * Guards the halving in init, so the coordinate tables are halved at most once however often
    * init runs.
    */
   private static boolean initialized = false;
   private static int[] laneCenters = new int[]{380, 587, 789};
   private static int startY = 463;
   private static int endY = 279;
   private static int[] targetPositions = new int[]{410, 550, 690};
   private static int finalY = 319;
   /**
    * Each entry is added to every sprite's y. The last entry is 0, so a sprite sits exactly on the
    * backdrop value outside phase 2.
    */
   private static int[] stepOffsets = new int[]{0, 36, 64, 64, 0, -100, 0};
   private static short[] frameIds = new short[]{13371, 13372, 13373, 13374, 13375, 13376, 13377, 13378, 13379, 13380, 13381, 13382, 13383, 13384, 13385, 13386, 13387, 13388, 13389, 13390, 13391, 13392, 13393, 13394, 13395, 13396, 13397, 13398, 13400, 13401, 13402, 13403, 13404, 13405, 13406, 13407, 13408, 13409, 13410, 13411, 13412, 13413, 13415, 13416, 13417, 13418, 13419, 13420, 13421, 13422, 13423, 13424, 13425, 13399, 13414, 13426, 13500, 13504, 13499, 13498, 13508, 13502, 13501, 13505, 13497, 13507, 13496, 13503, 13506};
   /**
    * elapsed grows by 33 per update, so with a deadline of elapsed+83 the step advances on the
    * third update (99 > 83).
    */
   private static int stepDelay = 83;
   private static Interpolator backdrop;
   private static Interpolator overlay;
   private static Interpolator[] fades;
   private static Interpolator[] gauges;
   private static SpritePlayer[] sprites;
   private static long phaseDeadline;
   private static int step;
   private static long elapsed;
   private static boolean startRequested;
   public static int phase;

   public static int maxFrameIndex() {
      return frameIds.length - 1;
   }

   /**
    * Returns the first sprite whose bounds hold the point, so the lower index wins on overlap;
    * returns -1 if none do.
    */
   public static int indexAt(int x, int y) {
      int index;
      for(index = 0; index < sprites.length; ++index) {
         if (sprites[index].contains(x, y)) {
            return index;
         }
      }

      index = -1;
      return index;
   }

   /**
    * Loops over gauges.length, which init makes equal to the lengths of sprites and fades; other
    * calls fail until init runs again.
    */
   public static void release() {
      for(int i = 0; i < gauges.length; ++i) {
         sprites[i].refresh();
         sprites[i] = null;
         fades[i] = null;
         gauges[i] = null;
      }

      sprites = null;
      fades = null;
      gauges = null;
   }

   /**
    * delta is ignored: each call counts a fixed 33 toward elapsed and toward sprite animation.
    */
   public static void update(int delta) {
      elapsed += 33L;
      backdrop.advance();
      overlay.advance();

      int i;
      for(i = 0; i < fades.length; ++i) {
         fades[i].advance();
         gauges[i].advance();
      }

      switch(phase) {
      case 0:
         if (!backdrop.isMoving()) {
            phase = 1;
         }
         break;
      case 1:
         if (startRequested) {
            startRequested = false;
            step = 0;
            phaseDeadline = elapsed + (long)stepDelay;
            phase = 2;
         }
         break;
      case 2:
         // Walk through the offset steps, then move everything to its final layout
         if (step < stepOffsets.length - 1) {
            if (elapsed > phaseDeadline) {
               ++step;
               phaseDeadline = elapsed + (long)stepDelay;
            }
            break;
         }

         // Hard-coded to 3, matching the lengths of targetPositions and laneCenters.
         for(i = 0; i < 3; ++i) {
            gauges[i].setTarget(targetPositions[i]);
         }

         backdrop.setTarget(finalY);
         // 32768 is half of the overlay's starting value of 65536, and overlay scales every sprite
         // through setScale.
         overlay.setTarget(32768);
         phase = 3;
         break;
      case 3:
         if (!backdrop.isMoving()) {
            phase = 4;
         }
      }

      for(i = 0; i < sprites.length; ++i) {
         int x = gauges[i].value;
         if (phase == 4) {
            // Once finished, sprites shift by the pointer's distance from Pointer.centerX().
            x += app.game.scene7.Pointer.getPosition().x - app.game.scene7.Pointer.centerX();
         }

         // After phase 2, step stays at the last index, whose offset is 0.
         int y = backdrop.value + stepOffsets[step];
         sprites[i].setPosition(x, y);
         sprites[i].setScale(EvtaNex.fixedMul(overlay.value, fades[i].value));
         sprites[i].advance(33);
      }

   }

   /**
    * Swaps the targets rather than the current values, so both gauges animate toward each other's
    * destination even mid-move.
    */
   public static void swapPositions(int first, int second) {
      int firstTarget = gauges[first].target;
      int secondTarget = gauges[second].target;
      gauges[first].setTarget(secondTarget);
      gauges[second].setTarget(firstTarget);
   }

   /**
    * frames needs an entry per lane (three). Halving uses integer division, e.g. 587 becomes 293.
    */
   public static void init(int[] frames) {
      if (!initialized) {
         initialized = true;
         if (GameState.paused) {
            int i;
            for(i = 0; i < laneCenters.length; ++i) {
               laneCenters[i] /= 2;
            }

            for(i = 0; i < targetPositions.length; ++i) {
               targetPositions[i] /= 2;
            }

            for(i = 0; i < stepOffsets.length; ++i) {
               stepOffsets[i] /= 2;
            }

            startY /= 2;
            endY /= 2;
            finalY /= 2;
         }
      }

      // A repeated init first releases the previous sprites.
      if (sprites != null) {
         release();
      }

      startRequested = false;
      // Starts on the last, zero offset, so sprites stay level until phase 2 resets step to 0.
      step = stepOffsets.length - 1;
      // Starts at 752 and heads for startY; phase 0 ends when it stops.
      backdrop = new Interpolator(752, 8, 3);
      backdrop.setTarget(startY);
      overlay = new Interpolator(65536, 8, 3);
      gauges = new Interpolator[laneCenters.length];
      fades = new Interpolator[gauges.length];
      sprites = new SpritePlayer[gauges.length];

      for(int i = 0; i < sprites.length; ++i) {
         sprites[i] = new SpritePlayer(frameIds);
         sprites[i].setPosition(laneCenters[i], backdrop.value);
         sprites[i].setFrame(frames[i]);
         sprites[i].setTarget(186, 173);
         sprites[i].setOrigin(Effects.getOriginX(1877), Effects.getOriginY(1877));
         // Each fade starts at 65536, the same value resetFades returns to.
         fades[i] = new Interpolator(65536, 15);
         gauges[i] = new Interpolator(laneCenters[i], 15);
      }

      phase = 0;
   }

   public static boolean isWaiting() {
      return phase == 1;
   }

   public static void resetSprites() {
      for(int i = 0; i < sprites.length; ++i) {
         sprites[i].drawAtStart();
      }

   }

   /**
    * 73728 is 65536 plus an eighth; resetFades sets it back to 65536.
    */
   public static void flashFade(int index) {
      fades[index].setTarget(73728);
   }

   /**
    * lane indexes laneCenters, so it must be 0 to 2.
    */
   public static void setGaugeTarget(int index, int lane) {
      gauges[index].reset(laneCenters[lane]);
   }

   public static boolean isFinished() {
      return phase == 4;
   }

   public static void requestStart() {
      startRequested = true;
   }

   public static void resetFades() {
      for(int i = 0; i < fades.length; ++i) {
         fades[i].setTarget(65536);
      }

   }
}
