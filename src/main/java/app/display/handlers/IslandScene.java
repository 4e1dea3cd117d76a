/*
 * Runs the island menu as a four-state machine held in static fields. start with mode 1 or 2 sets
 * state 0 and launches a service request for unlocked minigames. Mode 0 targets screen 2 with
 * value 16 and leaves state as it was. Each update ticks the game view, redraws board, turrets,
 * particles and HUD, then advances state. State 0 waits on the request, 1 fades in and then starts
 * the music, and 2 takes pointer input until the state machine reports a battle. State 3 fades out
 * and passes the selected tile to the state controller. unload stops the music and releases the
 * state machine and cursor.
 */
package app.display.handlers;

import app.currency.tracking.ServiceConfig;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.SoundManager;
import app.currency.tracking.TransitionScreen;
import app.currency.tracking.SoundMode;
import app.currency.tracking.ActionQueue;
import app.tasks.QueuedObjectArrayTask;
import app.ellatec.soap.FlagRecord;
import app.display.GameState;
import app.game.state.GameStateMachine;
import app.input2.CursorController;
import app.input2.ControlUpdater;
import app.render.ScreenRenderer;
import app.frame.FrameTimer;
import app.frame.StateController;
import app.frame.FrameLimiter;
import app.render.cache.SpriteCache;
import app.gauge.ChargeGauge;
import app.game.view.Hud;
import app.game.view.TileBoard;
import app.game.view.Turrets;
import app.game.view.ParticleSystem;
import app.ui.screen.ScreenManager;

public final class IslandScene {
  private static int mode;
  private static int musicHandle;
  /**
   * start does not reset state for mode 0, so it keeps its previous value, which is 1 on first
   * use.
   */
  private static int state = 1;
  private static QueuedObjectArrayTask unlockTask = null;
  private static long lastFrameTime;

  public static void start(int startMode) {
    switch (startMode) {
      case 0:
        StateController.setTarget(2, 16);
        break;
      case 1:
      case 2:
        state = 0;
        unlockTask = ServiceConfig.sbvService.getMinigamesUnlocked(ServiceConfig.dataSet.sessionId);
        unlockTask.start();
        mode = startMode;
        break;
      default:
        break;
    }
    lastFrameTime = FrameTimer.getActiveTime();
    GameStateMachine.init();
    CursorController.initialize();
    musicHandle = SoundManager.loadSound("res/raw/festogfarver.mp3");
    SoundManager.setVolume(musicHandle, ServiceConfig.defaultLimit * 255);
    CurrencyTracker.logEvent("Player started island menu");
  }

  public static void unload() {
    SoundManager.stopSound(musicHandle);
    SoundManager.reset();
    GameStateMachine.shutdown();
    CursorController.release();
  }

  public static void onPointerDown(int x, int y, int id) {
    // Pointer events reach the cursor only in state 2 and only for ids of 0 or below, so touches
    // during the fades are dropped.
    if (id <= 0 && state == 2) {
      CursorController.onPointerDown(x, y, id);
    }
  }

  public static void onPointerUp(int x, int y, int id) {
    if (id <= 0) {
      if (state == 2) {
        CursorController.onPointerUp(x, y, id);
      }
    }
  }

  public static void onPointerDrag(int x, int y, int id) {
    if (id <= 0) {
      if (state == 2) {
        CursorController.onPointerMove(x, y, id);
      }
    }
  }

  public static void update() {
    GameState.tick();
    // delta is the active time elapsed since the previous update and feeds Hud.update.
    int delta = (int) (FrameTimer.getActiveTime() - lastFrameTime);
    lastFrameTime = FrameTimer.getActiveTime();
    boolean transitionDone = false;
    // transitionDone is read only in the fade states 1 and 3; in states 0 and 2 it stays false.
    if (state == 1) {
      transitionDone = TransitionScreen.isTransitionDone();
    }
    if (state == 3) {
      transitionDone = TransitionScreen.isTransitionDone();
    }
    // Logic is skipped only while the game is paused and the request is still pending (state 0).
    // In every other state it runs even while paused.
    if (!GameState.isPaused() || state != 0) {
      ControlUpdater.update();
      CursorController.syncPosition();
      Turrets.draw();
      int centerX = app.game.view.GameState.cursor.x / 2;
      int centerY = app.game.view.GameState.cursor.y;
      ParticleSystem.update(centerX, centerY);
      TileBoard.draw();
      Hud.update(delta);
      GameStateMachine.update();
      // Once the state 3 fade-out has finished, screen updates and drawing stop for the frames
      // that hand control on.
      if (state != 3 || !transitionDone) {
        ScreenManager.updateFrame();
      }
    }
    if (state != 3 || !transitionDone) {
      int clearColor = 7392248;
      CurrencyTracker.setupViewport(clearColor);
      Turrets.fire(0, app.game.view.GameState.cursor);
      ParticleSystem.draw();
      Turrets.fire(1, app.game.view.GameState.cursor);
      TileBoard.drawPrices(app.game.view.GameState.cursor);
      Hud.draw();
      ScreenManager.draw();
    }
    switch (state) {
      case 0:
        // A request that finished without being ready is started again, so state 0 keeps retrying
        // until it succeeds.
        if (unlockTask.isFinished()) {
          if (unlockTask.isReady()) {
            // The request result is stored as the FlagRecord array of unlocked minigames before
            // the 20-tick fade-in begins.
            ServiceConfig.dataSet.minigameUnlocked = (FlagRecord[]) unlockTask.value;
            state = 1;
            int fadeTicks = 20;
            TransitionScreen.startTransition(fadeTicks, 3, false);
            SoundMode.setLayoutMode(1);
          } else {
            unlockTask.start();
          }
        }
        break;
      case 1:
        if (transitionDone) {
          state = 2;
          SoundManager.playSound(musicHandle);
        } else {
          TransitionScreen.updateTransition();
        }
        break;
      case 2:
        ScreenRenderer.resetTarget(-1);
        if (GameStateMachine.isInBattle()) {
          state = 3;
          TransitionScreen.startTransition(20, 3, true);
          SoundMode.setLayoutMode(0);
        }
        break;
      case 3:
        if (transitionDone) {
          ActionQueue.stopCurrent();
          // The selected tile becomes the target value, so the next screen knows which entry was
          // chosen.
          StateController.setTarget(2, GameStateMachine.getSelectedTile());
        } else {
          TransitionScreen.updateTransition();
        }
        break;
      default:
        break;
    }
    // Stamping sprites 1818 to 1820 every frame keeps SpriteCache's periodic sweep from releasing
    // them while the menu is open.
    SpriteCache.touch(1818);
    SpriteCache.touch(1819);
    SpriteCache.touch(1820);
    ChargeGauge.showLevelFeedback();
    FrameLimiter.tick();
  }
}
