/*
 * Mutable integer 2D point with public x and y, a copying constructor, and add, which offsets this
 * point in place by another point and returns this so calls can be chained.
 */
package app.geometry2;

public final class Point2D {
  public int x;
  public int y;

  public Point2D() {
    this.x = 0;
    this.y = 0;
  }

  public Point2D(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public Point2D(Point2D _point) {
    this.x = _point.x;
    this.y = _point.y;
  }

  public final Point2D add(Point2D _point) {
    y += _point.y;
    x += _point.x;
    return this;
  }

  public final void set(int _x, int _y) {
    this.x = _x;
    this.y = _y;
  }

  public final void copyFrom(Point2D _point) {
    this.x = _point.x;
    this.y = _point.y;
  }
}
