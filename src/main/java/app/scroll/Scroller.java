/*
 * Simulates one kinetic scroll axis on a shared ScrollState. Drag calls move the target position,
 * and advance, called once per frame, integrates velocity with friction, springs the target back
 * inside [min, max] and eases the displayed value toward it. The expected order is beginDrag, any
 * number of drag calls, then endDrag, which turns the lag between target and displayed value into
 * a fling velocity. Both the constructor and setRange set min to 0.
 */
package app.scroll;

import app.frame.FrameTimer;

public final class Scroller {
   ScrollState state;

   public Scroller(int start, int extent) {
      this.state = new ScrollState(0, extent, 2);
      jumpTo(start);
   }

   public final int advance() {
      ScrollState state = this.state;
      // A negative delay counts as 0; the delay is shifted right by 16 and scaled by 0.001, so a
      // delay of 16 << 16 gives dt = 0.016.
      float dt = (float)((float)(Math.max(0, FrameTimer.getCurrentDelay()) >> 16) * 0.001);
      // Motion is skipped only when bit 1 is set and min equals max.
      if ((state.flags & 1) == 0 || !state.isFixed()) {
         // While dragging, only the display smoothing below runs.
         if (!state.dragging) {
            float step = state.velocity * dt;
            // Spring back towards the range when outside it
            if (state.position < state.min) {
               // If this frame's step would reach min, land exactly on it and stop instead of
               // overshooting; otherwise accelerate toward min at 18 times the distance per
               // second.
               if (state.position + step >= state.min) {
                  state.velocity = 0.0F;
                  step = state.min - state.position;
               } else {
                  state.velocity += 18.0F * (state.min - state.position) * dt;
               }
            }

            if (state.position > state.max) {
               if (state.position + step <= state.max) {
                  state.velocity = 0.0F;
                  step = state.max - state.position;
               } else {
                  state.velocity -= 18.0F * (state.position - state.max) * dt;
               }
            }

            state.position += step;
            float friction;
            // Friction is heavier (10) while outside the range and still moving away from it, and
            // normal (4) otherwise.
            if (state.position < state.min && state.velocity < 0.0F || state.position > state.max && state.velocity > 0.0F) {
               friction = 10.0F;
            } else {
               friction = 4.0F;
            }

            // With friction 4 and dt 0.016, velocity loses 6.4% each frame.
            state.velocity -= friction * state.velocity * dt;
            // Residual velocity inside the range snaps to zero so the axis comes to rest; outside
            // the range the spring keeps running.
            if (state.position >= state.min && state.position <= state.max && Math.abs(state.velocity) < 0.01F) {
               state.velocity = 0.0F;
            }
         }

         // Let the displayed value follow the target position
         float gap = state.position - state.current;
         if (gap != 0.0F) {
            // The move is capped at the gap so the display never passes the target; e.g. gap 10
            // and dt 0.016 give a move of 3.68.
            float move = 23.0F * gap * dt;
            if (Math.abs(move) > Math.abs(gap)) {
               move = gap;
            }

            state.current += move;
         }
      }

      if ((state.flags & 2) != 0) {
         // With bit 2 set, overscroll shows only in position, never in the returned value.
         state.current = Math.max(state.min, Math.min(state.max, state.current));
      }

      return (int)this.state.current;
   }

   /**
    * Places both target and displayed value at value clamped to the range, with no animation, and
    * cancels any velocity.
    */
   public final void jumpTo(int value) {
      ScrollState state = this.state;
      int target = value;
      if (value > (int)state.max) {
         target = (int)state.max;
      }

      if (target < state.min) {
         state.current = state.min;
      } else if (target > state.max) {
         state.current = state.max;
      } else {
         state.current = target;
      }

      state.position = state.current;
      state.velocity = 0.0F;
   }

   /**
    * Sets the range to [0, extent], treating a negative extent as 0; the position is not
    * re-clamped, so advance springs it back if it now lies outside.
    */
   public final void setRange(int start, int extent) {
      ScrollState state = this.state;
      int upper = extent;
      if (extent < 0) {
         upper = 0;
      }

      state.min = (float)0;
      state.max = upper;
   }

   public final int getPosition() {
      return (int)this.state.position;
   }

   /**
    * Moves only the target, clamped to the range, so advance eases the displayed value there.
    */
   public final void setPosition(int value) {
      ScrollState state = this.state;
      if (value < state.min) {
         state.position = state.min;
      } else if (value > state.max) {
         state.position = state.max;
      } else {
         state.position = value;
      }

   }

   /**
    * Anchors the drag to the pointer coordinate and the displayed value, and sets the target there
    * too so the view doesn't jump.
    */
   public final void beginDrag(int coordinate) {
      ScrollState state = this.state;
      if ((state.flags & 1) == 0 || !state.isFixed()) {
         state.dragOrigin = coordinate;
         state.dragStartPos = state.current;
         state.position = state.current;
         state.dragging = true;
      }
   }

   public final void drag(int coordinate) {
      ScrollState state = this.state;
      if ((state.flags & 1) == 0 || !state.isFixed()) {
         // Content moves opposite to the pointer: moving the pointer by +20 lowers the target by
         // 20.
         float target = state.dragStartPos - (coordinate - state.dragOrigin);
         // Dragging past either end moves at half speed
         float damped = target;
         if (target < state.min) {
            // E.g. target -40 with min 0 becomes -20.
            damped = state.min - (state.min - target) * 0.5F;
         }

         target = damped;
         if (damped > state.max) {
            target = state.max + (damped - state.max) * 0.5F;
         }

         state.position = target;
      }
   }

   public final void endDrag(int coordinate) {
      ScrollState state = this.state;
      if ((state.flags & 1) == 0 || !state.isFixed()) {
         // The factor 23 matches the easing rate in advance, so the fling continues at the speed
         // the display was catching up.
         state.velocity = (state.position - state.current) * 23.0F;
         state.dragging = false;
      }
   }
}
