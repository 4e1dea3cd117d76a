/*
 * Describes a vector in two ways: as origin and target points, and as a length plus an angle in
 * whole degrees, with a perpendicular normal scaled by radius. Setting points recomputes length,
 * angle and normal from them. Setting the angle or length rebuilds the target from the origin
 * using the sine and cosine tables.
 */
package b.a.a.d.p.polar;

import app.client.core.engine.fixedmath.FixedMath;
import app.evtanex.SineTable;
import app.geom2.Vector2i;

public final class PolarPoint {
   public short angle = -1;
   public int radius = 65536;
   public int length;
   public Vector2i normal = new Vector2i();
   public Vector2i origin;
   public Vector2i target;

   public PolarPoint() {
      this.origin = new Vector2i();
      this.target = new Vector2i();
      this.angle = 0;
      this.length = 0;
   }

   public PolarPoint(int originX, int originY, int targetX, int targetY) {
      this.origin = new Vector2i(originX, originY);
      this.target = new Vector2i(targetX, targetY);
      this.updateLength();
      this.updateAngle();
      this.updateNormal();
   }

   public PolarPoint(int originX, int originY, int length, short angle) {
      this.length = length;
      this.origin = new Vector2i(originX, originY);
      this.target = new Vector2i();
      // setAngle wraps the angle into 0 to 359 and places the target from the origin and length.
      this.setAngle(angle);
   }

   public PolarPoint(PolarPoint other) {
      this.radius = other.radius;
      // Points are taken through the getters, then length, angle and normal are recomputed from
      // them.
      this.origin = other.getOrigin();
      this.target = other.getTarget();
      this.updateLength();
      this.updateAngle();
      this.updateNormal();
   }

   private void updateAngle() {
      this.angle = angleBetween(this.target.x - this.origin.x, this.target.y - this.origin.y);
   }

   private void updateLength() {
      int dx = Math.abs(this.target.x - this.origin.x);
      int dy = Math.abs(this.target.y - this.origin.y);
      // Below 32768, a delta times 65536 still fits in an int (32767 * 65536 = 2147418112). Larger
      // deltas go unscaled through the other routine.
      if (dx < 32768 && dy < 32768) {
         this.length = Math.abs(app.client.core.game.ui.FixedMath.roundFixed(FixedMath.hypot(dx * 65536, dy * 65536)));
      } else {
         this.length = Math.abs(FixedMath.fixedSqrt(dx, dy, dx + dy));
      }
   }

   private void updateTarget() {
      this.target.x = this.origin.x + FixedMath.mul(this.length, SineTable.sinTable[this.angle]);
      this.target.y = this.origin.y + FixedMath.mul(this.length, SineTable.cosTable[this.angle]);
   }

   public final Vector2i getOrigin() {
      // A new Vector2i is returned, so callers never hold the stored origin instance.
      return new Vector2i(this.origin);
   }

   public static short angleBetween(int dx, int dy) {
      int raw = -app.client.core.game.ui.FixedMath.mixValue(dy, dx);
      return (short)((360 - (raw < 0 ? raw + 411775 : raw) / 1143) % 360);
   }

   public final void setAngle(int value) {
      if (value < 0) {
         // Negative values wrap forward: -30 gives 330. In the other branch, 725 gives 5.
         value = (value % 360 + 360) % 360;
      } else {
         value %= 360;
      }

      this.angle = (short)value;
      // The target is rebuilt from the unchanged origin and length.
      this.updateTarget();
   }

   /**
    * Moving the origin keeps the target where it is and recomputes length, angle and normal from
    * the new pair.
    */
   public final void setOrigin(int x, int y) {
      this.origin.x = x;
      this.origin.y = y;
      this.updateLength();
      this.updateAngle();
      this.updateNormal();
   }

   public final void setOriginAndTarget(int originX, int originY, int targetX, int targetY) {
      this.origin.x = originX;
      this.origin.y = originY;
      this.target.x = targetX;
      this.target.y = targetY;
      this.updateLength();
      this.updateAngle();
      this.updateNormal();
   }

   public final Vector2i getTarget() {
      return new Vector2i(this.target);
   }

   /**
    * Changing the length keeps the angle and moves only the target.
    */
   public final void setLength(int length) {
      this.length = length;
      this.updateTarget();
   }

   public final void setTarget(int x, int y) {
      this.target.x = x;
      this.target.y = y;
      this.updateLength();
      this.updateAngle();
      this.updateNormal();
   }

   public void updateNormal() {
      // The normal is the direction turned by 90 degrees: angle 300 uses table entry 30.
      int normalAngle = (this.angle + 90) % 360;
      this.normal.x = FixedMath.mul(this.radius, SineTable.sinTable[normalAngle]);
      this.normal.y = FixedMath.mul(this.radius, SineTable.cosTable[normalAngle]);
   }
}
