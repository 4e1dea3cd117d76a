/*
 * Wraps TextureManager drawing with a world-to-screen offset, on-demand texture loading and
 * release by age. Each draw first culls by world position and loads the sprite on first use unless
 * its id is in a blocked range. It then draws at the position minus offsetX and offsetY and stamps
 * lastUsed with frameCounter. update periodically releases sprites left unused for too long. reset
 * must run before any draw, load or sweep, since it allocates the loaded flags and sets the
 * offsets. touch and load keep a sprite alive without drawing it.
 */
package app.render.cache;

import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.render.ScreenRenderer;
import app.render.TextureManager;

public final class SpriteCache {
  /**
   * Indexed by sprite id. update only ages entries above 0, so -1 (never used or released) and
   * stamps taken while frameCounter is 0 are skipped.
   */
  private static short[] lastUsed = new short[9439];
  /**
   * Advances once per sweep, not once per frame, so maxAge counts sweeps. With the initial values,
   * a sprite survives about 200 × 21 = 4200 update calls unused.
   */
  private static short frameCounter = 0;
  private static short maxAge = 200;
  private static short checkInterval = 20;
  private static short defaultMaxAge = 20;
  private static short defaultInterval = 5;
  public static int offsetX;
  /**
   * Each Point holds a start id in x and an exclusive end id in y.
   */
  private static Point[] blockedRanges;
  public static int offsetY;
  private static boolean[] loaded;
  private static short timer;

  public static void drawSprite(int id, int x, int y) {
    if (isOnScreen(x, y)) {
      loadIfNeeded(id);
      TextureManager.drawSprite(id, x - offsetX, y - offsetY);
      lastUsed[id] = frameCounter;
    }
  }

  public static void drawSpriteAtRightEdge(int id, int x, int y, boolean unusedFlip, int unusedColor) {
    if (isOnScreen(x, y)) {
      loadIfNeeded(id);
      TextureManager.drawSpriteFlipped(id, x - offsetX, y - offsetY, true, 0);
      lastUsed[id] = frameCounter;
    }
  }

  private static void loadIfNeeded(int id) {
    if (!loaded[id] && !isBlocked(id)) {
      TextureManager.ensureLoaded(id);
      loaded[id] = true;
    }
  }

  /**
   * Each call copies into an array one longer. For example, (100, 5) blocks ids 100 to 104.
   */
  public static void addBlockedRange(int id, int length) {
    if (blockedRanges == null) {
      blockedRanges = new Point[1];
      blockedRanges[0] = new Point(id, id + length);
    } else {
      Point[] newRanges = new Point[blockedRanges.length + 1];
      for (int i = 0; i < blockedRanges.length; i++) {
        newRanges[i] = blockedRanges[i];
      }
      newRanges[blockedRanges.length] = new Point(id, id + length);
      blockedRanges = newRanges;
    }
  }

  public static void setClip(int clipleft, int cliptop, int clipwidth, int clipheight) {
    // The scissor origin is shifted to screen space and clamped at 0, while width and height are
    // raised to at least 640 and 320.
    ScreenRenderer.setScissor(Math.max(clipleft - offsetX, 0), Math.max(cliptop - offsetY, 0), Math.max(clipwidth, 640), Math.max(clipheight, 320));
  }

  public static int drawText(int x, int y, int width, int height, String text, int font, int unused, int end, boolean centered) {
    int stoppedAt;
    if (!isOnScreen(x, y)) {
      stoppedAt = 0;
    } else {
      stoppedAt = ScreenRenderer.drawWrappedText(x - offsetX, y - offsetY, width, height, text, font, 0, end, centered);
    }
    return stoppedAt;
  }

  public static void drawTransformed(int id, float x, float y, boolean flip, float rot, float alpha, float scaleX, float scaleY) {
    if (isOnScreen((int) x, (int) y) && alpha > 0.0f && scaleX > 0.0f && scaleY > 0.0f) {
      loadIfNeeded(id);
      TextureManager.drawSpriteFloat(id, x - offsetX, y - offsetY, flip, rot, alpha, scaleX, scaleY);
      lastUsed[id] = frameCounter;
    }
  }

  private static boolean isBlocked(int id) {
    if (blockedRanges != null) {
      int i = 0;
      do {
        if (id >= blockedRanges[i].x && id < blockedRanges[i].y) {
          return true;
        }
        i++;
      } while (i < blockedRanges.length);
    }
    return false;
  }

