/*
 * Hosts a minigame level. loadTheme decodes the theme and variant, picks the music track and
 * starts MinigameManager. update then plays the fade-in, runs the game, and on game end tears down
 * audio, effects and the fog grid before switching scene by the game's result. Touches go to the
 * minigame, except a HUD cell tap after a finished variant-0 game. Move and release events are
 * passed straight through. release stops the game, does a similar teardown, unloads four
 * GameBridge ids and saves.
 */
package app.game.screen2;

import app.cooking.view.BuffetManager;
import app.core.state.ActionQueue;
import app.core.state.AudioRouting;
import app.core.state.CurrencyLedger;
import app.core.state.GameBridge;
import app.core.state.HudLabels;
import app.core.state.SaveStorage;
import app.core.state.ScreenTransition;
import app.core.state.ServerConfig;
import app.core.state.SoundPlayer;
import app.game.core.GameController;
import app.graphics.Effects;
import app.meter.Meter;
import app.minigame2.MinigameManager;
import app.screen.ScreenManager;
import app.timing.FrameLimiter;
import app.timing.SceneSwitcher;
import game.fog.FogGrid;

public final class LevelThemeScreen
{
   private static String currentTrack;
   private static boolean inputBlocked;
   private static int cellWidth;
   private static int cellHeight;
   private static int themeId;
   private static int variant;
   private static int musicHandle = -1;
   /**
    * 0 = fading in, 1 = playing, 2 = finished and idle.
    */
   private static int state = 0;
   /**
    * Indexed by themeId, so theme ids must lie from 0 to 18. An empty entry means the theme starts
    * no music.
    */
   private static String[] trackPaths = new String[] {
      "",
      "res/raw/telletilti.mp3", // index 1
      "res/raw/instrumentalfun.mp3",
      "res/raw/stranden.mp3",
      "res/raw/telletilti.mp3", // index 4
      "res/raw/festogfarver.mp3",
      "res/raw/sologsommer.mp3",
      "res/raw/stranden.mp3",
      "res/raw/sologsommer.mp3", // index 8
      "res/raw/instrumentalfun.mp3",
      "res/raw/sologsommer.mp3",
      "res/raw/zoomusic.mp3",
      "", // index 12
      "res/raw/junglefever.mp3", // index 13
      "res/raw/tabelsang.mp3",
      "res/raw/horseranchmusic.mp3",
      "", // index 16
      "",
      ""
   };

   public static void release()
   {
      MinigameManager.stopGame();
      Effects.clear();
      FogGrid.reset();
      FogGrid.markVisible(467);

      if (musicHandle != -1 && SoundPlayer.isPlaying(musicHandle)) {
         SoundPlayer.stop(musicHandle);
      }

      SoundPlayer.releaseAll();
      GameBridge.unload(1249);
      GameBridge.unload(1255);
      GameBridge.unload(1256);
      GameBridge.unload(1271);
      SaveStorage.save();
   }

   // The low byte selects the theme, the second byte the variant
   public static void loadTheme(int i)
   {
      cellWidth = 68;
      cellHeight = 121;
      // Sets up the fade-in; music is loaded only once that fade completes in update.
      setState(0);
      musicHandle = -1;
      // For example, i = 0x020D gives theme 13 and variant 2; bits above the low 16 are dropped.
      themeId = i & 0xff;
      variant = (0xffff & i) >> 8;
      // Only variant 0 enables the HUD tap shortcut in onTouchAt.
      inputBlocked = variant == 0;
      currentTrack = trackPaths[themeId];
      MinigameManager.startGame(themeId, variant);
      AudioRouting.setMode(1);
   }

