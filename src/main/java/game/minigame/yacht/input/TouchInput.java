/*
 * Turns raw pointer events into drag input for two Scroller objects and into tile coordinates for
 * YachtGame's press, drag and release handlers. init must run before any pointer call, because it
 * creates the scrollers and the cursor; YachtScene's constructor calls it. A third argument above
 * 0 makes each handler return at once.
 */
package game.minigame.yacht.input;

import app.economy.scroll.Scroller;
import app.game.mapview.CameraState;
import app.game.mapview.WorldRenderer;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import game.minigame.yacht.state.YachtGame;

public final class TouchInput
{
  /**
   * Divisors from screen pixels to tile cells. Example: x = 102 with scaleX 51 gives cell 2, plus
   * TileCache.offsetX.
   */
  private static int scaleX;
  private static int scaleY;
  /**
   * Null only before the first init. init then replaces it with a fresh Point2D, so later init
   * calls seed the scrollers from that point instead of the world size.
   */
  private static Point2D viewport = null;

  private static Point2D cursor;
  private static Scroller scrollX;
  private static Scroller scrollY;
  private static boolean locked;

  public static void init()
  {
    scaleX = 51;
    scaleY = 87;

    locked = false;

    // The scroll range runs from 0 to the camera offsets minus 1280 by 768.
    int maxScrollX = CameraState.offsetX - 1280;
    int maxScrollY = CameraState.offsetY - 768;

    if (viewport == null)
      viewport = new Point2D(
        WorldRenderer.worldWidth - WorldRenderer.marginX,
        WorldRenderer.worldHeight - WorldRenderer.marginY);

    scrollX = new Scroller(0, maxScrollX);
    scrollY = new Scroller(0, maxScrollY);

    scrollX.jumpTo(viewport.x);
    scrollY.jumpTo(viewport.y);

    viewport = new Point2D();
    cursor = new Point2D();
  }

  public static void onPointerDown(int x, int y, int pointer)
  {
    if (pointer > 0) return;

    // Integer division drops the remainder, so every pixel inside a cell maps to the same tile.
    int currentX = x / scaleX + TileCache.offsetX;
    int currentY = y / scaleY + TileCache.offsetY;

    // The scrollers only follow the pointer while locked is false; init sets it to false.
    if (!locked)
    {
      // Multiplying by 1280 and shifting right by 16 scales by 1280/65536. Example: x = 32768
      // gives 640.
      scrollX.startDrag(x * 1280 >> 16);
      scrollY.startDrag(y * 752 >> 16);
    }

    // Keeps the raw press position, not the tile coordinates.
    cursor.set(x, y);
    YachtGame.handlePress(currentX, currentY);
  }

  public static void onPointerMove(int x, int y, int pointer)
  {
    if (pointer > 0) return;

    int currentX = x / scaleX + TileCache.offsetX;
    int currentY = y / scaleY + TileCache.offsetY;

    if (!locked)
    {
      scrollX.drag(x * 1280 >> 16);
      scrollY.drag(y * 752 >> 16);
    }

    YachtGame.handleDrag(currentX, currentY);
  }

  public static void onPointerUp(int x, int y, int pointer)
  {
    if (pointer > 0) return;

    int currentX = x / scaleX + TileCache.offsetX;
    int currentY = y / scaleY + TileCache.offsetY;

    if (!locked)
    {
      scrollX.release(x * 1280 >> 16);
      scrollY.release(y * 752 >> 16);
    }

    YachtGame.handleRelease(currentX, currentY);
  }
}
