/*
 * Mutable integer 3D point with public x, y and z, all zero by default.
 */
package app.geometry2;

public final class Point3D {
  public int x;
  public int y;
  public int z;

  public Point3D() {
    this.x = 0;
    this.y = 0;
    this.z = 0;
  }
  public Point3D(int _x, int _y, int _z) {
    this.x = _x;
    this.y = _y;
    this.z = _z;
  }
}
