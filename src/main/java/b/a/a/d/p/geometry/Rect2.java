/*
 * Integer rectangle with inclusive edges, used for point and overlap tests.
 */
package b.a.a.d.p.geometry;

public final class Rect2 {
   public int left = 0;
   public int top = 0;
   public int right = 0;
   public int bottom = 0;

   public Rect2() {
   }

   public Rect2(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public final boolean contains(int x, int y) {
      // Edges count as inside: (0,0,10,10) contains (10,10).
      return this.left <= x
         && this.right >= x
         && this.top <= y
         && this.bottom >= y;
   }

   public final boolean intersects(Rect2 other) {
      // Rectangles that only share an edge or a corner count as intersecting.
      return this.left <= other.right
         && this.right >= other.left
         && this.top <= other.bottom
         && this.bottom >= other.top;
   }
}