   public static void onTouchAt(int pointer, int x, int y, int flag)
   {
      // Pixels become cells by the fixed 68 by 121 size plus the fog origin. For example, x = 200
      // with originX 160 gives 200 / 68 + 160 = 162.
      int cellX = x / cellWidth + FogGrid.originX;
      int cellY = y / cellHeight + FogGrid.originY;

      if (inputBlocked && HudLabels.isTouched(cellX, cellY) && MinigameManager.isFinished()) {
         // With entries queued in the ledger, the tap registers action 1332 instead of flagging
         // the score.
         if (CurrencyLedger.getQueueSize() > 0) {
            ActionQueue.registerDefault(1332);
         } else {
            MinigameManager.markScorePending();
         }
      } else {
         MinigameManager.forwardTouch(pointer, x, y, flag); // Forward to minigame
      }
   }

   public static void update()
   {
      GameController.updateFrame();

      // While input is blocked the game is drawn but not ticked, and the state switch is skipped.
      if (GameController.isInputBlocked()) {
         CurrencyLedger.clearScreen(0x0000);
         MinigameManager.drawGame();
         ScreenManager.draw();
         ScreenTransition.renderPhase();
         Meter.maybeShowHud();
         FrameLimiter.runFrame();
         return;
      }

      MinigameManager.tick();
      ScreenManager.tick();

      switch (state) {
      case 0:
         MinigameManager.drawGame();

         // When the fade-in ends, music starts if the theme has a track, and the screen moves to
         // playing.
         if (ScreenTransition.updateTransition()) {
            if (currentTrack != "") {
               musicHandle = SoundPlayer.loadSound(currentTrack);
               SoundPlayer.setVolume3(musicHandle, ServerConfig.thumbWidth * 255);
               SoundPlayer.play(musicHandle);
            }

            setState(1);
         }

         ScreenTransition.renderPhase();
         Meter.maybeShowHud();
         break;
      case 1:
         // Teardown runs in order: audio first, then queued actions, effects and fog grid, then
         // the next scene is chosen.
         if (!MinigameManager.isGameRunning()) {
            if (musicHandle != -1 && SoundPlayer.isPlaying(musicHandle)) {
               SoundPlayer.stop(musicHandle);
            }

            SoundPlayer.releaseAll();
            musicHandle = -1;
            ActionQueue.scheduleClearAll();
            Effects.clear();
            FogGrid.reset();
            // Id 467 is marked right after the reset, so it is loaded again and its last-use time
            // restarts.
            FogGrid.markVisible(467);
            int result = MinigameManager.getResult();

            // A negative result goes to scene 1 with argument 2; any other result is passed to
            // scene 2.
            if (result < 0) {
               SceneSwitcher.setState(1, 2);
            } else {
               SceneSwitcher.setState(2, result);
            }

            setState(2);
         } else {
            MinigameManager.drawGame();
            ScreenManager.draw();
            // The transition keeps advancing during play, and its return value is not used here.
            ScreenTransition.updateTransition();
            ScreenTransition.renderPhase();
            Meter.maybeShowHud();
         }
         break;
      default:
         break;
      }

      FrameLimiter.runFrame();
   }

   /**
    * With no music of its own, the volume goes to the index BuffetManager reports as active, if
    * that index is zero or more.
    */
   public static void setVolume(int volume)
   {
      if (musicHandle != -1) {
         SoundPlayer.setVolume3(musicHandle, volume);
      } else {
         int index = BuffetManager.getActiveIndex();

         if (index >= 0) {
            SoundPlayer.setVolume3(index, volume);
         }
      }
   }

   public static void onDragMove(int pointer, int x, int y, int flag)
   {
      MinigameManager.forwardRelease(pointer, x, y, flag);
   }

   private static void setState(int newState)
   {
      state = newState;

      switch (state) {
      case 0:
         ScreenTransition.setup(20, 3, false);
         break;
      case 3:
         ScreenTransition.setup(20, 3, true);
         AudioRouting.setMode(0);
         ActionQueue.scheduleClearAll();
         break;
      }
   }

   public static void onRelease(int pointer, int x, int y, int flag)
   {
      MinigameManager.forwardMove(pointer, x, y, flag);
   }
}
