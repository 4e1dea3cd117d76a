/*
 * An actor shown through a Viewport. advance always ticks the viewport; while the actor is alive,
 * it also runs the base projection and copies position, alpha and rate into the viewport's
 * position, alpha and scale. The constructor sets alpha to 0, so nothing shows before the first
 * projection.
 */
package game.actor.pool;

import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.viewport.Viewport;

public final class BallActor extends Actor {
   private Viewport sprite;

   public BallActor(int t, int h) {
      super.setup(h);
      this.sprite = new Viewport(t);
      this.sprite.alpha = 0;
   }

   @Override
   public final Vector2i newPosition() {
      return this.sprite.getPosition();
   }

   @Override
   public final Rect2 newFrame() {
      return this.sprite.bounds;
   }

   @Override
   public final void update() {
      this.sprite.drawCurrent();
   }

   @Override
   public final void advance(int dt, int timeScale) {
      // The viewport keeps ticking even after the actor is dead.
      this.sprite.advance();
      if(!this.dead) {
         super.advance(dt, timeScale);
         this.sprite.setPosition(this.position);
         this.sprite.alpha = this.alpha;
         this.sprite.scale = this.rate;
      }

   }

   @Override
   public final void setActive(boolean c) {
      // Always sets the viewport inactive.
      this.sprite.active = false;
   }

   @Override
   public final void onCollide(int fromX, int toX) {
      // Always sets a fixed 1280 by 16 size.
      this.sprite.setSize(1280, 16);
   }
}
