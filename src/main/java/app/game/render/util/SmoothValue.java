/*
 * Holds a float value clamped between minValue and maxValue alongside tuning fields, plus two
 * static easing helpers that work only on the numbers passed in.
 */
package app.game.render.util;

public final class SmoothValue {
   public float target;
   public float smoothing = 0.5F;
   public float value = 0.0F;
   public float displayValue;
   public float minValue;
   public float maxValue;
   public boolean enabled;
   public long lastUpdate;
   public float maxSpeed;
   public float threshold;
   public float stiffness;
   public float damping;
   public float lastValue;
   public float[] samples;
   public float accum;
   public float peakValue;
   public float offset;
   public float scale;
   public boolean dirty;
   public boolean active;

   public SmoothValue(float minValue, float maxValue, float initialValue, float rate, float limit) {
      this.damping = 0.85F;
      // value is still 0 here because field initializers run before the constructor body.
      this.displayValue = this.value;
      this.minValue = 0.0F;
      this.maxValue = maxValue;
      // The clamp evaluates to 0.5: min(0.5, 1.0) is 0.5, which exceeds 0.0625.
      this.stiffness = Math.max(0.0625F, Math.min(0.5F, 1.0F));
      this.threshold = 0.3F;
      this.enabled = false;
      this.lastUpdate = -1L;
      this.maxSpeed = 8.0F;
   }

   /**
    * Negative progress yields 0.0625, and progress at or past total returns current as is; in
    * between, the result ramps linearly up from 0.0625, so current 1.0625, progress 1 and total 2
    * give 0.5625.
    */
   public static float scaleValue(float base, float current, float progress, float total) {
      if (progress < 0.0F) {
         current = 0.0625F;
      } else if (!(progress >= total)) {
         current = 0.0625F + (current - 0.0625F) * progress / total;
      }

      return current;
   }

   public static float lerpDeadzone(float from, float to, float offset, float factor) {
      float delta = to - from;
      // Differences under 0.01 either way return from unchanged; otherwise from 0, to 1, offset
      // 0.2 and factor 0.5 give 0.4.
      return delta < 0.01F && delta > -0.01F ? from : from + (delta - offset) * factor;
   }

   public final void setValue(float newValue) {
      // If minValue exceeds maxValue the result is minValue, because the outer max is applied
      // last.
      this.value = Math.max(this.minValue, Math.min(this.maxValue, newValue));
      this.displayValue = this.value;
   }
}
