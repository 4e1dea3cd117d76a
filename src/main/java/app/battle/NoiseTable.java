/*
 * Builds random per-band tables. The constructor scales the end and start positions, splits the
 * scaled end into bands of GameConstants.worldHeightFixed, and draws three entries for each band.
 */
package app.battle;

import app.game.play.GameConstants;
import app.game.play.motion.MotionMath;
import app.util.EvtaNex;

public final class NoiseTable {
  int[] speeds;
  int[] amplitudes;
  int direction;
  int originX;
  private int[] phases;
  private int[] durations;
  int[] weights;

  public NoiseTable(int startX, int endX) {
    endX = app.util.EvtaNex.mulFixed(endX - GameConstants.hitWidthFixed*4, 16384);
    originX = app.util.EvtaNex.mulFixed(startX, 16384);
    int laneType = GameConstants.screenHeight;
    // There is one band per whole worldHeightFixed plus one; for example, 2.5 bands' worth gives 3
    // bands and 9 slots. Phases fall inside their band, capped at the scaled end, and every speed
    // takes the sign of direction.
    int kindCount = endX / GameConstants.worldHeightFixed + 1;
    int cap = kindCount * 3;
    this.amplitudes = new int[cap];
    this.phases = new int[cap];
    this.speeds = new int[cap];
    this.durations = new int[cap];
    this.weights = new int[cap];
    direction = MotionMath.randomBelow(1) == 0 ? -1 : 1;
    for (int i = 0; i < kindCount; i++) {
      int rangeStart = i * GameConstants.worldHeightFixed;
      int rangeEnd = (i + 1) * GameConstants.worldHeightFixed;
      if (rangeEnd > endX) rangeEnd = endX;
      for (int j = 0; j < 3; j++) {
        int idx = i * 3 + j;
        amplitudes[idx] = MotionMath.randomBelow(originX);
        phases[idx] = MotionMath.randomRange(rangeStart, rangeEnd);
        speeds[idx] = MotionMath.randomRange(0x00002878, 0x00004e20) * direction;
      }
    }
  }
}
