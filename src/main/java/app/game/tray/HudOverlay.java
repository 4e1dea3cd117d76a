/*
 * Holds two tile layers that scroll with the map view at different rates. init builds both from
 * the public first-tile and view-size fields and records their pixel sizes. WorldView calls layout
 * with mode 0 before it draws sprites, which scrolls the right layer at a third of the view speed.
 * It calls layout with mode 1 afterwards, which scrolls the left layer at full speed. render does
 * nothing.
 */
package app.game.tray;

import app.geom2.Vector2i;
import app.tiles.TileLayer;

public final class HudOverlay
{
  public static int hudX;
  private static TileLayer leftTiles;
  private static Vector2i leftOffset;
  public static int hudY;
  private static TileLayer rightTiles;
  private static Vector2i rightOffset;
  public static int hudZ;
  private static int rightHeight;
  /**
   * Read only by init, so any change must be made before init runs.
   */
  public static short leftFirstTile = -27442;
  public static short rightFirstTile = 18446;
  public static int leftViewWidth = 8181;
  public static int rightViewWidth = 8271;
  public static int leftViewHeight = 90;
  public static int rightViewHeight = 59;

  public static void init()
  {
    leftTiles = new TileLayer(leftFirstTile, leftViewWidth, leftViewHeight);
    rightTiles = new TileLayer(rightFirstTile, rightViewWidth, rightViewHeight);
    leftOffset = new Vector2i();
    rightOffset = new Vector2i();
    hudZ = leftTiles.getPixelHeight();
    rightHeight = rightTiles.getPixelHeight();
    hudX = leftTiles.getPixelWidth();
    hudY = leftTiles.getPixelHeight();
  }

  public static void layout(int mode, Vector2i data)
  {
    // Layers scroll opposite to the view origin. A view at (100, 40) gives (-100, -40), and the
    // right layer scrolls to (-33, -13) because the cast truncates toward zero.
    int offsetX = -data.x;
    int offsetY = -data.y;
    leftOffset.setXY(offsetX, offsetY);
    rightOffset.setXY(offsetX, offsetY);
    rightTiles.getPixelWidth();
    leftTiles.getPixelWidth();
    if (mode == 0)
    {
      // the right layer scrolls at a third of the view speed
      rightTiles.scrollTo((int)(leftOffset.x * 0.33F), (int)(leftOffset.y * 0.33F));
    }
    else
    {
      leftTiles.scrollTo(rightOffset.x, rightOffset.y);
    }

  }

  /**
   * The layers are released and set to null, so init must run again before layout.
   */
  public static void dispose()
  {
    leftTiles.dispose();
    rightTiles.dispose();
    leftTiles = null;
    rightTiles = null;
  }

  public static void render()
  {

  }
}
