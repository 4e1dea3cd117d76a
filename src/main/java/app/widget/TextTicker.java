/*
 * Floating label built on an AnimatedActor: the actor is placed at an eased point and the text is
 * drawn through the shared TextQueue beside it. update steps the mover, brightness and scale and
 * adds each delta to elapsed until it passes duration, which deactivates the ticker. Compared with
 * TextPopup, it starts at scale 256 and grows to 384, and uses a smaller text offset.
 */
package app.widget;

import app.anim.curve.EasedPoint;
import app.geometry.Point;
import app.sprite.AnimatedActor;
import app.util.animation.SmoothValue;

public final class TextTicker extends Widget {
   public int elapsed;
   private EasedPoint mover;
   public int maxAlpha;
   public int baseAlpha;
   public int scaleFrom;
   public int scaleTo;
   public int pauseTime;
   public int startTime;
   public int duration;
   public int xOffset;
   String text;
   private SmoothValue brightness;
   private SmoothValue scale;
   private SmoothValue tint;
   AnimatedActor surface;
   Point origin;

   public TextTicker(AnimatedActor surface, int id, String text, int startX, int endX, int startY, int endY, int option1, int option2, int option3, int option4, int option5, int option6, int option7) {
      this.mover = new EasedPoint(startX, startY, 22, 1);
      this.mover.setTargets(endX, endY);
      this.maxAlpha = 255;
      this.baseAlpha = 0;
      this.scaleFrom = 256;
      this.scaleTo = 384;
      this.pauseTime = 0;
      this.startTime = 0;
      this.duration = 750;
      this.xOffset = 12;
      this.text = text;
      this.brightness = new SmoothValue(255, 312, 7);
      this.brightness.setTarget(0);
      this.scale = new SmoothValue(this.scaleFrom, 312, 7);
      this.scale.setTarget(this.scaleTo);
      this.tint = new SmoothValue(0, 312, 7);
      this.tint.setTarget(0);
      this.surface = surface;
      super.activate();
      this.origin = new Point(0, 0);
   }

   @Override
   public final void draw() {
      if (this.active) {
         Layout.setLayout(5, 444);
         int x = this.mover.getCurrent().x;
         int y = this.mover.getCurrent().y;
         this.surface.setWorldPos(x, y);
         // Opacity never drops below 128, so the actor stays visible while the text fades to 0.
         this.surface.opacity = Math.min(255, 128 + this.brightness.getDisplayValue());
         this.surface.rotation = this.tint.getDisplayValue();
         // The starting scale 256 shifted left by 8 gives 65536, which TextQueue reads as factor
         // 1.0; the end value 384 gives 1.5.
         this.surface.setScale(this.scale.getDisplayValue() << 8);
         this.surface.drawAtOrigin();
         // The text sits 2 × xOffset = 24 pixels right of the actor, with y reduced by 11.
         x += this.xOffset << 1;
         y += -11;
         this.queue.enqueue(x, y, this.text, this.scale.getDisplayValue() << 8, this.brightness.getDisplayValue(), this.tint.getDisplayValue());
         // Draws this entry together with any other undrawn entries in the shared queue.
         this.queue.drawAll();
      }
   }

   @Override
   public final void update(int delta) {
      this.mover.step();
      // Checked before elapsed grows, so the ticker turns inactive one update after passing 750.
      if (this.elapsed > this.duration) {
         this.active = false;
      }

      this.brightness.step();
      this.scale.step();
      // Actor animation and elapsed time stop once inactive.
      if (this.active) {
         this.surface.advance(delta);
         this.elapsed += delta;
      }
   }
}
