package app.economy.scroll;

/**
 * Scroll state created by {@link Scroller}:
 *
 *   position    -> the scroller's target value
 *   velocity    -> current flick velocity
 *   dragStart   -> pointer coordinate recorded when a drag began
 *   dragOrigin  -> displayed value captured when a drag began
 *   displayed   -> the value actually drawn this frame
 *   min         -> lower bound of the scroll range
 *   max         -> upper bound of the scroll range
 *   flags       -> bit 1: ignore input while the range is fixed, bit 2: clamp output
 *   dragging    -> true between startDrag() and release()
 */
public final class ScrollState {
	float position;
	float velocity;
	float dragStart;
	float dragOrigin;
	float displayed = 0.0F;
	float min;
	float max;
	int flags;
	boolean dragging;

	/**
	 * Position, velocity and displayed all start at 0; flags always starts as 2, so output is
	 * clamped and input is never locked.
	 */
	public ScrollState(int min, int max, int flags) {
		this.min = (float) min;
		this.max = (float) max;
		this.flags = 2;
		this.dragging = false;
	}

	/**
	 * Uses exact float equality, so only a zero-length range counts as fixed.
	 */
	public final boolean isFixed() {
		return this.min == this.max;
	}
}
