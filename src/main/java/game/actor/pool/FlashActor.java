/*
 * An actor shown through an AnimatedSprite that the caller supplies. The constructor sets alpha 0
 * and a 128 by 127 size. advance always steps the animation by dt; while the actor is alive, it
 * also copies the projected position, alpha and rate into the sprite.
 */
package game.actor.pool;

import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.media.AnimatedSprite;

public final class FlashActor extends Actor {
   private AnimatedSprite stage;

   public FlashActor(AnimatedSprite s, int h) {
      super.setup(h);
      this.stage = s;
      this.stage.alpha = 0;
      this.stage.setSize(128, 127);
   }

   @Override
   public final Vector2i newPosition() {
      return this.stage.getPosition();
   }

   @Override
   public final Rect2 newFrame() {
      return this.stage.bounds;
   }

   @Override
   public final void update() {
      this.stage.draw();
   }

   @Override
   public final void advance(int dt, int timeScale) {
      // The animation keeps stepping even after the actor is dead.
      this.stage.update(dt);
      if(!this.dead) {
         super.advance(dt, timeScale);
         this.stage.setPosition(this.position);
         this.stage.alpha = this.alpha;
         this.stage.scale = this.rate;
      }

   }

   @Override
   public final void setActive(boolean c) {
      this.stage.visible = false;
   }

   @Override
   public final void onCollide(int fromX, int toX) {
      // Replaces the 128 by 127 size from the constructor with 1280 by 16.
      this.stage.setSize(1280, 16);
   }
}
