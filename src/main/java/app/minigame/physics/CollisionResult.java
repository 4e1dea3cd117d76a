/*
 * Output record that SweepCollider.sweepBox resets and fills on each call; 65536 stands for one
 * time unit.
 */
package app.minigame.physics;

public final class CollisionResult {
  public int hitTime = 0;
  public Vec2 hitNormal = new Vec2();
  public int minTime = 65536;
  public Vec2 minNormal = new Vec2();
  public Vec2 tempVector = new Vec2();
  public long bestDistance = -65536L;
  public boolean hasHit = false;
}
