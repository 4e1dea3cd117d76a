/*
 * Mutable pair of float coordinates that can be set together or copied from another point.
 */
package app.game.render.util;

public final class Point2F {
  public float x = 0.0f;
  public float y = 0.0f;

  public Point2F() {}

  public Point2F(float xv, float yv) {
    this.x = xv;
    this.y = yv;
  }

  public final void set(float xv, float yv) {
    this.x = xv;
    this.y = yv;
  }

  public final void copyFrom(Point2F src) {
    this.x = src.x;
    this.y = src.y;
  }
}
