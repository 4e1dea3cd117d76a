package app.minigame.physics;

import app.evtanex.EvtaNex;

/**
 * getX adds velX to the anchor, so velX/velY carry the displacement from the anchor and
 * offsetX/offsetY its rate of change.
 */
public final class SpringMotion extends Motion {
  private int anchorX = 0;
  private int anchorY = 0;
  private int velX = 0;
  private int velY = 0;
  private int offsetX = 0;
  private int offsetY = 0;
  public int stiffness = 16000;
  public int damping = 13000;
  public int maxOffset = 5500000;

  @Override
  public final int getX() {
    return this.anchorX + this.velX;
  }

  @Override
  public final void advance(int deltaTime) {
    // one step per 17 ms, between 1 and 8 steps
    int steps = deltaTime / 17;
    // Under 34 this forces 1 step, so 0..16 still advances. 100 gives 5 steps, each scaled by its
    // share of deltaTime.
    if (deltaTime < 34) {
      steps = 1;
    } else if (steps > 8) {
      steps = 8;
    }

    deltaTime /= steps;
    while(steps > 0) {
      this.offsetX += EvtaNex.mul(-this.velX, this.stiffness);
      this.offsetY += EvtaNex.mul(-this.velY, this.stiffness);
      this.offsetX -= EvtaNex.mul(this.offsetX, this.damping);
      this.offsetY -= EvtaNex.mul(this.offsetY, this.damping);
      // The rate is capped at ±maxOffset so large displacements cannot blow up.
      this.offsetX = MathUtil.clamp(this.offsetX, -this.maxOffset, this.maxOffset);
      this.offsetY = MathUtil.clamp(this.offsetY, -this.maxOffset, this.maxOffset);
      this.velX += (this.offsetX << 6) / 33 * deltaTime >> 6;
      this.velY += (this.offsetY << 6) / 33 * deltaTime >> 6;
      --steps;
    }

    // Once both rates are under 1000, the displacement is zeroed and the position snaps to the
    // anchor.
    if (this.isFinished()) {
      this.velX = 0;
      this.velY = 0;
    }

  }

  @Override
  public final void start(int currentX, int currentY, int targetX, int targetY) {
    // The target becomes the anchor. The rates are not reset, so existing motion carries over.
    this.anchorX = targetX;
    this.anchorY = targetY;
    this.velX = currentX - targetX;
    this.velY = currentY - targetY;
  }

  @Override
  public final boolean isFinished() {
    return MathUtil.abs(this.offsetX) < 1000 && MathUtil.abs(this.offsetY) < 1000;
  }

  @Override
  public final int getY() {
    return this.anchorY + this.velY;
  }
}
