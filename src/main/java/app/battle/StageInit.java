/*
 * Each construction resets the static origin (tile 20, 40 in 16.16) and maxHeight shared by all
 * instances, keeps the given vector, and loads a timeline advanced by one tick.
 */
package app.battle;

import app.game.play.FrameTimer;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class StageInit {
  static int originX;
  static int maxHeight;
  private static int originTileX;
  private static int originTileY;

  private static int originY;

  Vec2 host;
  Timeline sprite;

  public StageInit(Vec2 v) {
    originTileX = 20;
    originTileY = 40;
    originX = originTileX * 65536;
    originY = originTileY * 65536;
    maxHeight = 5242880;
    host = v;
    sprite = Timeline.load((short) 12869);
    sprite.reset();
    sprite.advance(FrameTimer.tickMs);
  }
}
