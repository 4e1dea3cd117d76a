package app.effects;

import app.currency.tracking.MersenneTwister;
import app.geometry.Point;
import app.render.cache.SpriteCache;

public final class WanderingSprite {
  private static int[] frameIdsLeft = new int[] { 0x000003d4, 0x000003d5 };
  private static int[] frameIdsRight = new int[] { 0x000003d6, 0x000003d7 };
  private static int[] frameIdsCenter = new int[] { 0x000003d8, 0x000003d9 };
  private int kind;
  private int speed;
  private int spriteId;
  private Point position;
  private Point baseAnchor;
  private int yOffset;
  private Point lastAnchor = new Point();

  /**
   * Spawns with the default anchor and no vertical offset.
   */
  public WanderingSprite() {
    baseAnchor = new Point(102, 170);
    yOffset = 0;
    randomize(true);
  }

  /** Spawns with custom anchor and vertical offset. */
  public WanderingSprite(Point anchor, int y) {
    baseAnchor = new Point(anchor);
    yOffset = y;
    randomize(true);
  }

  private void randomize(boolean full) {
    // Kind 1 draws from the right frames and every other kind from the centre frames.
    kind = MersenneTwister.nextRange(0, 5);
    switch (kind) {
      default: {
        spriteId = frameIdsCenter[MersenneTwister.nextRange(0, frameIdsCenter.length - 1)];
      }
      break;
      case 1: {
        spriteId = frameIdsRight[MersenneTwister.nextRange(0, frameIdsRight.length - 1)];
      }
      break;
    }
    // reset() always restarts at -16384; only a new sprite gets a random start between -32768 and
    // 98304.
    int startX = -16384;
    if (full) startX = MersenneTwister.nextRange(0xffff8000, 0x00018000);
    switch (kind) {
      case 0: {
        // Only kind 0 can get a negative vertical value, down to -65536.
        position = new Point(startX, MersenneTwister.nextRange(0xffff0000, 0x00008000));
        // speed is added to position.x on each trackAnchor.
        speed = MersenneTwister.nextRange(6, 20);
      }
      break;
      case 1: {
        position = new Point(startX, MersenneTwister.nextRange(0x00004000, 0x00008000));
        speed = MersenneTwister.nextRange(25, 35);
      }
      break;
      default: {
        position = new Point(startX, MersenneTwister.nextRange(0x00004000, 0x00010000));
        speed = MersenneTwister.nextRange(30, 45);
      }
      break;
    }
  }

  /**
   * Returns the amount added to the horizontal position on each update.
   */
  public final int getSpeed() {
    return speed;
  }

  /**
   * Randomizes the trajectory again.
   */
  public final void reset() {
    randomize(false);
  }

  /**
   * Stores the anchor position and advances the sprite horizontally.
   */
  public final void trackAnchor(Point path) {
    lastAnchor.x = path.x;
    lastAnchor.y = path.y;
    position.x += speed;
  }

  /**
   * Returns {@code true} while the sprite has not moved past its right limit.
   */
  public final boolean isOnScreen() {
    // 0x00018000 is also the upper bound of a random start, so a fresh sprite can begin already
    // past the limit.
    return position.x < 0x00018000;
  }

  /**
   * Renders the particle at the computed screen position.
   */
  public final void draw() {
    if (spriteId > 0) {
      // baseAnchor components divide the position and must be nonzero, e.g. position.x 20400 over
      // 102 gives 200 before subtracting the anchor.
      int screenX = position.x / baseAnchor.x - lastAnchor.x;
      int screenY = position.y / baseAnchor.y - lastAnchor.y;
      SpriteCache.drawSprite(spriteId, screenX, screenY - yOffset);
    }
  }
}
