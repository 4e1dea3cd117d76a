/*
 * Floating label that draws a SpriteAnimator at an eased point, with its text drawn through the
 * shared TextQueue beside the sprite. update steps the mover and the brightness and scale values
 * and adds delta to elapsed; once elapsed exceeds duration the popup goes inactive. After that,
 * draw renders nothing and the sprite stops ticking.
 */
package app.widget;

import app.anim.curve.EasedPoint;
import app.sprite.SpriteAnimator;
import app.util.animation.SmoothValue;

/**
 * Moves from the start point to the end point while brightness eases 255 to 0 and scale eases
 * scaleFrom to scaleTo.
 */
public final class TextPopup extends Widget {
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
   SpriteAnimator canvas;

   public TextPopup(SpriteAnimator canvas, int id, String text, int startX, int endX, int startY, int endY, int option1, int option2, int option3, int option4, int option5, int option6, int option7) {
      this.mover = new EasedPoint(startX, startY, 22, 1);
      this.mover.setTargets(endX, endY);
      this.maxAlpha = 255;
      this.baseAlpha = 0;
      this.scaleFrom = 128;
      this.scaleTo = 192;
      this.pauseTime = 0;
      this.startTime = 0;
      this.duration = 750;
      this.xOffset = 16;
      this.text = text;
      this.brightness = new SmoothValue(255, 312, 7);
      this.brightness.setTarget(0);
      this.scale = new SmoothValue(this.scaleFrom, 312, 7);
      this.scale.setTarget(this.scaleTo);
      this.tint = new SmoothValue(0, 312, 7);
      this.tint.setTarget(0);
      this.canvas = canvas;
      super.activate();
   }

   @Override
   public final void draw() {
      if (this.active) {
         Layout.setLayout(5, 444);
         int x = this.mover.getCurrent().x;
         int y = this.mover.getCurrent().y;
         this.canvas.moveTo(x, y);
         // The sprite stays at least half opaque while the text fades fully; e.g. brightness 200
         // gives 255 and brightness 0 gives 128.
         this.canvas.alpha = Math.min(255, this.brightness.getDisplayValue() + 128);
         this.canvas.rotation = this.tint.getDisplayValue();
         // Shifting left by 8 makes a fixed-point value that TextQueue divides by 65536, so the
         // starting scale 128 becomes 32768, a factor of 0.5.
         this.canvas.scale = this.scale.getDisplayValue() << 8;
         this.canvas.draw();
         // The text is placed 2 × xOffset = 32 pixels right of the sprite position, with y reduced
         // by 11.
         x += this.xOffset << 1;
         y += -11;
         this.queue.enqueue(x, y, this.text, this.scale.getDisplayValue() << 8, this.brightness.getDisplayValue(), this.tint.getDisplayValue());
         // drawAll right after enqueue renders this entry and any other undrawn entries in the
         // shared queue.
         this.queue.drawAll();
      }
   }

   @Override
   public final void update(int delta) {
      this.mover.step();
      // elapsed is checked before it is increased, so deactivation happens on the update after
      // elapsed first passes 750.
      if (this.elapsed > this.duration) {
         this.active = false;
      }

      this.brightness.step();
      this.scale.step();
      // Sprite animation and elapsed time advance only while active.
      if (this.active) {
         this.canvas.tick(delta);
         this.elapsed += delta;
      }
   }
}
