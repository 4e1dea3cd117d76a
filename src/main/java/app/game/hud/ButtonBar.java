/*
 * Keeps one static HUD panel animator with two clips. initialize builds it at a fixed position and
 * size, and update advances it by the elapsed time. setActive plays clip 1 or clip 0, contains
 * hit-tests a point, and release drops the animator and frees its sprites. initialize must run
 * before any other method, and again after release.
 */
package app.game.hud;

import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.render.TextureManager;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;

public final class ButtonBar {
   private static SpriteAnimator panel;
   private static boolean active;
   private static boolean ready;
   private static int baseX = 1624;
   private static int baseY = 196;
   private static boolean initialized = false;


   public static void initialize() {
      // The flag makes the halving run only once, because baseX and baseY are static. Without it,
      // each initialize call would halve them again, for example 1624 to 812 to 406.
      if(!initialized) {
         initialized = true;
         if(ServiceConfig.pendingSync) {
            baseX /= 2;
            baseY /= 2;
         }
      }

      // Clip 0 starts at sprite 2901 and clip 1 at 2894. release frees the seven ids that follow
      // each of these bases.
      AnimationClip[] sequences = new AnimationClip[]{new AnimationClip(2901, 7, 12, false), new AnimationClip(2894, 7, 12, false)};
      panel = new SpriteAnimator(sequences, true);
      panel.moveTo(baseX, baseY);
      panel.setSize(127, 36);
      panel.loop = false;
      // active starts false, so setActive(false) right after initialize does nothing, while
      // setActive(true) plays clip 1.
      active = false;
      ready = false;
   }

   public static void update(int elapsed) {
      if(ready) {
         SpriteAnimator animator = panel;
         if(!animator.sequences[animator.sequenceIndex].looping) {
            animator = panel;
            int clipLength = 1000 / animator.sequences[animator.sequenceIndex].framesPerSecond * animator.sequences[animator.sequenceIndex].frames.length;
            if(animator.elapsed >= clipLength) {
            }
         }
      }

      panel.tick(elapsed);
   }

   public static void draw(Point p) {
      panel.drawAt(p);
   }

   public static void setActive(boolean state) {
      if(state != active) {
         active = state;
         if(state) {
            panel.play(1);
         } else {
            panel.play(0);
         }
      }

   }

   public static boolean contains(Point point, int offsetX, int offsetY) {
      SpriteAnimator animator = panel;
      int x = point.x + offsetX;
      int y = point.y + offsetY;
      // The test is strict, so a point lying exactly on an edge is outside; for example, x equal
      // to bounds.left returns false.
      return animator.bounds.left < x && animator.bounds.right > x && animator.bounds.top < y && animator.bounds.bottom > y;
   }

   public static void release() {
      panel = null;

      int i;
      for(i = 0; i < 7; ++i) {
         TextureManager.releaseSprite(2894 + i);
      }

      for(i = 0; i < 7; ++i) {
         TextureManager.releaseSprite(2901 + i);
      }

   }
}
