package app.camera;

import app.geometry.Point;
import app.util.animation.SmoothValue;

public final class CameraController {
  private int bandHeight;
  private boolean bottomLocked;
  public SmoothValue scrollerX;
  public SmoothValue scrollerY;
  private Point cameraPos;
  private Point targetPos;
  private Point lastPosition;
  private Point zoomScale;
  private Point mapSize;
  private Point resultPos;
  private int mode;

  /**
   * Returns the current smoothed camera position for rendering.
   */
  public final Point getCameraPosition() {
    // resultPos is one shared instance that is overwritten on each call, so a caller that keeps
    // the returned Point sees it change on the next call.
    resultPos.x = cameraPos.x;
    resultPos.y = cameraPos.y;
    return resultPos;
  }

  /**
   * Steps both scrollers and clamps the camera to the map bounds.
   */
  public final void updateScroll() {
    scrollerX.step();
    scrollerY.step();
    // The top clamp is 0 unless bottomLocked, then -384, so the camera can rise one 384-high band
    // above the map top.
    int topClamp = 0;
    if (bottomLocked) {
      targetPos.y -= 384;
      topClamp = -384;
    }
    cameraPos.x = scrollerX.getDisplayValue();
    cameraPos.y = scrollerY.getDisplayValue();
    // Keeps a 640-wide view inside the map, so x stays in 0..mapWidth-640. On a map narrower than
    // 640, max wins and x is 0.
    cameraPos.x = Math.max(0, Math.min(cameraPos.x, mapSize.x - 640));
    // y stays in topClamp..mapHeight-bandHeight; a map shorter than the band pins y to topClamp.
    cameraPos.y = Math.max(topClamp, Math.min(cameraPos.y, mapSize.y - bandHeight));
  }

  /**
   * Initializes the scrollers and the clamping bounds for a map.
   *
   * @param sx          smoothing parameter passed to both scrollers
   * @param sy          smoothing parameter passed to both scrollers
   * @param mapWidth    map width
   * @param mapHeight   map height
   * @param focus       initial focus point
   * @param zoomMult    unused
   * @param bottomLock  unused; the bottom lock is always cleared
   */
  public final void setup(int sx, int sy, int mapWidth, int mapHeight, Point focus, int zoomMult, boolean bottomLock) {
    bandHeight = 384;
    bottomLocked = false;
    mode = 0;
    // lastPosition starts at the raw focus and later holds the clamped target from moveTo.
    lastPosition = new Point(focus.x, focus.y);
    cameraPos = new Point(0, 0);
    targetPos = new Point(0, 0);
    mapSize = new Point(0, 0);
    resultPos = new Point(0, 0);
    zoomScale = new Point(0, 0);
    mapSize.x = mapWidth;
    mapSize.y = mapHeight;
    // 16.16 ratio of (map + view) to map, e.g. width 1280 gives 1920*65536/1280 = 98304 (1.5). Map
    // sizes must be nonzero, and the product fits an int only while mapWidth + 640 is at most
    // 32767.
    zoomScale.x = (mapSize.x + 640) * 0x00010000 / mapSize.x;
    zoomScale.y = (mapSize.y + 384) * 0x00010000 / mapSize.y;
    // Subtracting half the 640x384 view centres the focus point on screen.
    targetPos.x = focus.x - 320;
    targetPos.y = focus.y - 192;
    int minY = 0;
    if (bottomLocked) {
      targetPos.y -= 384;
      minY = -384;
    }
    targetPos.x = Math.max(0, Math.min(targetPos.x, mapSize.x - 640));
    targetPos.y = Math.max(minY, Math.min(targetPos.y, mapSize.y - bandHeight));
    // Scrollers start at the clamped target, so the first frame shows the focus without sliding
    // in.
    scrollerX = new SmoothValue(targetPos.x, sy, sx);
    scrollerY = new SmoothValue(targetPos.y, sy, sx);
    // moveTo lowers this to 0x00010000.
    scrollerX.threshold = 0x00100000;
    scrollerY.threshold = 0x00100000;
  }

  /**
   * Moves the camera toward the given focus point.
   *
   * @param focus              new focus point
   * @param instantlyTeleport  {@code true} to reset the scrollers instead of setting their targets
   */
  public final void moveTo(Point focus, boolean instantlyTeleport) {
    switch (mode) {
      case 0: {
        targetPos.x = focus.x - 320;
        targetPos.y = focus.y - 192;
      }
      break;
      default: {
        // Maps focus through zoomScale, e.g. zoomScale 98304 and focus 900 give 600. setup always
        // resets mode to 0, so this runs only if mode changes elsewhere.
        targetPos.x = focus.x * 0x00010000 / zoomScale.x;
        targetPos.y = focus.y * 0x00010000 / zoomScale.y;
      }
      break;
    }
    int minY = 0;
    if (bottomLocked) {
      targetPos.y -= 384;
      minY = -384;
    }
    lastPosition.x = Math.max(0, Math.min(targetPos.x, mapSize.x - 640));
    lastPosition.y = Math.max(minY, Math.min(targetPos.y, mapSize.y - bandHeight));
    // Teleport jumps the scrollers to the target; otherwise they glide toward it.
    if (instantlyTeleport) {
      scrollerX.reset(lastPosition.x);
      scrollerY.reset(lastPosition.y);
    } else {
      scrollerX.setTarget(lastPosition.x);
      scrollerY.setTarget(lastPosition.y);
    }
    // cameraPos is refreshed here so getCameraPosition reflects the move before the next
    // updateScroll.
    cameraPos.x = scrollerX.getDisplayValue();
    cameraPos.y = scrollerY.getDisplayValue();
    cameraPos.x = Math.max(0, Math.min(cameraPos.x, mapSize.x - 640));
    cameraPos.y = Math.max(minY, Math.min(cameraPos.y, mapSize.y - bandHeight));
    scrollerX.threshold = 0x00010000;
    scrollerY.threshold = 0x00010000;
  }
}
