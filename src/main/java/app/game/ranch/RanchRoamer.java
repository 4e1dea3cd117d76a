/*
 * Sets up one roaming sprite, with a random variant row from variants (there is a single row), a
 * random facing of 0 or 1, and a random speed from 100 up to the shop width. Unlike RanchFlyer,
 * sizes belongs to each instance, so each new roamer halves its own copy when pendingSync is set,
 * and the static margin is rewritten on every construction.
 */
package app.game.ranch;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.hud.panel.ShopRegistry;
import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class RanchRoamer {
  private short[][] variants = new short[][] {{16605,16606,16606}};
  short[][] baseIds = new short[][] {{1386}};
  public AnimatedActor sprite;
  public byte facing;
  public int speed;
  public Rect2 bounds;
  public Point position;
  public static int margin;
  public int[] sizes = new int[]{608,1126};

  public RanchRoamer() {
    margin = 160;
    int variant = MersenneTwister.nextRange(0, this.variants.length - 1);
    this.sprite = new AnimatedActor(this.variants[variant]);

    this.sprite.switchFrameSet(0);
    this.sprite.setTransform(9290);
    this.facing = (byte)MersenneTwister.nextRange(0, 1);
    this.speed = MersenneTwister.nextRange(100, ShopRegistry.getTotalWidth());
    this.sprite.setScale(65536);
    this.bounds = new Rect2();
    this.position = new Point();
    if (ServiceConfig.pendingSync) {
      this.sizes[0] /= 2;
      this.sizes[1] /= 2;
    }

  }
}
