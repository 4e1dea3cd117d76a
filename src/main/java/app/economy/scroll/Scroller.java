package app.economy.scroll;

import app.zenrivel.FrameTimer;

/**
 * Drag-and-fling scroller: tracks a target position, supports dragging and a
 * decaying flick velocity, eases the displayed value toward the target, and
 * clamps motion at the configured min/max range.
 */
public final class Scroller {

	ScrollState state;

	public Scroller(int initial, int max) {
		this.state = new ScrollState(0, max, 2);
		jumpTo(initial);
	}

	/**
	 * Steps the scroll by one frame, easing the displayed value toward the
	 * drag/flick target and clamping to the configured range. Returns the
	 * value to draw this frame. Velocity decays at a rate that depends on
	 * whether the target has overshot its bound.
	 */
	public final int step() {
		ScrollState s = this.state;
		// A negative estimate becomes 0, which gives a dt of 0 and freezes motion; an estimate of
		// 16 << 16 gives a dt of 0.016.
		float dt = (float) ((float) (Math.max(0, FrameTimer.getEstimate()) >> 16)
				* 0.001);
		if ((s.flags & 1) != 0 && s.isFixed()) {
			// fixed range with input locked: leave the state untouched
		} else {
			if (!s.dragging) {
				float step = s.velocity * dt;
				if (s.position < s.min) {
					// If this step would carry the target back inside the bound, it lands exactly
					// on the bound and stops instead of crossing.
					if (s.position + step >= s.min) {
						s.velocity = 0.0F;
						step = s.min - s.position;
					} else {
						// A spring pulls the target back in proportion to the overshoot: 18 times
						// the overshoot times dt.
						s.velocity += 18.0F * (s.min - s.position) * dt;
					}
				}
				if (s.position > s.max) {
					if (s.position + step <= s.max) {
						s.velocity = 0.0F;
						step = s.max - s.position;
					} else {
						s.velocity -= 18.0F * (s.position - s.max) * dt;
					}
				}
				s.position += step;
				// decay the flick velocity faster once past an end
				float decay = ((s.position < s.min && s.velocity < 0.0F)
						|| (s.position > s.max && s.velocity > 0.0F)) ? 10.0F
								: 4.0F;
				s.velocity -= decay * s.velocity * dt;
				// Velocity snaps to zero only inside the range, so an overshooting target keeps
				// being pulled back.
				if (s.position >= s.min && s.position <= s.max
						&& Math.abs(s.velocity) < 0.01F) {
					s.velocity = 0.0F;
				}
			}
			// ease the displayed value toward the target with a fixed pull
			float diff = s.position - s.displayed;
			if (diff != 0.0F) {
				float pull = 23.0F * diff * dt;
				s.displayed
						+= Math.abs(pull) > Math.abs(diff) ? diff : pull;
			}
		}
		if ((s.flags & 2) != 0) {
			// Only the drawn value is clamped; position may stay outside the range while it
			// springs back.
			s.displayed = Math.max(s.min, Math.min(s.max, s.displayed));
		}
		return (int) this.state.displayed;
	}

	/** Teleports both target and displayed value, ignoring the fixed-range flag. */
	public final void jumpTo(int value) {
		value = value > (int) this.state.max ? (int) this.state.max : value;
		ScrollState s = this.state;
		s.position = (float) value;
		if (s.position < s.min) {
			s.position = s.min;
		} else if (s.position > s.max) {
			s.position = s.max;
		}
		// Setting displayed as well skips the easing, so the new value shows on the next step.
		s.displayed = s.position;
		s.velocity = 0.0F;
	}

	/** Sets the scrollable range; the lower bound is always 0 and negative maxima collapse to zero. */
	public final void setRange(int min, int max) {
		ScrollState s = this.state;
		max = max < 0 ? 0 : max;
		s.min = (float) 0;
		s.max = (float) max;
	}

	/** Current scroll target (the value the scroller eases toward). */
	public final int getTarget() {
		return (int) this.state.position;
	}

	/** Moves the target, clamping to the configured range. */
	public final void setTarget(int value) {
		ScrollState s = this.state;
		s.position = (float) value;
		if (s.position < s.min) {
			s.position = s.min;
		} else if (s.position > s.max) {
			s.position = s.max;
		}
	}

	/** Begins a drag from the given pointer coordinate (no-op when the range is fixed and flag bit 1 is set). */
	public final void startDrag(int value) {
		ScrollState s = this.state;
		if ((s.flags & 1) != 0 && s.isFixed()) {
			return;
		}
		s.dragStart = (float) value;
		s.dragOrigin = s.displayed;
		// The target restarts at the value on screen, which discards any flick still in progress.
		s.position = s.displayed;
		s.dragging = true;
	}

	/** Updates the drag target, adding rubber-band resistance past the ends. */
	public final void drag(int value) {
		if ((this.state.flags & 1) != 0 && this.state.isFixed()) {
			return;
		}
		float target
				= this.state.dragOrigin - (float) (value - this.state.dragStart);
		if (target < this.state.min) {
			// Overshoot past an end is halved: with min 0, a raw target of -40 becomes -20.
			target = this.state.min - 0.5F * (this.state.min - target);
		}
		if (target > this.state.max) {
			target = this.state.max + 0.5F * (target - this.state.max);
		}
		this.state.position = target;
	}

	/** Ends the drag, converting displacement into flick velocity. */
	public final void release(int value) {
		if ((this.state.flags & 1) != 0 && this.state.isFixed()) {
			return;
		}
		// Flick speed is 23 times the gap between target and displayed value, so a gap of 10 gives
		// 230.
		this.state.velocity = 23.0F * (this.state.position - this.state.displayed);
		this.state.dragging = false;
	}
}
