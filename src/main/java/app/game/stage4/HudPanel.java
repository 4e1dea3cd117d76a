/*
 * Shows a two-frame menu sprite at a fixed screen spot and switches its frame when selection
 * changes. initialize must run first, since it builds the sprite that update, draw, setSelected
 * and hitTest all read. release drops the sprite and frees the effect ids behind both frames.
 */
package app.game.stage4;

import app.core.state.GameState;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;

public final class HudPanel {
  private static int menuX = 1624;
  private static int menuY = 196;
  private static AnimatedSprite menu;
  private static boolean selected;
  private static boolean active;

  private static boolean initialized = false;

  /**
   * Rebuilds the sprite on every call, but the coordinate halving runs only once per process. The
   * static coordinates are changed in place, so halving twice would shrink them again. For
   * example, 1624,196 becomes 812,98.
   */
  public static void initialize() {
    if (!HudPanel.initialized) {
      HudPanel.initialized = true;

      if (GameState.tutorialDone) {
        HudPanel.menuX /= 2;
        HudPanel.menuY /= 2;
      }
    }

    // Frame 0 is the unselected look and frame 1 the selected one, as setSelected picks them by
    // index.
    AnimationFrame[] frames = new AnimationFrame[2];

    frames[0] = new AnimationFrame(2901, 7, 12, false);
    frames[1] = new AnimationFrame(2894, 7, 12, false);
    HudPanel.menu = new AnimatedSprite(frames, true);

    HudPanel.menu.setPosition(menuX, menuY);
    HudPanel.menu.setSize(254, 72);
    HudPanel.menu.looping = false;
    HudPanel.selected = false;
    HudPanel.active = false;
  }

  public static void update(int delta) {
    if (HudPanel.active) {
      AnimatedSprite anim = HudPanel.menu;
      if (!anim.frames[anim.currentIndex].loopable) {
        int ticks = 1000 / anim.frames[anim.currentIndex].duration * anim.frames[anim.currentIndex].frameIds.length;
        if (anim.elapsedTime >= ticks) {
        }
      }
    }
    // The sprite advances on every call, whether or not the panel is active.
    HudPanel.menu.update(delta);
  }

  public static void draw(Vector2i offset) {
    HudPanel.menu.drawAt(offset);
  }

  /**
   * setNextIndex is called only when the selection actually changes, so repeated calls with the
   * same value do nothing.
   */
  public static void setSelected(boolean sel) {
    if (sel != selected) {
      selected = sel;

      if (sel) {
        HudPanel.menu.setNextIndex(1);
      } else {
        HudPanel.menu.setNextIndex(0);
      }
    }
  }

  /**
   * The bounds test is strict, so a point exactly on an edge misses.
   */
  public static boolean hitTest(Vector2i offset, int x, int y) {
    AnimatedSprite anim = HudPanel.menu;
    int px = (offset.x + x);
    int py = (offset.y + y);

    return ((anim.bounds.left < px) && (anim.bounds.right > px)
        && (anim.bounds.top < py) && (anim.bounds.bottom > py));
  }

  /**
   * Frees seven consecutive effect ids starting at each frame's base id, which are 2894 to 2900
   * and 2901 to 2907.
   */
  public static void release() {
    int i = 0;

    HudPanel.menu = null;
    i = 0;
    while (i < 7) {
      Effects.releaseEffect((i + 2894));
      ++i;
    }
    i = 0;
    while (i < 7) {
      Effects.releaseEffect((i + 2901));
      ++i;
    }
  }
}
