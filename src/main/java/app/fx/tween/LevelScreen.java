/*
 * Runs one level as a minigame through a stage number shared by update and draw: 0 shows the title
 * for three draws, 1 loads a level file and waits for the opening transition, 2 plays, and 4 waits
 * for the closing transition that finishLevel starts, then reports the result. The constructor
 * resets the pools, the frame timer, the battle flow and the actor state first. progress, a
 * 0..65536 fade level passed to the level's render, rises during play and falls otherwise. Touch
 * events are matched against TouchDispatcher region records and passed on to Zone.
 */
package app.fx.tween;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.flow.LevelWorld;
import app.flow.SharedEffects;
import app.graphics.TextLayout;
import app.graphics.TextRenderer;
import app.input3.TouchDispatcher;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;

public final class LevelScreen extends MinigameBase {
  public static int stage;
  public static LevelWorld currentLevel;
  private static String levelTitle;
  private static int clearColor;
  private static boolean ready;
  private static int titleWidth;
  private static int countdown;
  private static int resultCode;
  private static int progress;
  /**
   * The row comes from ServerConfig.retries and the column from a random pick; each entry indexes
   * levelFileNames, so the rows cover files 0-3, 4-7 and 8-11.
   */
  private static byte[][] levelLayouts = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}};
  private static String[] levelFileNames = {"D1W01L01.bin", "D1W01L02.bin", "D1W01L03.bin", "D1W01L04.bin", "D2W01L01_CRC.bin", "D2W01L02.bin", "D2W01L03.bin", "D2W01L04.bin", "D3W01L01.bin", "D3W01L02.bin", "D3W01L03.bin", "D3W01L04.bin"};
  public boolean active;

  public LevelScreen(int id, int value) {
    super(id, value);
    MinigameManager.handleEvent(9, -1);
    HudLabels.tickTimer(HudLabels.stateActive);
    this.active = true;
    HudInfo.value = 0;
    HudInfo.max = 0;
    HudInfo.label = "Coins";
    HudInfo.subLabel = "";
    int layoutIndex = MersenneRandom.nextRange(0, 3);
    // retries must be 0, 1 or 2 and the random pick must stay within 0..3, or the lookup throws.
    ActorState.slot = levelLayouts[ServerConfig.retries][layoutIndex];
    levelTitle = StringTable.getString(3670032);
    titleWidth = TextLayout.measureText(levelTitle, 0);
    // draw, not update, decrements this, so the title shows for three drawn frames before stage 0
    // in update loads the level.
    countdown = 3;
    EffectPool.reset();
    ProjectilePool.reset();
    resultCode = -1;
    // With ready true, progress stays at 0 until stage 1 clears ready once the opening transition
    // ends.
    ready = true;
    progress = 0;
    FrameTimer.reset();
    BattleFlow.start(0, 0);
    ActorState.lastIndex = -1;
    stage = 0;
    ActorState.maxCount = 1;
    ActorState.reset();
  }

  /**
   * Any stage can jump to 4 here; setting ready again makes update fade progress back toward 0
   * while the closing transition runs.
   */
  public static void finishLevel(boolean won) {
    if (won) {
      resultCode = 0;
    } else {
      resultCode = 1;
    }

    stage = 4;
    Transition.start(true);
    ready = true;
  }

  @Override
  public final void reset() {
    super.reset();
    // draw and update dereference currentLevel in stages 1, 2 and 4, so it must be reloaded
    // through stage 0 before those run.
    currentLevel = null;
    SharedEffects.disposeAll();
    BattleFlow.clearText();
  }

  @Override
  public final void update(int elapsed) {
    super.update(elapsed);
    FrameTimer.sample();
    BattleFlow.update();
    // fade the level in while playing, out otherwise
    if (!ready && !BattleFlow.isActive()) {
      if (progress < 65536) {
        // At the default frameCost of 34, each step adds 34*15887>>6 = 8439, so a full fade takes
        // 8 updates, the last one capped at 65536.
        progress += FrameTimer.frameCost * 15887 >> 6;
        if (progress > 65536) {
          progress = 65536;
        }
      }
    } else if (progress > 0) {
      progress -= FrameTimer.frameCost * 15887 >> 6;
      if (progress < 0) {
        progress = 0;
      }
    }

    switch(stage) {
    case 0:
      if (countdown <= 0) {
        if (ActorState.slot != ActorState.lastIndex) {
          ActorState.restoreSlot();
        } else {
          ActorState.saveSlot();
        }

        ActorState.flagC = false;
        ActorState.flagD = false;
        // The slot compared above is replaced by a new random pick before the level file is
        // chosen.
        ActorState.slot = levelLayouts[ServerConfig.retries][MersenneRandom.nextRange(0, 3)];
        currentLevel = new LevelWorld(levelFileNames[ActorState.slot]);
        currentLevel.update();
        ActorState.lastIndex = ActorState.slot;
        Transition.start(false);
        stage = 1;
      } else {
        clearColor = 1480573;
      }
      break;
    case 1:
      if (Transition.isDone()) {
        LevelWorld world = currentLevel;
        world.eventQueue.clear();
        world.eventQueue.push((byte)0);
        world.eventQueue.flush();
        world.worldState = 0;
        stage = 2;
        ready = false;
      }
      break;
    case 2:
      // Stage 2 has no exit of its own; it stays here until finishLevel moves it to 4.
      currentLevel.update();
      if (BattleFlow.isActive()) {
      }
      break;
    case 3:
    default:
      break;
    case 4:
      if (Transition.isDone()) {
        // 0 is a win and credits four times ActorState.index to HudInfo.value; 1 is a loss and
        // credits it once; 3 reports event 0 rather than 1; any other code reports nothing.
        switch(resultCode) {
        case 0:
          ActorState.updateReadiness();
          ActionQueue.registerDefault(1320);
          HudInfo.value = ActorState.index * 4;
          if (ActorState.extra == 0) {
            if (!ActorState.ready) {
              if (ActorState.flagC) {
                boolean flagD = ActorState.flagD;
              }
            }
          }

          MinigameManager.handleEvent(1, level);
          return;
        case 1:
          byte maxCount = ActorState.maxCount;
          ActionQueue.registerDefault(1320);
          HudInfo.value = ActorState.index;
          MinigameManager.handleEvent(1, level);
          return;
        case 2:
        default:
          return;
        case 3:
          MinigameManager.handleEvent(0, level);
        }
      }
    }

  }

  @Override
  public final void onTouch(int pointer, int x, int y) {
  }

  @Override
  public final void dispatchTouch(int region, int x, int y, int pointer) {
    Zone.enabled = true;

    // regions are stored as records of 7 ints: [0] kind, [5] region id
    for(int index = 0; index < TouchDispatcher.regions.length; index += 7) {
      // The loop does not stop at the first match, so every record with this region id and kind 2
      // is dispatched.
      if (TouchDispatcher.regions[index + 5] == region && TouchDispatcher.regions[index + 0] == 2) {
        if (TouchDispatcher.regions[index + 5] == 1) {
          Zone.setTouch(x, y);
        } else {
          Zone.markHit(region, x, y);
        }
      }
    }

  }

  @Override
  public final void draw() {
    switch(stage) {
    case 0:
      TextRenderer.setColor(0);
      TextRenderer.fillRect(0, 0, 960, 540);
      if (countdown > 0) {
        // Centres the title on x 480, half the 960-wide fill; a title 200 wide starts at x 380.
        TextRenderer.drawString(480 - (titleWidth >> 1), 237, levelTitle, 0);
        --countdown;
      }
      break;
    case 1:
      TextRenderer.setColor(clearColor);
      TextRenderer.fillRect(0, 0, 960, 540);
      currentLevel.render(progress);
      Transition.draw();
      break;
    case 2:
      TextRenderer.setColor(clearColor);
      TextRenderer.fillRect(0, 0, 960, 540);
      currentLevel.render(progress);
      if (BattleFlow.isActive()) {
        BattleFlow.draw();
      }
      break;
    case 3:
    default:
      break;
    case 4:
      TextRenderer.setColor(clearColor);
      TextRenderer.fillRect(0, 0, 960, 540);
      currentLevel.render(progress);
      PlayerController.drawHud(true);
      Transition.draw();
    }

    // The base and HUD drawing come after the stage drawing, so they are layered on top of it.
    super.draw();
    HudLabels.draw();
  }

  @Override
  public final void onMessage(int message) {
    super.onMessage(message);
  }

  @Override
  public final void onTouchRelease(int pointer, int x, int y) {
  }

  @Override
  public final void dispatchRelease(int region, int x, int y, int pointer) {
    Zone.enabled = false;

    for(int index = 0; index < TouchDispatcher.regions.length; index += 7) {
      if (TouchDispatcher.regions[index + 5] == region && TouchDispatcher.regions[index + 0] == 2) {
        // Region 1 records the last touch only in mode 1; in any other mode it falls through to
        // unmark like the other regions.
        if (TouchDispatcher.regions[index + 5] == 1 && ActorState.mode == 1) {
          Zone.setLastTouch(x, y);
        } else {
          Zone.unmark(region, x, y);
        }
      }
    }

  }

  @Override
  public final void onTouchMove(int pointer, int x, int y) {
  }

  @Override
  public final void dispatchMove(int region, int x, int y, int pointer) {
    Zone.enabled = false;

    for(int index = 0; index < TouchDispatcher.regions.length; index += 7) {
      if (TouchDispatcher.regions[index + 5] == region && TouchDispatcher.regions[index + 0] == 2) {
        if (TouchDispatcher.regions[index + 5] == 1) {
          Zone.clear();
        } else {
          Zone.update(x, y);
        }
      }
    }

  }
}
