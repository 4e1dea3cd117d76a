/*
 * Moves four sprites between three layouts, pathA, pathB and pathC, using point interpolators, and
 * draws each with a marker and an icon. Per-sprite interpolators drive alpha, flash, glow and
 * fade. initialize must run before the other methods, since they all use the arrays it allocates.
 * Callers then use setMode, setActive, update and draw. isSolved reports when every path has
 * arrived, and release drops all the arrays.
 */
package app.game.stage4;

import app.core.state.GameState;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.interpolation.PointInterpolator;
import app.media.Sprite;
import app.script2.ScriptPlayer;
import game.fog.FogGrid;

import java.lang.reflect.Array;

public final class StageSet {
  private static Sprite[] sprites;
  private static Interpolator[] moveTimers;
  private static PointInterpolator[] paths;
  private static boolean[] active;
  private static Interpolator[] flashTimers;
  private static Interpolator[] glowTimers;
  private static Interpolator[] fadeTimers;
  private static int[][] homes;

  private static int[][] pathA = { 
      { 1973, 558 }, 
      { 1478, 724 }, 
      { 1687, 614 }, 
      { 1651, 370 }
  };

  private static int[][] pathB;

  static {
    pathB = (new int[][] { { 2468, 558 }, { 2468, 734 }, { 2468, 624 },
        { 1651, 370 } });
  }

  private static int[][] pathC;

  static {
    pathC = (new int[][] { { 0x4ec, 558 }, { 1253, 684 }, { 1228, 610 },
        { 1651, 370 } });
  }

  private static short[][] spriteIds = { { 13334, 13335 },
      { 13192, 13193 }, { 13189, 13188 }, { 13191, 13190 } };
  private static int[] iconIds = { 1831, 1376, 1370, 1364 };
  private static int selectedIndex;
  private static int mode;
  private static boolean initialized = false;

  /**
   * Returns the lowest index whose sprite contains the offset point, or -1 if none does. When
   * sprites overlap, index 0 wins, which matches draw painting index 0 last.
   */
  public static int indexAt(Vector2i pos, int x, int y) {
    int idx = -1;

    for (int i = 0; i < StageSet.sprites.length; ++i) {
      if (StageSet.sprites[i].containsPoint((pos.x + x), (pos.y + y))) {
        idx = i;

        break;
      }
    }
    return idx;
  }

  public static void initialize() {
    int i;

    // The path tables are static and halved in place, so this guard stops a second initialize from
    // halving them again. Integer division truncates, so 1973 becomes 986 and 0x4ec (1260) becomes
    // 630.
    if (!StageSet.initialized) {
      StageSet.initialized = true;

      if (GameState.tutorialDone) {
        i = 0;

        while (i < StageSet.pathA.length) {
          int j = 0;

          while (j < StageSet.pathA[i].length) {
            StageSet.pathA[i][j] = (StageSet.pathA[i][j] / 2);
            ++j;
          }
          ++i;
        }
        i = 0;
        while (i < StageSet.pathB.length) {
          int j = 0;
          while (j < StageSet.pathB[i].length) {
            StageSet.pathB[i][j] = (StageSet.pathB[i][j] / 2);
            ++j;
          }
          ++i;
        }
        i = 0;
        while (i < StageSet.pathC.length) {
          int j = 0;
          while (j < StageSet.pathC[i].length) {
            StageSet.pathC[i][j] = (StageSet.pathC[i][j] / 2);
            ++j;
          }
          ++i;
        }
      }
    }

    int[] dims = { 4, 2 };
    // Reflection builds a 4 by 2 int array, the same shape as new int[4][2].
    homes = ((int[][]) Array.newInstance(Integer.TYPE, dims));
    sprites = new Sprite[4];
    moveTimers = new Interpolator[4];
    flashTimers = new Interpolator[4];
    glowTimers = new Interpolator[4];
    fadeTimers = new Interpolator[4];
    StageSet.active = new boolean[4];
    paths = new PointInterpolator[4];

    i = 0;
    while (i < StageSet.sprites.length) {
      StageSet.sprites[i] = new Sprite(StageSet.spriteIds[i]);
      StageSet.sprites[i].setPosition(homes[i][0], homes[i][1]);
      StageSet.sprites[i].setTarget(Effects.targetX(iconIds[i]),
          Effects.targetY(iconIds[i]));
      StageSet.sprites[i].setCurrentPosition(
          Effects.currentX(iconIds[i]),
          Effects.currentY(iconIds[i]));
      flashTimers[i] = new Interpolator(0, 12);
      glowTimers[i] = new Interpolator(65536, 12);
      fadeTimers[i] = new Interpolator(0, 12);
      moveTimers[i] = new Interpolator(0, 30);
      StageSet.active[i] = true;
      // Each path starts at its pathA point, so the layout begins in mode 0.
      StageSet.paths[i] = new PointInterpolator(StageSet.pathA[i][0], StageSet.pathA[i][1], 120);
      ++i;
    }
  }

  public static void update(int delta) {
    int i = 0;
    while (i < StageSet.sprites.length) {
      // Alpha is copied before the move timer advances, so the sprite shows the previous tick's
      // value.
      StageSet.sprites[i].alpha = moveTimers[i].value;
      StageSet.sprites[i].advance(delta);
      moveTimers[i].advance();
      StageSet.paths[i].advance();
      flashTimers[i].advance();
      glowTimers[i].advance();
      fadeTimers[i].advance();
      StageSet.sprites[i].setPosition(StageSet.paths[i].current());

      // An active sprite whose alpha timer has reached 0 gets a new target of 255, so it fades
      // back in.
      if ((moveTimers[i].value == 0) && (StageSet.active[i])) {
        moveTimers[i].setTarget(255);
      }
      // The frame comes from script register i, so the register array needs at least four entries.
      StageSet.sprites[i].setFrame(ScriptPlayer.registers[i]);
      ++i;
    }
  }