  private static boolean isOnScreen(int x, int y) {
    // Culls on world coordinates before the offset, accepting one screen size beyond each edge:
    // -480 < x < 960 and -320 < y < 640.
    return x > -480 && x < 960 && y > -320 && y < 640;
  }

  public static void drawSpriteFlipped(int id, int px, int py, boolean flip, int rot, int alpha, int scale) {
    if (SpriteCache.isOnScreen(px, py) && alpha > 0) {
      loadIfNeeded(id);
      TextureManager.drawSpriteTransformed(id, px - offsetX, py - offsetY, flip, rot, alpha, scale);
      lastUsed[id] = frameCounter;
    }
  }

  public static void drawSpriteScaled(int id, int x, int y, int scale) {
    if (isOnScreen(x, y) && scale > 0) {
      loadIfNeeded(id);
      TextureManager.drawSpriteScaled(id, x - offsetX, y - offsetY, scale);
      lastUsed[id] = frameCounter;
    }
  }

  // Every checkInterval calls, releases sprites not used for more than maxAge frames.
  public static void update() {
    timer++;
    // timer resets only after it exceeds checkInterval, so a sweep runs every checkInterval + 1
    // calls, 21 with 20.
    if (timer > checkInterval) {
      timer = 0;
      for (int i = 0; i < lastUsed.length; i++) {
        int age = lastUsed[i];
        if (age > 0) {
          int diff = frameCounter - age;
          // Handles the counter's wrap back to 0 after 32767. For example, a current count of 5
          // against a stamp of 32760 gives -32755 + 32768 = 13.
          if (diff < 0) {
            diff += 32768;
          }
          if (diff > maxAge && !isBlocked(i)) {
            TextureManager.releaseSprite(i);
            // -1 takes the sprite out of later sweeps until it is drawn or touched again.
            lastUsed[i] = -1;
            loaded[i] = false;
          }
        }
      }
      frameCounter++;
      if (frameCounter < 0) {
        frameCounter = 0;
      }
    }
  }

  public static void drawSpriteColored(int id, int x, int y, boolean unused1, int unused2, int alpha, int scaleX, int scaleY) {
    if (isOnScreen(x, y) && alpha > 0 && scaleX > 0 && scaleY > 0) {
      loadIfNeeded(id);
      TextureManager.drawSpriteFull(id, x - offsetX, y - offsetY, false, 0, alpha, scaleX, scaleY);
      lastUsed[id] = frameCounter;
    }
  }

  public static void loadRange(int start, int count) {
    int end = start + count;
    for (int i = start; i < end; i++) {
      load(i);
    }
  }

  public static void touch(int id) {
    lastUsed[id] = frameCounter;
  }

  public static void drawSpriteRotated(int id, int x, int y, boolean unused1, int rot, int alpha) {
    if (isOnScreen(x, y) && alpha > 0) {
      loadIfNeeded(id);
      TextureManager.drawSpriteFlippedAlpha(id, x - offsetX, y - offsetY, false, rot, alpha);
      lastUsed[id] = frameCounter;
    }
  }

  public static void drawRegion(int x, int y, int width, int height) {
    if (isOnScreen(x, y)) {
      ScreenRenderer.fillRect(x - offsetX, y - offsetY, width, height);
    }
  }

  public static void initialize() {
  }

  public static void load(int id) {
    // Unlike the draw methods, load ignores blocked ranges and always stamps the sprite.
    if (!loaded[id]) {
      TextureManager.ensureLoaded(id);
      loaded[id] = true;
    }
    lastUsed[id] = frameCounter;
  }

  public static void reset() {
    offsetX = 80;
    offsetY = 32;
    // Once the timeout flag is set, the shorter age of 20 and interval of 5 apply. Neither reset
    // nor any other method here restores 200 and 20.
    if (ServiceConfig.timeoutExpired) {
      maxAge = defaultMaxAge;
      checkInterval = defaultInterval;
    }
    for (int i = 0; i < lastUsed.length; i++) {
      lastUsed[i] = -1;
    }
    frameCounter = 0;
    timer = 0;
    // A fresh, all-false table means every sprite is loaded again on its next use.
    loaded = new boolean[65536];
  }
}
