package app.view.scroll;

import app.game.scene.layers.GameScene;
import app.game.scene.layers.MinimapPanel;
import app.game.scene.layers.ZooLayout;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.scroll.Scroller;
import app.util.EvtaNex;
import app.zoo.building.Config;

/**
 * The scroller: drives the camera view along the world's X/Y axes, mapping
 * pixel/velocity deltas into the underlying Scroller controllers.
 */
public final class CameraScroller {
  private static Point viewPos = null;
  private static Scroller scrollerX;
  private static Scroller scrollerY;
  private static Point target;
  private static int cellWidth;
  private static int cellHeight;

  public static void init() {
    cellWidth = 136;
    cellHeight = 204;
    // Scroll limits: 640-wide, 384-tall view.
    int extX = MinimapPanel.stepCount - 640;
    int extY = MinimapPanel.rowCount - 384;
    // A previous viewPos survives re-init so the new scrollers resume there; it is replaced only
    // after both jumpTo calls.
    if (viewPos == null) {
      viewPos = new Point(0, 0);
    }
    scrollerX = new Scroller(0, extX);
    scrollerY = new Scroller(0, extY);
    scrollerX.jumpTo(viewPos.x);
    scrollerY.jumpTo(viewPos.y);
    viewPos = new Point();
    target = new Point();
  }

  /** Scrolls the view left by a velocity amount. */
  public static void scrollLeft(int dx) {
    int pos = scrollerX.getPosition();
    scrollerX.setPosition(pos - dx);
  }

  /** Scrolls the view right by a velocity amount. */
  public static void scrollRight(int dx) {
    int pos = scrollerX.getPosition();
    scrollerX.setPosition(pos + dx);
  }

  /** Scrolls the view up by a velocity amount. */
  public static void scrollUp(int dx) {
    int pos = scrollerY.getPosition();
    scrollerY.setPosition(pos - dx);
  }

  /** Scrolls the view down by a velocity amount. */
  public static void scrollDown(int dx) {
    int pos = scrollerY.getPosition();
    scrollerY.setPosition(pos + dx);
  }

  /** Press handler: starts a drag at (x,y) on both axes. */
  public static void moveTo(int pointerId, int x, int y) {
    if (pointerId <= 0) {
      // Coordinates scale by 480/65536 (x = 65536 gives 480); presses with pointerId above 0
      // are ignored.
      scrollerX.beginDrag(x * 480 >> 16);
      scrollerY.beginDrag(y * 320 >> 16);
      // The raw press point is kept for the tap distance check on release.
      target.set(x, y);
    }
  }

  /** Per-frame timer entry: advances both scrollers and writes the view pos. */
  public static void syncViewPos() {
    // Runs each tick; this is the only place the view position changes.
    viewPos.x = scrollerX.advance();
    viewPos.y = scrollerY.advance();
    GameScene.setOrigin(viewPos);
  }

  /** Drag handler: drags both axes. */
  public static void nudge(int pointerId, int x, int y) {
    if (pointerId <= 0) {
      scrollerX.drag(x * 480 >> 16);
      scrollerY.drag(y * 320 >> 16);
    }
  }

  /** Moves the X axis to position 0. */
  public static void stopScroll() {
    scrollerX.setPosition(0);
  }

  /** Release handler: ends the drag and checks for a tap. */
  public static void tapTo(int pointerId, int x, int y) {
    if (pointerId <= 0) {
      // Cell under the release point: x = 300 gives 2 + offsetX, by integer division.
      int viewX = x / cellWidth + SpriteCache.offsetX;
      int viewY = y / cellHeight + SpriteCache.offsetY;
      // The drag is ended on both axes before the tap test, whether or not it counts as a tap.
      scrollerX.endDrag(x * 480 >> 16);
      scrollerY.endDrag(y * 320 >> 16);
      int hypot = EvtaNex.hypotFixed(target.x - x, target.y - y);
      // A release within 1500 raw units of the press counts as a tap.
      if (hypot < 1500) {
        Config.onTap(viewX, viewY);
      }
    }
  }

  /** Moves the X axis to the layout size. */
  public static void centerHorizontal() {
    scrollerX.setPosition(ZooLayout.getFirstX());
  }

  /** Sets the X axis range from 0 to the layout size less 320. */
  public static void alignBottom() {
    scrollerX.setRange(0, ZooLayout.getFirstX() - 320);
  }
}