  /**
   * First clears every flash target, then retargets the paths for the given mode. Modes 0 and 3
   * send all sprites to pathA and make them active. In mode 1 the selected sprite stays on pathA,
   * the others go to pathB, and all become inactive. In mode 2 the selected sprite goes to pathC
   * and is the only active one, while the others go to pathB. Any other mode only stores the
   * values and clears flash. Modes 1 and 2 need selected to be in 0..3.
   */
  public static void setMode(int mode, int selected) {
    int i = 0;

    StageSet.mode = mode;
    StageSet.selectedIndex = selected;

    i = 0;
    while (i < fadeTimers.length) {
      flashTimers[i].setTarget(0);
      ++i;
    }
    switch (mode) {
      case 0:
        i = 0;
        while (i < StageSet.sprites.length) {
          StageSet.paths[i].setTargets(StageSet.pathA[i][0], StageSet.pathA[i][1]);
          StageSet.active[i] = true;
          ++i;
        }
        break;

      case 1:
        i = 0;
        while (i < StageSet.sprites.length) {
          if (i != selected) {
            StageSet.paths[i].setTargets(StageSet.pathB[i][0], StageSet.pathB[i][1]);
          } else {
            StageSet.paths[i].setTargets(StageSet.pathA[i][0], StageSet.pathA[i][1]);
          }
          StageSet.active[i] = false;
          ++i;
        }
        StageSet.active[selected] = false;
        break;

      case 2:
        i = 0;
        while (i < StageSet.sprites.length) {
          if (i == selected) {
            StageSet.paths[i].setTargets(StageSet.pathC[i][0], StageSet.pathC[i][1]);
          } else {
            StageSet.paths[i].setTargets(StageSet.pathB[i][0], StageSet.pathB[i][1]);
          }
          StageSet.active[i] = false;
          ++i;
        }
        StageSet.active[selected] = true;
        break;

      case 3:
        i = 0;
        while (i < StageSet.sprites.length) {
          StageSet.paths[i].setTargets(StageSet.pathA[i][0], StageSet.pathA[i][1]);
          StageSet.active[i] = true;
          ++i;
        }
        break;
    }
  }

  /**
   * Turning a sprite on raises its flash toward 255. It also restarts glow at 65536 heading to
   * 0x30000, three times the start, and snaps fade to 255 heading to 0. Turning it off only lowers
   * flash, and glow and fade keep running.
   */
  public static void setActive(int index, boolean on) {
    flashTimers[index].setTarget(on ? 255 : 0);

    if (on) {
      glowTimers[index].reset(65536);
      glowTimers[index].setTarget(0x30000);
      fadeTimers[index].reset(255);
      fadeTimers[index].setTarget(0);
    }
  }

  public static void draw(Vector2i offset) {
    // Drawing runs from the last index down, so lower indices paint over higher ones.
    int i = (StageSet.sprites.length - 1);

    while (i >= 0) {
      int x = (StageSet.sprites[i].getPosition().x - offset.x);
      int y = (StageSet.sprites[i].getPosition().y - offset.y);
      // The marker is lifted by the full target y for index 1 and by half of it for every other
      // index.
      FogGrid.drawWithSize(1362, x, 
          ((i == 1) ? y - StageSet.sprites[i].getTargetPosition().y 
              : y - StageSet.sprites[i].getTargetPosition().y / 2), 
          false, 0, flashTimers[i].value);
      StageSet.sprites[i].drawLayers(offset, 0);
      x = homes[i][0] - offset.x;
      y = homes[i][1] - offset.y;
      FogGrid.drawWithSizeEffect(iconIds[i], x, y, false, 0,
          fadeTimers[i].value, glowTimers[i].value);
      --i;
    }
  }

  /**
   * Returns false while any path is still moving, so right after setMode it stays false until
   * every interpolator reaches its target.
   */
  public static boolean isSolved() {
    int i = 0;

    while (i < StageSet.sprites.length) {
      Vector2i current = StageSet.paths[i].current();
      Vector2i target = StageSet.paths[i].target();

      if ((target.x != current.x) || (target.y != current.y)) {
        return false;
      }
      ++i;
    }
    return true;
  }

  /**
   * Clears each element and then each array, so initialize must run again before any other method.
   * The halved path tables stay halved.
   */
  public static void release() {
    int i = 0;
    while (i < StageSet.sprites.length) {
      StageSet.sprites[i] = null;
      ++i;
    }

    i = 0;
    while (i < StageSet.moveTimers.length) {
      StageSet.moveTimers[i] = null;
      ++i;
    }

    i = 0;
    while (i < StageSet.flashTimers.length) {
      StageSet.flashTimers[i] = null;
      ++i;
    }

    i = 0;
    while (i < StageSet.glowTimers.length) {
      StageSet.glowTimers[i] = null;
      ++i;
    }

    i = 0;
    while (i < StageSet.fadeTimers.length) {
      StageSet.fadeTimers[i] = null;
      ++i;
    }

    i = 0;
    while (i < StageSet.homes.length) {
      StageSet.homes[i] = null;
      ++i;
    }

    i = 0;
    while (i < StageSet.paths.length) {
      StageSet.paths[i] = null;
      ++i;
    }
    StageSet.sprites = null;
    StageSet.moveTimers = null;
    StageSet.flashTimers = null;
    StageSet.glowTimers = null;
    StageSet.fadeTimers = null;
    StageSet.active = null;
    homes = null;
    StageSet.paths = null;
  }
}
