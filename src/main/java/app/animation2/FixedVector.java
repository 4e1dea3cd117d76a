package app.animation2;

/** Pair of values in 16.16 fixed point. */
public final class FixedVector {

	public int fixedX;
	public int fixedY;

	/**
	 * A new vector starts at (1.0, 0), not at zero.
	 */
	public FixedVector() {
		reset();
	}

	/** Resets to fixedX = 1.0 and fixedY = 0 in 16.16 fixed point. */
	public final void reset() {
		this.fixedX = 65536;
		this.fixedY = 0;
	}
}
