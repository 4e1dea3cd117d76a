package app.minigame.physics;

import app.evtanex.EvtaNex;

/**
 * getX adds displacementX to the anchor; velocityX/velocityY are the displacement's rate of change.
 */
public final class SpringMotion extends Motion {
  private int anchorX = 0;
  private int anchorY = 0;
  private int displacementX = 0;
  private int displacementY = 0;
  private int velocityX = 0;
  private int velocityY = 0;
  public int stiffness = 16000;
  public int damping = 13000;
  public int maxVelocity = 5500000;

  @Override
  public final int getX() {
    return this.anchorX + this.displacementX;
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
      this.velocityX += EvtaNex.mul(-this.displacementX, this.stiffness);
      this.velocityY += EvtaNex.mul(-this.displacementY, this.stiffness);
      this.velocityX -= EvtaNex.mul(this.velocityX, this.damping);
      this.velocityY -= EvtaNex.mul(this.velocityY, this.damping);
      // The rate is capped at ±maxVelocity so large displacements cannot blow up.
      this.velocityX = MathUtil.clamp(this.velocityX, -this.maxVelocity, this.maxVelocity);
      this.velocityY = MathUtil.clamp(this.velocityY, -this.maxVelocity, this.maxVelocity);
      this.displacementX += (this.velocityX << 6) / 33 * deltaTime >> 6;
      this.displacementY += (this.velocityY << 6) / 33 * deltaTime >> 6;
      --steps;
    }

    // Once both rates are under 1000, the displacement is zeroed and the position snaps to the
    // anchor.
    if (this.isFinished()) {
      this.displacementX = 0;
      this.displacementY = 0;
    }

  }

  @Override
  public final void start(int currentX, int currentY, int targetX, int targetY) {
    // The target becomes the anchor. The rates are not reset, so existing motion carries over.
    this.anchorX = targetX;
    this.anchorY = targetY;
    this.displacementX = currentX - targetX;
    this.displacementY = currentY - targetY;
  }

  @Override
  public final boolean isFinished() {
    return MathUtil.abs(this.velocityX) < 1000 && MathUtil.abs(this.velocityY) < 1000;
  }

  @Override
  public final int getY() {
    return this.anchorY + this.displacementY;
  }
}
