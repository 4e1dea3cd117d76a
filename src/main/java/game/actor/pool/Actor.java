/*
 * Base class for actors whose depth counts down over time and whose screen placement is a
 * perspective projection of that depth. setup stores a body vector (x from the height argument,
 * fixed y, depth z of 8448) and clears the dead flag. advance lowers z, then divides x and y by z
 * to get a screen position, an alpha and a scale rate. Subclasses override the position, frame,
 * draw, active and collide hooks to copy these values onto their sprites.
 */
package game.actor.pool;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.geom2.Vector3i;

public class Actor {
   /**
    * Shared by every actor. It is halved at most once, on the first setup after class load and
    * only if tutorialDone is set: 318 becomes 159.
    */
   protected static int groundLevel = 318;
   private static boolean initialized = false;
   protected int kind;
   protected Vector2i position;
   protected Vector3i body;
   protected boolean dead;
   protected int slot;
   protected int scale;
   protected int alpha;
   protected int rate;

   public final int getEnergy() {
      return this.body.z;
   }

   public Vector2i newPosition() {
      return new Vector2i();
   }

   public Rect2 newFrame() {
      return new Rect2();
   }

   public void update() {
   }

   protected final void setup(int h) {
      if(!initialized) {
         initialized = true;
         if(ServerConfig.tutorialDone) {
            groundLevel /= 2;
         }
      }

      this.scale = h;
      // x is the height shifted left by 9 bits; for example, h = -640 gives x = -327680.
      this.body = new Vector3i(this.scale << 9, 196608, 8448);
      this.dead = false;
      this.position = new Vector2i();
   }

   public void advance(int dt, int timeScale) {
      // The depth drops in proportion to dt and timeScale: dt = 33 with timeScale 1 removes 2. A
      // timeScale of 0 freezes the actor.
      this.body.z -= (int)((float)dt / 33.0F * (float)timeScale * 2.0F);
      if(this.body.z <= 256) {
         this.dead = true;
      }

      // perspective projection of the body onto the screen
      int z = this.body.z;
      // Worked example at z = 8448 with x = -327680 and y = 196608: screen x = -38 + 640 = 602, y
      // = 23 + 288 = 311, clamped up to groundLevel 318. alpha = 255 - 32*7 = 31, and rate =
      // 32768000 / 8448 = 3878.
      this.position.x = this.body.x * 1 / z + 640;
      int y = this.body.y / z + 288;
      this.position.y = Math.max(groundLevel, y);
      this.alpha = Math.max(0, Math.min(255, 255 - 32 * (groundLevel - y)));
      this.rate = 32768000 / z;
   }

   public void setActive(boolean c) {
   }

   public final boolean isDead() {
      return this.dead;
   }

   public final int getKind() {
      return this.kind;
   }

   public final void applyDecay() {
      // Pulls the actor nearer by a random 128..3328 depth units. The pools call it on their first
      // fill so that the starting depths are spread out.
      this.body.z -= MersenneRandom.nextRange(128, 3328);
   }

   public final void setKind(int k) {
      this.kind = k;
   }

   public void onCollide(int fromX, int toX) {
   }

   public final void setSlot(int i) {
      this.slot = i;
   }
}
