/*
 * Moves a 2D point by running one Interpolator per axis with the same step count and easing mode.
 * Each axis keeps its own progress, so the point counts as moving until both axes reach their
 * targets.
 */
package app.interpolation;

import app.geom2.Vector2i;

public final class PointInterpolator
{
  public Interpolator xAxis;
  public Interpolator yAxis;

  /**
   * Without a mode, both axes use the sine curve of mode 2.
   */
  public PointInterpolator(int startX, int startY, int steps)
  {
    xAxis = new Interpolator(startX, steps);
    yAxis = new Interpolator(startY, steps);
  }

  public PointInterpolator(int startX, int startY, int steps, int mode)
  {
    xAxis = new Interpolator(startX, steps, mode);
    yAxis = new Interpolator(startY, steps, mode);
  }

  public PointInterpolator(Vector2i p, int steps)
  {
    xAxis = new Interpolator(p.x, steps);
    yAxis = new Interpolator(p.y, steps);
  }

  /**
   * Returns the axis targets.
   */
  public Vector2i target()
  {
    return new Vector2i(xAxis.target, yAxis.target);
  }

  public void advance()
  {
    xAxis.advance();
    yAxis.advance();
  }

  public void tick(int deltaTime)
  {
    xAxis.tick(deltaTime);
    yAxis.tick(deltaTime);
  }

  public void setTargets(int x, int y)
  {
    // Each axis restarts only if its own target changed, so changing just x leaves the run on y
    // untouched.
    xAxis.setTarget(x);
    yAxis.setTarget(y);
  }

  public void setTarget(Vector2i target)
  {
    xAxis.setTarget(target.x);
    yAxis.setTarget(target.y);
  }

  public boolean isMoving()
  {
    return xAxis.isMoving() || yAxis.isMoving();
  }

  public Vector2i current()
  {
    return new Vector2i(xAxis.value, yAxis.value);
  }
}
