package app.anim.curve;

import app.geometry.Point;

/**
 * A 2D point whose X and Y coordinates each move along an independent
 * EasedValue, so the point travels smoothly between targets. Animates
 * both axes in lock-step so the motion follows the same timing curve.
 */
public final class EasedPoint
{
	public EasedValue xAxis;
	public EasedValue yAxis;

	/**
	 * Both axes use curve type 2, the EasedValue default.
	 */
	public EasedPoint(int x, int y, int steps)
	{
		this.xAxis = new EasedValue(x, steps);
		this.yAxis = new EasedValue(y, steps);
	}

	public EasedPoint(int x, int y, int steps, int curveType)
	{
		this.xAxis = new EasedValue(x, steps, curveType);
		this.yAxis = new EasedValue(y, steps, curveType);
	}

	public EasedPoint(Point point, int steps)
	{
		this.xAxis = new EasedValue(point.x, steps);
		this.yAxis = new EasedValue(point.y, steps);
	}

	public final Point getTarget()
	{
		return new Point(this.xAxis.target, this.yAxis.target);
	}

	public final void step()
	{
		this.xAxis.step();
		this.yAxis.step();
	}

	/**
	 * The argument is accumulated as time, 33 units per step. Each axis keeps its own remainder,
	 * but both get the same input, so they stay together.
	 */
	public final void advance(int frames)
	{
		this.xAxis.advance(frames);
		this.yAxis.advance(frames);
	}

	/**
	 * Each axis is set on its own. An axis whose target is unchanged keeps its animation running
	 * while the other restarts from step 0.
	 */
	public final void setTargets(int x, int y)
	{
		this.xAxis.setTarget(x);
		this.yAxis.setTarget(y);
	}

	public final void setTargetPoint(Point point)
	{
		this.xAxis.setTarget(point.x);
		this.yAxis.setTarget(point.y);
	}

	/**
	 * True while either axis still differs from its target.
	 */
	public final boolean isMoving()
	{
		return this.xAxis.isChanging() || this.yAxis.isChanging();
	}

	public final Point getCurrent()
	{
		return new Point(this.xAxis.value, this.yAxis.value);
	}
}
