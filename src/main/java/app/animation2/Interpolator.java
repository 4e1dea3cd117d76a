/*
 * Eases an integer from its current value toward a target over 50 calls to step, scaling the
 * difference by a precomputed ease curve; setTarget starts a run and each step advances it.
 */
package app.animation2;

import app.animation2.util.IntMath;

public final class Interpolator {
  private int steps = 50;
  int current;
  private int startValue;
  int target;
  private int stepIndex;
  private int delta;
  private int curveType;
  private int[] curve;

  public Interpolator(int initialValue, int duration) {
    this.current = initialValue;
    this.startValue = initialValue;
    this.target = initialValue;
    // Starting at the step count leaves a fresh interpolator idle, so step just keeps current at
    // its initial value.
    this.stepIndex = this.steps;
    this.delta = 0;
    this.curveType = 2;
    int[] tables = null;
    switch(this.curveType) {
      case 1:
        tables = CurveTables.makeLinearTable(50);
        break;
      case 2:
        tables = CurveTables.makeEaseTable(50);
        break;
      default:
        tables = CurveTables.makeEaseTable(50);
    }

    this.curve = tables;
  }

  public final void step() {
    ++this.stepIndex;
    if (this.stepIndex < this.steps) {
      // The curve entry is shifted down 8 bits before multiplying and the product 8 more, keeping
      // the product in int range: a delta of 524288 times 256 is 134217728, where a full 65536
      // would overflow.
      this.current = this.startValue + (this.delta * (this.curve[this.stepIndex] >> 8) >> 8);
    } else {
      this.current = this.target;
    }

  }

  public final void setTarget(int newTarget) {
    // An unchanged target is ignored; otherwise the run restarts from the current value, so
    // retargeting mid-run continues without a jump.
    boolean same = IntMath.abs(this.target - newTarget) <= 0;
    if (!same) {
      this.startValue = this.current;
      this.target = newTarget;
      this.delta = this.target - this.startValue;
      this.stepIndex = 0;
    }

  }
}
