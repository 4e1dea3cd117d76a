/*
 * Holds an axis-aligned rectangle as four public int edges and tests points and other rectangles
 * against it, counting every edge as inclusive.
 */
package app.geom;

public final class Rect2 {
   public int left;
   public int top;
   public int right;
   public int bottom;

   public Rect2() {
      this.left = 0;
      this.top = 0;
      this.right = 0;
      this.bottom = 0;
   }

   public Rect2(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public final boolean contains(int x, int y) {
      // A point exactly on an edge counts as inside, e.g. x = 10 when right is 10.
      return this.left <= x && this.right >= x && this.top <= y && this.bottom >= y;
   }

   public final boolean intersects(Rect2 other) {
      // Rectangles that only share an edge also count as intersecting.
      return this.left <= other.right && this.right >= other.left && this.top <= other.bottom && this.bottom >= other.top;
   }
}
