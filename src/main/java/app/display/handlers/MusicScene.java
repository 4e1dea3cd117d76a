/*
 * Hosts one minigame and its background song through static state. setLevel unpacks the level id,
 * starts the game and begins a fade-in in state 0. Each updateState ticks the game unless paused.
 * In state 0 it waits for the fade, then loads and plays the song when one is listed and moves to
 * state 1. In state 1, once the game ends, it tears down sound, queues and textures and targets
 * either the chosen minigame slot or screen 1, then moves to state 2. dispose performs a similar
 * teardown and saves. Pointer callbacks go straight to MinigameManager.
 */
package app.display.handlers;

import app.currency.tracking.ServiceConfig;
import app.currency.tracking.QueueBridge;
import app.currency.tracking.HudCounters;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.SoundManager;
import app.currency.tracking.SaveData;
import app.currency.tracking.TransitionScreen;
import app.currency.tracking.SoundMode;
import app.currency.tracking.ActionQueue;
import app.minigame.MinigameManager;
import app.game.battle.EventLog;
import app.display.GameState;
import app.frame.FrameLimiter;
import app.frame.StateController;
import app.gauge.ChargeGauge;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.ui.screen.ScreenManager;

public final class MusicScene {
  private static String currentSong;

  private static int currentSoundId = -1;
  private static boolean interactive;
  private static int state = 0;
  private static int cellWidth;
  private static int cellHeight;
  private static int songIndex;
  private static int variant;
  /**
   * Indexed by the low byte of the level id, and empty entries mean no song. For example, level
   * 0x010D gives songIndex 13 (junglefever.mp3) and variant 1.
   */
  private static String[] songPaths = {
          "",
          "res/raw/telletilti.mp3",
          "res/raw/instrumentalfun.mp3",
          "res/raw/stranden.mp3",
          "res/raw/telletilti.mp3",
          "res/raw/festogfarver.mp3",
          "res/raw/sologsommer.mp3",
          "res/raw/stranden.mp3",
          "res/raw/sologsommer.mp3",
          "res/raw/instrumentalfun.mp3",
          "res/raw/sologsommer.mp3",
          "res/raw/zoomusic.mp3",
          "",
          "res/raw/junglefever.mp3",
          "res/raw/tabelsang.mp3",
          "res/raw/horseranchmusic.mp3",
          "",
          "",
          ""
  };

  public static void setVolume(int volume) {
    if (currentSoundId != -1) {
      SoundManager.setVolume(currentSoundId, volume);
    } else {
      // With no song loaded, the volume goes to the hotel's jukebox track, if one is loaded.
      int lastId = EventLog.getCurrentTrack();
      if (lastId >= 0) {
        SoundManager.setVolume(lastId, volume);
      }
    }
  }

  public static void onRelease(int keys, int x, int y, int pointerId) {
    MinigameManager.dispatchPointerUp(keys, x, y, pointerId);
  }

  public static void setLevel(int levelId) {
    cellWidth = 136;
    cellHeight = 204;
    setState(0);
    // -1 marks that no song is loaded; setVolume, updateState and dispose all test for it before
    // touching the sound.
    currentSoundId = -1;
    songIndex = levelId & 0xFF;
    // Bits 8 to 15 give the variant; only variant 0 enables the exit tap in onTouch.
    variant = (levelId & 0xFFFF) >> 8;
    interactive = variant == 0;
    currentSong = songPaths[songIndex];
    MinigameManager.startGame(songIndex, variant);
    SoundMode.setLayoutMode(1);
  }

