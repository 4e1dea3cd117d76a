/*
 * Runs the same timed banner behaviour for an animated sprite: it slides toward a target, fades
 * and scales the sprite and its text, and deactivates once elapsed passes durationTicks. advance
 * steps the motion and faders on every call, but advances the sprite animation and elapsed time
 * only while active.
 */
package b.a.a.d.p.banner;

import app.interp.Interpolator;
import app.interpolation.PointInterpolator;
import app.media.AnimatedSprite;

public final class TitleBanner extends Widget {
   public int elapsed;
   private PointInterpolator motion;
   public int alpha;
   public int slide;
   public int fadeFrom;
   public int fadeTo;
   public int drawX;
   public int drawY;
   public int durationTicks;
   public int textOffset;
   String text;
   private Interpolator alphaFader;
   private Interpolator glowFader;
   private Interpolator shadowFader;
   AnimatedSprite surface;

   public TitleBanner(
      AnimatedSprite surface,
      int id,
      String text,
      int startX,
      int targetX,
      int startY,
      int targetY,
      int alphaValue,
      int slideValue,
      int fadeFromValue,
      int fadeToValue,
      int drawXValue,
      int drawYValue,
      int durationValue
   ) {
      this.motion
         = new PointInterpolator(startX, startY, 22, 1);
      this.motion.setTargets(targetX, targetY);
      this.alpha = 255;
      this.slide = 0;
      this.fadeFrom = 128;
      this.fadeTo = 192;
      this.drawX = 0;
      this.drawY = 0;
      this.durationTicks = 750;
      this.textOffset = 32;
      this.text = text;
      this.alphaFader = new Interpolator(255, 312, 7);
      this.alphaFader.setTarget(0);
      // glowFader runs from 128 to 192. After the 8-bit shift in update, this becomes 32768 to
      // 49152, a scale of 0.5 to 0.75.
      this.glowFader = new Interpolator(this.fadeFrom, 312, 7);
      this.glowFader.setTarget(this.fadeTo);
      this.shadowFader = new Interpolator(0, 312, 7);
      this.shadowFader.setTarget(0);
      this.surface = surface;
      super.init();
   }

   @Override
   public final void update() {
      if (this.active) {
         // Spacing must be set before drawAll, because TextQueue reads TextLayout's static fields
         // only while drawing.
         TextLayout.setSpacing(5, 444);
         int x = this.motion.current().x;
         int y = this.motion.current().y;
         this.surface.setPosition(x, y);
         // 128 is added and the sum is capped at 255, so with fader values from 0 to 255 the
         // sprite alpha stays between 128 and 255.
         this.surface.alpha = Math.min(255, this.alphaFader.getValue() + 128);
         this.surface.angle = this.shadowFader.getValue();
         this.surface.scale = this.glowFader.getValue() << 8;
         this.surface.draw();
         // With textOffset 32, the text is placed 64 units right of the sprite and 21 above it.
         x = this.textOffset * 2 + x;
         queue.enqueue(x, y - 21, this.text, this.glowFader.getValue() << 8, this.alphaFader.getValue(), this.shadowFader.getValue());
         queue.drawAll();
      }
   }

   @Override
   public final void advance(int delta) {
      this.motion.advance();
      if (this.elapsed > this.durationTicks) {
         this.active = false;
      }

      this.alphaFader.step();
      this.glowFader.step();
      if (this.active) {
         this.surface.update(delta);
         // elapsed only grows while active, so after deactivation it keeps the value that ended
         // the banner.
         this.elapsed += delta;
      }
   }
}
