/*
 * An actor shown through a Sprite. The constructor fixes the sprite's id, alpha 0, cull margin
 * 768, target and starting position. advance always ticks the sprite by dt; while the actor is
 * alive, it runs the base projection and copies position and alpha, and passes the rate to
 * setZoom.
 */
package game.actor.pool;

import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.media.Sprite;

public final class BulletActor extends Actor {
   private Sprite sprite;

   public BulletActor(short t, int h) {
      super.setup(h);
      this.sprite = new Sprite((short)13570);
      this.sprite.alpha = 0;
      this.sprite.cullMargin = 768;
      this.sprite.setTarget(203, 330);
      this.sprite.setCurrentPosition(101, 495);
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
      this.sprite.render();
   }

   @Override
   public final void advance(int dt, int timeScale) {
      this.sprite.advance(dt);
      if(!this.dead) {
         super.advance(dt, timeScale);
         this.sprite.setPosition(this.position);
         this.sprite.alpha = this.alpha;
         this.sprite.setZoom(this.rate);
      }

   }

   @Override
   public final void setActive(boolean c) {
      // Hides the sprite by clearing its visible flag.
      this.sprite.visible = false;
   }

   @Override
   public final void onCollide(int fromX, int toX) {
      // Sets the sprite target to 1280, 16 rather than a size.
      this.sprite.setTarget(1280, 16);
   }
}
