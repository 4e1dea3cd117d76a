/*
 * Tracks hit states for six rectangular screen regions: initRegions installs ids and bounds,
 * markInside, updateHover and releaseOutside change each region's state from pointer positions,
 * and isActive, isPressed and isHeld query a region by id. markInside sets state 1, hovering over
 * a region in state 1 or 3 moves it to 2, and 0 means idle. All data is static, so a single
 * tracker serves the program.
 */
package app.animation2;

import c.a.a.a.d.TouchDispatcher;
import app.mathutil.EvtaNex;

public final class RegionTracker {
  public static boolean active;
  private static int[] ids;
  private static boolean ready;
  private static int[] bounds;
  private static int[] states;
  private static int count;
  public static int cursorX = -1;
  public static int cursorY = -1;
  public static int touchX = -1;
  public static int touchY = -1;
  /**
   * initRegions hands row 1 or row 2 to TouchDispatcher.setRegions depending on the player phase;
   * row 0 is not referenced here.
   */
  public static int[][] presets = new int[][]{
    {2, 0, 0, 0, 0, 0, 0},
    {2, 0, 0, 32767, 65535, 1, 0, 2, 0, 0, 65535, 65535, 3, 0},
    {0, 0, 14563, 10240, 18204, 128, 0, 0, 0, 32767, 10240, 18204, 8, 0, 0, 55295, 14563, 10240, 18204, 256, 0, 0, 55295, 32767, 10240, 18204, 16, 0, 2, 0, 0, 65535, 65535, 3, 0}
  };

  /**
   * Scans from the last region down, so a duplicated id resolves to its highest index; returns -1
   * when no region has it.
   */
  private static int indexOfId(int targetId) {
    int i = count;

    int idx;
    do {
      if (--i < 0) {
        idx = -1;
        break;
      }

      if (ids[i] == targetId) {
        idx = i;
        break;
      }
    } while(true);

    return idx;
  }

  public static void resetCursor() {
    setCursor(-1, -1);
    setTouch(-1, -1);
  }

  public static void updateHover(int fx, int fy) {
    // Coordinates go through fixedMul with the screen size and are shifted down 16 to get pixels;
    // each region takes four bounds entries, left, top, right, bottom, inclusive on every edge.
    int x = EvtaNex.fixedMul(fx, PhysicsConstants.screenWidthFixed) >> 16;
    int y = EvtaNex.fixedMul(fy, PhysicsConstants.screenHeightFixed) >> 16;
    int off = 0;

    for(int i = 0; i < count; ++i) {
      if (inBounds(x, y, bounds[off + 0], bounds[off + 1], bounds[(off + 2)], bounds[(off + 3)])) {
        int s = states[i];
        // Only a region already in state 1 or 3 moves to 2, so hovering over an idle region
        // changes nothing, while leaving any region clears it to 0.
        if (s == 1 || s == 3) {
          states[i] = 2;
        }
      } else {
        states[i] = 0;
      }

      off += 4;
    }

  }

  public static void markInside(int mode, int fx, int fy) {
    // When mode is 3 and ready is set, input with fx at or above 32768 is ignored; otherwise every
    // region containing the point becomes state 1.
    if (fx < 32768 || mode != 3 || !ready) {
      int x = EvtaNex.fixedMul(fx, PhysicsConstants.screenWidthFixed) >> 16;
      int y = EvtaNex.fixedMul(fy, PhysicsConstants.screenHeightFixed) >> 16;
      int off = 0;

      for(int i = 0; i < count; ++i) {
        if (inBounds(x, y, bounds[off + 0], bounds[off + 1], bounds[(off + 2)], bounds[(off + 3)])) {
          states[i] = 1;
        }

        off += 4;
      }

    }
  }

  private static boolean inBounds(int x, int y, int left, int top, int right, int bottom) {
    return x >= left && x <= right && y >= top && y <= bottom;
  }

  public static void initRegions(int mode, int[] bounds, int[] ids, boolean ready) {
    // count is fixed at 6, so bounds needs at least 24 entries and ids at least 6, whatever the
    // caller passes.
    count = 6;
    RegionTracker.ids = ids;
    RegionTracker.bounds = bounds;
    states = new int[count];
    RegionTracker.ready = ready;

    for(int i = 0; i < count; ++i) {
      states[i] = 0;
    }

    active = false;
    TouchDispatcher.currentLayer = -1;
    if (PlayerData.phase == 1) {
      TouchDispatcher.setRegions(1, presets[1]);
    } else {
      TouchDispatcher.setRegions(2, presets[2]);
    }

    PlayerInput.resetDefaults();
  }

  /**
   * True for states 1 or 3; isPressed accepts only 1 and isHeld only 2, and an unknown id yields
   * false in all three.
   */
  public static boolean isActive(int targetId) {
    boolean result = false;
    int idx = indexOfId(targetId);
    if (idx >= 0) {
      int s = states[idx];
      if (s == 1 || s == 3) {
        result = true;
      }
    }

    return result;
  }

  public static boolean isPressed(int targetId) {
    int idx = indexOfId(targetId);
    return idx >= 0 && states[idx] == 1;
  }

  /**
   * Moves the touch position along with the cursor; -1 marks no position, as resetCursor uses.
   */
  public static void setCursor(int x, int y) {
    cursorX = x;
    cursorY = y;
    touchX = x;
    touchY = y;
  }

  public static void releaseOutside(int mode, int fx, int fy) {
    // Uses the same ignore rule as markInside, and clears every region that does not contain the
    // point, leaving regions that contain it unchanged.
    if (fx < 32768 || mode != 3 || !ready) {
      int x = EvtaNex.fixedMul(fx, PhysicsConstants.screenWidthFixed) >> 16;
      int y = EvtaNex.fixedMul(fy, PhysicsConstants.screenHeightFixed) >> 16;
      int off = 0;

      for(int i = 0; i < count; ++i) {
        if (!inBounds(x, y, bounds[off + 0], bounds[off + 1], bounds[(off + 2)], bounds[(off + 3)])) {
          states[i] = 0;
        }

        off += 4;
      }

    }
  }

  public static boolean isHeld(int targetId) {
    int idx = indexOfId(targetId);
    return idx >= 0 && states[idx] == 2;
  }

  public static void setTouch(int tx, int ty) {
    touchX = tx;
    touchY = ty;
  }
}
