/*
 * Implements kinetic scrolling over a range. drag sets a logical position directly, endDrag turns
 * the remaining gap into velocity, and update applies spring-back, damping and easing to produce
 * the displayed offset. Positions past either end are allowed during drags and flings, then pulled
 * back. drag relies on the pointer origin stored by beginDrag.
 */
package b.a.a.d.p.scrolling;

import app.timing.FrameTimer;

public final class Scroller {
   ScrollState state;

   public Scroller(int start, int max) {
      this.state = new ScrollState(0, max, 2);
      jumpTo(start);
   }

   public final int update() {
      ScrollState state = this.state;
      // The frame step drops its low 16 bits and is scaled by 0.001. Negative steps count as zero.
      float step = (float)((float)(Math.max(0, FrameTimer.getStep()) >> 16) * 0.001);
      // Flag bit 1 combined with an empty range freezes all motion.
      if ((state.flags & 1) == 0 || !state.isFixed()) {
         if (!state.dragging) {
            float delta = state.velocity * step;
            // pull back towards the range when scrolled past either end
            if (state.position < state.min) {
               // If this step would cross back into range, the position lands exactly on the edge
               // and stops without bouncing. Otherwise, 18 times the overshoot is added to the
               // velocity.
               if (state.position + delta >= state.min) {
                  state.velocity = 0.0F;
                  delta = state.min - state.position;
               } else {
                  state.velocity += (state.min - state.position) * 18.0F * step;
               }
            }

            if (state.position > state.max) {
               if (state.position + delta <= state.max) {
                  state.velocity = 0.0F;
                  delta = state.max - state.position;
               } else {
                  state.velocity -= (state.position - state.max) * 18.0F * step;
               }
            }

            state.position = delta + state.position;
            // Damping is 10 while moving further out of range, so overshoot dies faster than
            // normal motion, which uses 4.
            float damping = state.position < state.min && state.velocity < 0.0F
                  || state.position > state.max && state.velocity > 0.0F
               ? 10.0F
               : 4.0F;
            state.velocity -= damping * state.velocity * step;
            // Tiny velocities inside the range snap to zero so the scroll comes to rest.
            if (state.position >= state.min
               && state.position <= state.max
               && Math.abs(state.velocity) < 0.01F) {
               state.velocity = 0.0F;
            }
         }

         // the displayed position eases towards the logical one
         float gap = state.position - state.displayPos;
         if (gap != 0.0F) {
            // Each call covers 23 * step of the gap, capped at the full gap so it never
            // overshoots. A gap of 100 at step 0.016 moves 36.8.
            float move = step * (23.0F * gap);
            state.displayPos = (!(Math.abs(move) > Math.abs(gap)) ? move : gap) + state.displayPos;
         }
      }

      if ((state.flags & 2) != 0) {
         state.displayPos = Math.max(state.min, Math.min(state.max, state.displayPos));
      }

      // The float is truncated toward zero.
      return (int)this.state.displayPos;
   }

   public final void jumpTo(int value) {
      if (value > (int)this.state.max) {
         value = (int)this.state.max;
      }

      ScrollState state = this.state;
      if ((float)value < state.min) {
         state.displayPos = state.min;
      } else if ((float)value > state.max) {
         state.displayPos = state.max;
      } else {
         state.displayPos = (float)value;
      }

      // Both positions jump and velocity is zeroed, so no easing or fling follows.
      state.position = state.displayPos;
      state.velocity = 0.0F;
   }

   public final void setRange(int min, int max) {
      ScrollState state = this.state;
      if (max < 0) {
         max = 0;
      }

      state.min = 0;
      state.max = max;
   }

   public final int getPosition() {
      return (int)this.state.position;
   }

   public final void setPosition(int value) {
      ScrollState state = this.state;
      // Only the logical position moves here; later updates ease the display toward it.
      if ((float)value < state.min) {
         state.position = state.min;
      } else if ((float)value > state.max) {
         state.position = state.max;
      } else {
         state.position = (float)value;
      }
   }

   public final void beginDrag(int pointer) {
      ScrollState state = this.state;
      if ((state.flags & 1) != 0 && state.isFixed()) {
         return;
      }

      state.dragOrigin = (float)pointer;
      // Starting from the displayed position avoids a jump when grabbing mid-animation.
      state.dragStartPos = state.position = state.displayPos;
      state.dragging = true;
   }

   public final void drag(int pointer) {
      ScrollState state = this.state;
      if ((state.flags & 1) != 0 && state.isFixed()) {
         return;
      }

      // Moving the pointer by +10 moves the position by -10. With min 0, a raw -40 is limited to
      // -20.
      float raw = state.dragStartPos - ((float)pointer - state.dragOrigin);
      float limited = raw;
      // dragging past either end only moves at half speed
      if (raw < state.min) {
         limited = state.min - (state.min - raw) * 0.5F;
      }

      raw = limited;
      if (limited > state.max) {
         raw = state.max + (limited - state.max) * 0.5F;
      }

      state.position = raw;
   }

   public final void endDrag(int pointer) {
      ScrollState state = this.state;
      if ((state.flags & 1) != 0 && state.isFixed()) {
         return;
      }

      // The leftover gap becomes fling velocity: a gap of 20 gives 460.
      state.velocity = (state.position - state.displayPos) * 23.0F;
      state.dragging = false;
   }
}
