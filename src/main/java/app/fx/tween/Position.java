/*
 * A mutable int pair; both construction and reset give x 65536 and y 0.
 */
package app.fx.tween;

public final class Position {
   public int x;
   public int y;

   public Position() {
      this.reset();
   }

   public final void reset() {
      // 1.0 in 16.16 fixed point
      this.x = 65536;
      this.y = 0;
   }
}
