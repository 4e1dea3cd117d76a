/*
 * Builds one tile layer from fixed values and records its pixel width and height. start must run
 * before shift or release, since both use that layer.
 */
package app.game.stage4;

import app.geom2.Vector2i;
import app.tiles.TileLayer;

public final class ToneSource {
  public static int frequency;
  public static int level;
  private static TileLayer tone;
  
  public static short offset = 30928;

  public static int freq = 0x52f;

  public static int duration = 24;

  public static void start() {
    tone = new TileLayer(offset, freq, duration);
    frequency = tone.getPixelWidth();
    level = tone.getPixelHeight();
  }

  public static void reset() {
  }

  /**
   * Negates the offset so the layer scrolls opposite to the view.
   */
  public static void shift(Vector2i offset) {
    tone.scrollTo(-offset.x, -offset.y);
  }

  public static void release() {
    tone.dispose();
    tone = null;
  }
}
