/*
 * Moves a point in a straight line from start to end over 500 time units, storing the offset
 * travelled so far and adding it to the start when read.
 */
package app.minigame.physics;

import app.evtanex.EvtaNex;

public final class LinearMotion extends Motion {
  private int x = 0;
  private int y = 0;
  private int startX = 0;
  private int startY = 0;
  private int deltaX = 0;
  private int deltaY = 0;
  private int duration = 500;
  private int elapsed = 0;

  @Override
  public final int getX() {
    return this.startX + this.x;
  }

  @Override
  public final void advance(int deltaTime) {
    if (this.elapsed < this.duration) {
      this.elapsed += deltaTime;
      // Snapping to the exact delta on the last step leaves no rounding error at the end point.
      if (this.elapsed >= this.duration) {
        this.elapsed = this.duration;
        this.x = this.deltaX;
        this.y = this.deltaY;
      } else {
        // progress is elapsed over duration in 16.16: 250 of 500 gives 32768, so x becomes half of
        // deltaX.
        int progress = EvtaNex.div(this.elapsed << 16, this.duration << 16);
        this.x = EvtaNex.mul(progress, this.deltaX);
        this.y = EvtaNex.mul(progress, this.deltaY);
      }
    }
  }

  @Override
  public final void start(int startX, int startY, int endX, int endY) {
    this.startX = startX;
    this.startY = startY;
    this.deltaX = endX - startX;
    this.deltaY = endY - startY;
    this.x = 0;
    this.y = 0;
    // start always resets duration to 500, and nothing else changes it.
    this.duration = 500;
    this.elapsed = 0;
  }

  @Override
  public final boolean isFinished() {
    return this.elapsed >= this.duration;
  }

  @Override
  public final int getY() {
    return this.startY + this.y;
  }
}
