/*
 * Mutable fields for one scroll axis that Scroller reads and writes: target position, velocity,
 * drag anchors, displayed value and range.
 */
package app.scroll;

public final class ScrollState {
   float position;
   float velocity;
   float dragOrigin;
   float dragStartPos;
   float current = 0.0F;
   float min;
   float max;
   int flags;
   boolean dragging;

   public ScrollState(int min, int max, int mode) {
      this.min = min;
      this.max = max;
      // Bit 2 makes Scroller.advance clamp the displayed value to the range.
      this.flags = 2;
      this.dragging = false;
   }

   public final boolean isFixed() {
      return this.min == this.max;
   }
}
