/*
 * Holds the mutable state of a Scroller: logical and displayed positions, velocity, range, drag
 * bookkeeping and flags.
 */
package b.a.a.d.p.scrolling;

public final class ScrollState {
   float position;
   float velocity;
   float displayPos = 0.0F;
   float min;
   float max;
   int flags;
   boolean dragging;
   float dragOrigin;
   float dragStartPos;

   public ScrollState(int min, int max, int initialFlags) {
      this.min = (float)min;
      this.max = (float)max;
      // Flags start at 2, which turns on display clamping but not the lock for a fixed range.
      this.flags = 2;
      this.dragging = false;
   }

   public final boolean isFixed() {
      return this.min == this.max;
   }
}
