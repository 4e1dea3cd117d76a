/*
 * Holds a mutable integer pair that starts at, and resets to, (65536, 0).
 */
package app.game.play;

public final class Point {
   public int x;
   public int y;

   public Point() {
      this.reset();
   }

   public final void reset() {
      // 1.0 in 16.16 fixed point
      this.x = 65536;
      this.y = 0;
   }
}
