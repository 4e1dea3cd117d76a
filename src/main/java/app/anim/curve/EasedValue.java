package app.anim.curve;

/**
 * A single scalar value that animates between two points over a discrete
 * number of steps, following an easing curve sampled from CurveTable.
 * step() advances one animation frame and updates the interpolated value,
 * snapping to the exact target once the steps run out.
 */
public final class EasedValue
{
	/**
	 * Mutated directly by callers and by step(); isChanging() compares it with target.
	 */
	public int   value;
	private int   start;
	public int   target;
	private int   delta;
	private int   step;
	private int   steps;
	private int   curveType;
	private int   delay;
	private int   queuedTarget;
	private int[] curve;
	private int   fraction;

	public EasedValue(int value, int steps)
	{
		this.steps = steps;
		this.reset(value);
		this.curveType = 2;
		this.curve = CurveTable.generate(this.steps, this.curveType);
		this.delay = -1;
	}

	public EasedValue(int value, int steps, int curveType)
	{
		this.steps = steps;
		this.reset(value);
		this.curveType = curveType;
		this.curve = CurveTable.generate(this.steps, this.curveType);
		this.delay = -1;
	}

	public final void step()
	{
		this.step++;

		if (this.step < this.steps)
		{
			// Eased position: start + delta * curve[step] / 65536. Start 10, delta 100, curve
			// entry 32768 gives 10 + 50 = 60.
			this.value = this.start + (int)((float) this.delta * this.curve[this.step] / 65536.0F);
		}
		else
		{
			this.value = this.target;
		}

		// A delay of 0 applies queuedTarget on this step; -1, which setTarget() and reset() leave
		// behind, means nothing is queued.
		if (this.delay == 0)
		{
			this.setTarget(this.queuedTarget);
		}

		if (this.delay > 0)
		{
			--this.delay;
		}
	}

	public final void reset(int value)
	{
		this.start = this.target = this.value = value;
		// Setting step to steps leaves the value at rest, so step() goes straight to the target
		// branch.
		this.step = this.steps;
		this.delta = 0;
		this.delay = -1;
	}

	public final boolean isChanging()
	{
		return this.value != this.target;
	}

	public final void setTarget(int target)
	{
		// An unchanged target leaves a running animation alone instead of restarting it.
		if (!(Math.abs(this.target - target) <= 0))
		{
			this.start = this.value;
			this.target = target;
			this.delta = this.target - this.value;
			this.step = 0;
		}

		this.delay = -1;
	}

	// Runs one step for every 33 units of accumulated time.
	public final void advance(int elapsed)
	{
		this.fraction += elapsed;

		// Uses a strict comparison, so exactly 33 units runs no step. The remainder carries over:
		// 70 runs two steps and keeps 4.
		for (; this.fraction > 33; this.fraction -= 33)
		{
			this.step();
		}
	}
}
