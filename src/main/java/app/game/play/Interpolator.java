/*
 * Tweens an int from its current value toward a target over 50 advance calls, shaping progress
 * with a 50-entry CurveTables table. setTarget starts a tween, and each advance moves it one step.
 */
package app.game.play;

import app.game.play.motion.MotionMath;

public final class Interpolator {
   int target;
   private int start;
   private int delta;
   private int step;
   int value;
   private int mode;
   private int steps = 50;
   private int[] curve;

   public Interpolator(int initial, int duration) {
      this.value = initial;
      this.start = initial;
      this.target = initial;
      // Starting step at steps makes advance return target straight away, so the value holds still
      // until setTarget is called.
      this.step = this.steps;
      this.delta = 0;
      this.mode = 2;
      switch(this.mode) {
      case 1:
         this.curve = CurveTables.linearTable(this.steps);
         break;
      case 2:
         this.curve = CurveTables.easeTable(this.steps);
         break;
      default:
         this.curve = CurveTables.easeTable(this.steps);
      }

   }

   public final void advance() {
      ++this.step;
      if(this.step < this.steps) {
         // The curve is 16.16. Shifting by 8 twice keeps the product inside int range: delta
         // 524288 times a curve value of 65536 would overflow, while times 256 does not.
         this.value = this.start + (this.delta * (this.curve[this.step] >> 8) >> 8);
      } else {
         this.value = this.target;
      }

   }

   public final void setTarget(int target) {
      if(MotionMath.abs(this.target - target) > 0) {
         this.start = this.value;
         this.target = target;
         this.delta = target - this.value;
         this.step = 0;
      }

   }
}