  public static void onTouch(int keys, int x, int y, int pointerId) {
    // Screen coordinates are divided into cells of 136 by 204 and shifted by the SpriteCache
    // offsets. After a reset, x = 300 gives 300 / 136 = 2, plus 80 = 82.
    int gridX = (x / cellWidth) + SpriteCache.offsetX;
    int gridY = (y / cellHeight) + SpriteCache.offsetY;
    // An exit tap counts only in the interactive variant, inside the HudCounters area and when the
    // game allows exit. If actions are still queued, action 1332 is scheduled instead of
    // finishing.
    if (interactive && HudCounters.isPointInside(gridX, gridY) && MinigameManager.canExit()) {
      int pendingActions = CurrencyTracker.getQueueSize();
      if (pendingActions > 0) {
        ActionQueue.scheduleWithDefault(1332);
      } else {
        MinigameManager.requestFinish();
      }
    } else {
      MinigameManager.dispatchPointer(keys, x, y, pointerId);
    }
  }

  private static void setState(int nextState) {
    state = nextState;
    // Only states 0 and 3 start a fade; 3 also switches the sound layout and clears the action
    // queue. Other states are set without side effects.
    switch (nextState) {
      case 3:
        TransitionScreen.startTransition(20, 3, true);
        SoundMode.setLayoutMode(0);
        ActionQueue.clearAll();
        break;
      case 0:
        TransitionScreen.startTransition(20, 3, false);
        break;
    }
  }

  public static void updateState() {
    GameState.tick();
    // While paused the game is drawn but neither ticked nor advanced through its states.
    if (GameState.isPaused()) {
      CurrencyTracker.setupViewport(0);
      MinigameManager.paint();
      ScreenManager.draw();
      TransitionScreen.updateTransition();
      ChargeGauge.showLevelFeedback();
      FrameLimiter.tick();
    } else {
      MinigameManager.tick();
      ScreenManager.updateFrame();
      switch (state) {
        case 0:
          MinigameManager.paint();
          boolean fadeDone = TransitionScreen.isTransitionDone();
          if (fadeDone) {
            // Table entries that are the empty literal skip loading, so currentSoundId stays -1
            // for those levels.
            if (currentSong != "") {
              currentSoundId = SoundManager.loadSound(currentSong);
              SoundManager.setVolume(currentSoundId, ServiceConfig.defaultLimit * 255);
              SoundManager.playSound(currentSoundId);
            }
            setState(1);
          }
          TransitionScreen.updateTransition();
          ChargeGauge.showLevelFeedback();
          break;
        case 1:
          if (!MinigameManager.isGameActive()) {
            if (currentSoundId != -1 && SoundManager.isPlaying(currentSoundId)) {
              SoundManager.stopSound(currentSoundId);
            }
            SoundManager.reset();
            currentSoundId = -1;
            ActionQueue.clearAll();
            TextureManager.releaseAllTextures();
            SpriteCache.reset();
            // Sprite 467 is loaded again right after the cache reset, so it is ready for the next
            // screen.
            SpriteCache.load(467);
            int minigameId = MinigameManager.getSelectedSlot();
            // A negative slot means no minigame was picked, so control returns to screen 1 with
            // value 2.
            if (minigameId >= 0) {
              StateController.setTarget(2, minigameId);
            } else {
              StateController.setTarget(1, 2);
            }
            // State 2 has no case, so later frames only tick the game, update the screen and limit
            // the frame rate until the controller switches screens.
            setState(2);
          } else {
            MinigameManager.paint();
            ScreenManager.draw();
            TransitionScreen.isTransitionDone();
            TransitionScreen.updateTransition();
            ChargeGauge.showLevelFeedback();
          }
          break;
      }
      FrameLimiter.tick();
    }
  }
  public static void dispose() {
    MinigameManager.endGame();
    TextureManager.releaseAllTextures();
    SpriteCache.reset();
    SpriteCache.load(467);
    if (currentSoundId != -1 && SoundManager.isPlaying(currentSoundId)) {
      SoundManager.stopSound(currentSoundId);
    }
    SoundManager.reset();
    QueueBridge.unload(1249);
    QueueBridge.unload(1255);
    QueueBridge.unload(1256);
    QueueBridge.unload(1271);
    // Saving comes last, after the game, textures, sound and queue entries are released.
    SaveData.save();
  }

  public static void onDrag(int keys, int x, int y, int pointerId) {
    MinigameManager.dispatchPointerMove(keys, x, y, pointerId);
  }
}
