/*
 * Moves one randomly chosen character sprite back and forth across the full shop width at one of
 * two heights, picked by a random facing. step moves the sprite and turns it at 0 and at
 * getTotalWidth, but only animates it inside the bounds rectangle that draw rebuilds from the
 * camera. draw renders it only when its facing equals the requested side. The static speed and
 * sizes are shared and halved once, on first construction, when pendingSync is set.
 */
package app.game.ranch;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.battle.RoomOverlay;
import app.game.hud.panel.ShopRegistry;
import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class RanchFlyer {
  private AnimatedActor sprite;
  /**
   * Either 0 or 1. It indexes sizes for the y position and is compared with draw's side.
   */
  private byte facing;
  private static int speed = 130;
  private int offset;
  private boolean movingLeft;
  private static int[] sizes = new int[]{708,1226};
  private static int margin = 160;
  private Rect2 bounds;
  private static boolean initialized = false;

  public RanchFlyer(int shift) {
    if (!initialized) {
      initialized = true;
      if (ServiceConfig.pendingSync) {
        speed /= 2;
        sizes[0] /= 2;
        sizes[1] /= 2;
      }
    }

    int variant = MersenneTwister.nextRange(0, RoomOverlay.characterTypes.length - 1);
    this.sprite = new AnimatedActor(RoomOverlay.characterTypes[variant][1]);

    this.sprite.setTransform(7170);
    this.facing = (byte) MersenneTwister.nextRange(0, 1);
    // A random start within the shop width, shifted left by shift; a negative start moving left
    // turns around on the first step.
    this.offset = MersenneTwister.nextRange(0, ShopRegistry.getTotalWidth()) - shift;
    this.movingLeft = MersenneTwister.nextRange(0, 1) == 0;

    this.sprite.setScale(49152);
    this.bounds = new Rect2();
  }

  public final void step(int delta) {
    // Distance is speed times milliseconds, capped at 16: at speed 130, a 100 ms delta moves 13
    // and a 200 ms delta moves 16 instead of 26.
    int distance = Math.min(16, speed * delta / 1000);
    if (this.movingLeft) {
      this.offset -= distance;
      // The sprite may overshoot the edge by one step before the direction flips.
      if (this.offset < 0)
        this.movingLeft = false;
    } else {
      this.offset += distance;
      if (this.offset > ShopRegistry.getTotalWidth())
        this.movingLeft = true;
    }

    this.sprite.setWorldPos(this.offset, sizes[this.facing]);
    // Mirrored while moving left.
    this.sprite.mirrored = this.movingLeft;
    if (this.sprite.intersects(this.bounds))
      this.sprite.advance(delta);

  }

  public final void draw(int side, Point cameraOrigin) {
    if (this.facing == side) {
      // screen area around the camera, widened by the margin
      this.bounds.left = cameraOrigin.x - margin;
      this.bounds.top = cameraOrigin.y - margin;
      // The same 960x704 camera-plus-margin rectangle, sized from a 160 margin.
      this.bounds.right = this.bounds.left + 640 + margin * 2;
      this.bounds.bottom = this.bounds.top + 384 + margin * 2;
      if (this.sprite.intersects(this.bounds))
        this.sprite.drawRotated(cameraOrigin, 0);

    }
  }
}
