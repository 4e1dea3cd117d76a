/*
 * Shows a timed banner: a sprite slides toward a target point while fading and scaling, and its
 * text is drawn beside it through the shared text queue. The constructor starts the motion and
 * three faders. advance steps them and counts elapsed time, and update draws only while the widget
 * is active. Once elapsed passes durationTicks, the banner deactivates.
 */
package b.a.a.d.p.banner;

import app.geom2.Vector2i;
import app.interp.Interpolator;
import app.interpolation.PointInterpolator;
import app.media.Sprite;

public final class SubtitleBanner extends Widget {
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
   Sprite surface;
   Vector2i position;

   public SubtitleBanner(
      Sprite surface,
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
      this.fadeFrom = 256;
      this.fadeTo = 384;
      this.drawX = 0;
      this.drawY = 0;
      this.durationTicks = 750;
      this.textOffset = 24;
      this.text = text;
      this.alphaFader = new Interpolator(255, 312, 7);
      this.alphaFader.setTarget(0);
      // glowFader runs from 256 to 384. Shifted left by 8 in update, this gives 65536 to 98304, a
      // scale of 1.0 to 1.5 for the sprite zoom and the text.
      this.glowFader = new Interpolator(this.fadeFrom, 312, 7);
      this.glowFader.setTarget(this.fadeTo);
      this.shadowFader = new Interpolator(0, 312, 7);
      this.shadowFader.setTarget(0);
      this.surface = surface;
      super.init();
      this.position = new Vector2i(0, 0);
   }

   @Override
   public final void update() {
      if (this.active) {
         TextLayout.setSpacing(5, 444);
         int x = this.motion.current().x;
         int y = this.motion.current().y;
         this.surface.setPosition(x, y);
         // For fader values from 255 down to 0, the sprite alpha stays 255 until the fader drops
         // below 127, and it never falls below 128.
         this.surface.alpha = Math.min(255, this.alphaFader.getValue() + 128);
         this.surface.rotation = this.shadowFader.getValue();
         this.surface.setZoom(this.glowFader.getValue() << 8);
         this.surface.render();
         // With textOffset 24, the text starts 48 units right of the sprite and 21 above it.
         x = this.textOffset * 2 + x;
         queue.enqueue(x, y - 21, this.text, this.glowFader.getValue() << 8, this.alphaFader.getValue(), this.shadowFader.getValue());
         // Drawing right after enqueueing marks the entry done, so each string is drawn in the
         // same call that queued it.
         queue.drawAll();
      }
   }

   @Override
   public final void advance(int delta) {
      this.motion.advance();
      // This check uses elapsed from earlier calls, so the banner turns off on the call after
      // elapsed exceeds 750.
      if (this.elapsed > this.durationTicks) {
         this.active = false;
      }

      this.alphaFader.step();
      this.glowFader.step();
      if (this.active) {
         this.surface.advance(delta);
         this.elapsed += delta;
      }
   }
}
