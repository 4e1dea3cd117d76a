/*
 * Holds the scene's pointer scale divisors and a flag, set by GameScene.
 */
package app.game.config;

public final class TileConfig {
  public static int cellWidth;
  public static boolean active;
  public static int cellHeight;
}
