/*
 * Eases an int value toward a target over a fixed number of steps, scaling the start-to-target
 * span by one CurveTables entry per step. setTarget restarts the run from the current value, and
 * advance or tick moves it along. Past the last step the value snaps to the target.
 */
package app.interpolation;

public final class Interpolator
{
  public int target;
  private int delta;
  public int value;
  private int accumulator;
  private int step;
  private int hold;
  private int mode;
  private int start;
  private int delay;
  private int steps;
  private int[] table;

  public Interpolator(int startValue, int stepCount)
  {
    steps = stepCount;
    reset(startValue);
    mode = 2;
    table = CurveTables.buildTable(steps, mode);
    hold = -1;
  }

  public Interpolator(int startValue, int stepCount, int easingMode)
  {
    steps = stepCount;
    reset(startValue);
    mode = easingMode;
    table = CurveTables.buildTable(steps, mode);
    hold = -1;
  }

  public void advance()
  {
    // Step is bumped before it is used, so after setTarget the first frame reads table[1], not
    // table[0].
    step += 1;
    if (step < steps) {
      // table entries are progress in 16.16 fixed point
      value = (start + (int)((float) delta * table[step] / 65536.0F));
    } else {
      value = target;
    }
    if (hold == 0)
      setTarget(delay);
    if (hold > 0)
      hold -= 1;
  }

  public void reset(int initialValue)
  {
    value = initialValue;
    delta = 0;
    // A step equal to steps marks the run as finished, so advance leaves value at target.
    step = steps;
    start = initialValue;
    target = initialValue;
    hold = -1;
  }

  public boolean isMoving()
  {
    return value != target;
  }

  public void setTarget(int targetValue)
  {
    // Setting the current target again keeps the run going instead of restarting it.
    boolean sameTarget = Math.abs(target - targetValue) <= 0;
    if (!sameTarget) {
      start = value;
      target = targetValue;
      delta = (targetValue - value);
      step = 0;
    }
    hold = -1;
  }

  // Advances one step for every 33 ms of accumulated time.
  public void tick(int deltaTime)
  {
    accumulator += deltaTime;
    // The test is strictly greater than 33, so tick(70) advances twice and carries 4 ms, while
    // exactly 33 ms carries over without a step.
    while (accumulator > 33)
    {
      accumulator -= 33;
      advance();
    }
  }
}
