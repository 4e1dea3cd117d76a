/*
 * Keeps a 2D vector from origin to target, with a cached length, a whole-degree angle and a
 * perpendicular direction of length scale (65536, one in 16.16). Setting the origin, the target or
 * both recomputes distance, angle and direction from the two points. Setting the angle or the
 * distance instead places target from origin with TrigTable lookups and leaves direction as it
 * was. Each constructor takes one of these two paths.
 */
package app.geometry.heading;

import app.geometry.Point;
import app.util.EvtaNex;
import app.util.TrigTable;

public final class AimVector {
  public Point direction;
  public int distance;
  public Point origin;
  public int scale;
  public Point target;
  /**
   * Each constructor overwrites this initial -1.
   */
  public short angle = -1;

  public AimVector() {
    this.scale = 65536;
    this.direction = new Point();
    this.origin = new Point();
    this.target = new Point();
    this.angle = 0;
    this.distance = 0 >> 16;
  }

  public AimVector(int ox, int oy, int tx, int ty) {
    this.scale = 65536;
    this.direction = new Point();
    this.origin = new Point(ox, oy);
    this.target = new Point(tx, ty);
    updateDistance();
    updateAngle();
    updateDirection();
  }

  /**
   * Builds the target from a length and an angle; direction is not computed on this path.
   */
  public AimVector(int ox, int oy, int dist, short ang) {
    this.scale = 65536;
    this.direction = new Point();
    this.distance = dist;
    this.origin = new Point(ox, oy);
    this.target = new Point();
    setAngle(ang);
  }

  /**
   * The points are copied and the cached values recomputed from them, not copied from v.
   */
  public AimVector(AimVector v) {
    this.scale = v.scale;
    this.direction = new Point();
    this.origin = v.copyOrigin();
    this.target = v.copyTarget();
    updateDistance();
    updateAngle();
    updateDirection();
  }

  private void updateDistance() {
    int dx = Math.abs(this.target.x - this.origin.x);
    int dy = Math.abs(this.target.y - this.origin.y);
    // Deltas below 32768 are moved to 16.16 before the hypotenuse and rounded back. Larger ones go
    // through sqrtFixed without that multiply.
    if (dx < 32768 && dy < 32768) {
      this.distance = Math.abs(app.currency.tracking.EvtaNex.roundToInt(EvtaNex.hypotFixed(dx * 65536, dy * 65536)));
    } else {
      this.distance = Math.abs(EvtaNex.sqrtFixed(dx, dy, dx + dy));
    }
  }

  // Converts a 16.16 fixed-point angle (full turn = 411775) to whole degrees.
  public static short computeAngle(int dx, int dy) {
    // The atan2 result is negated, and negative values are wrapped by one full turn so the value
    // lies in 0 to 411775.
    int fixedAngle = -app.currency.tracking.EvtaNex.atan2Fixed(dy, dx);
    if (fixedAngle < 0) {
      fixedAngle += 411775;
    }
    // Dividing by 1143 gives degrees, then 360 minus that, mod 360, reverses the sense. For a
    // quarter turn, 102943 / 1143 = 90, which gives 270.
    return (short) ((360 - (fixedAngle / 1143)) % 360);
  }

  private void updateAngle() {
    this.angle = computeAngle(this.target.x - this.origin.x, this.target.y - this.origin.y);
  }

  private void updateTarget() {
    // Uses the current distance and angle, so setAngle and setDistance must leave both fields
    // final before calling this.
    this.target.x = this.origin.x + EvtaNex.mulFixed(this.distance, TrigTable.sin[this.angle]);
    this.target.y = this.origin.y + EvtaNex.mulFixed(this.distance, TrigTable.cos[this.angle]);
  }

  public void updateDirection() {
    // Direction is the angle turned by 90 degrees with wraparound, so 300 becomes 30.
    int angle = (this.angle + 90) % 360;
    this.direction.x = EvtaNex.mulFixed(this.scale, TrigTable.sin[angle]);
    this.direction.y = EvtaNex.mulFixed(this.scale, TrigTable.cos[angle]);
  }

  public final Point copyOrigin() {
    return new Point(this.origin);
  }

  public final void setAngle(int angle) {
    // Normalises any int into 0 to 359, so -30 becomes 330 and 725 becomes 5, keeping the
    // TrigTable index in range.
    this.angle = (short) ((angle % 360 + 360) % 360);
    updateTarget();
  }

  public final void setOrigin(int x, int y) {
    this.origin.x = x;
    this.origin.y = y;
    updateDistance();
    updateAngle();
    updateDirection();
  }

  public final void setOriginAndTarget(int ox, int oy, int tx, int ty) {
    this.origin.x = ox;
    this.origin.y = oy;
    this.target.x = tx;
    this.target.y = ty;
    updateDistance();
    updateAngle();
    updateDirection();
  }

  public final Point copyTarget() {
    return new Point(this.target);
  }

  public final void setDistance(int dist) {
    this.distance = dist;
    updateTarget();
  }

  public final void setTarget(int x, int y) {
    this.target.x = x;
    this.target.y = y;
    updateDistance();
    updateAngle();
    updateDirection();
  }

}
