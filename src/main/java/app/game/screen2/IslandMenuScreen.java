/*
 * Runs the island menu scene as a four-step state machine: waiting for a server request, fading
 * in, taking input and fading out. setState either hands off to scene 2 for mode 0 or starts the
 * request. In every case it then starts the cursor, the menu state machine and the music. Each
 * update advances scrolling, cursor, background, sprites and HUD, draws the scene, then steps
 * through the states. A successful request stores its result in the shared game data, and a failed
 * one is restarted with no retry limit. exit stops the music and releases the state machine and
 * cursor.
 */
package app.game.screen2;

import app.control.input.CursorControl;
import app.control.input.KeyScroller;
import app.control.scene.GameStateMachine;
import app.core.state.ActionQueue;
import app.core.state.AudioRouting;
import app.core.state.CurrencyLedger;
import app.core.state.ScreenTransition;
import app.core.state.ServerConfig;
import app.core.state.SoundPlayer;
import app.game.core.GameController;
import app.game.soap.ResultFlag;
import app.graphics.TextRenderer;
import app.meter.Meter;
import app.screen.ScreenManager;
import app.task.ObjectArrayTask;
import app.timing.FrameLimiter;
import app.timing.FrameTimer;
import app.timing.SceneSwitcher;
import game.fog.FogGrid;
import game.scene.effects.DriftingSpritePool;
import game.scene.effects.HudRenderer;
import game.scene.effects.NodeMarkers;
import game.scene.effects.ParallaxBackground;
import game.scene.effects.SessionState;

public final class IslandMenuScreen
{
   private static long lastTime;
   private static int mode;
   private static int musicTrack;
   // 0 = loading, 1 = fading in, 2 = interactive, 3 = fading out
   private static int state = 1;
   private static ObjectArrayTask transition = null;

   public static void exit()
   {
      SoundPlayer.stop(musicTrack);
      SoundPlayer.releaseAll();
      GameStateMachine.stop();
      CursorControl.release();
   }

   public static void setState(int newMode)
   {
      switch (newMode) {
      case 0:
         SceneSwitcher.setState(2, 16);
         break;
      case 1:
      case 2:
         state = 0;
         transition = ServerConfig.sbvService.createArrayTask(ServerConfig.gameData.userId);
         transition.start3();
         mode = newMode;
         break;
      }

      lastTime = FrameTimer.getElapsed();
      GameStateMachine.start();
      CursorControl.start();
      musicTrack = SoundPlayer.loadSound("res/raw/festogfarver.mp3");
      // The level passed is ServerConfig.thumbWidth times 255, so a value of 1 gives 255.
      SoundPlayer.setVolume3(musicTrack, ServerConfig.thumbWidth * 255);
      CurrencyLedger.logEvent("Player started island menu");
   }

   /**
    * Input is taken only when ignore is zero or negative and the screen is interactive; onDrag and
    * onRelease use the same guard.
    */
   public static void onTap(int x, int y, int ignore)
   {
      if (ignore <= 0 && state == 2) {
         CursorControl.setCursor(x, y, ignore);
      }
   }

   public static void update()
   {
      GameController.updateFrame();
      // Ticks since the previous update. They are read before lastTime moves on, so HudRenderer
      // gets only this frame's step.
      int elapsedTicks = (int)(FrameTimer.getElapsed() - lastTime);
      lastTime = FrameTimer.getElapsed();
      boolean transitionDone;

      // transitionDone is computed only in the two fading states. Elsewhere it stays false, so the
      // tick and draw guards below let everything through.
      if (state != 1 && state != 3) {
         transitionDone = false;
      } else {
         transitionDone = ScreenTransition.updateTransition();
      }

      // Scene logic is skipped only while input is blocked and the request is still loading.
      if (!GameController.isInputBlocked() || state != 0) {
         KeyScroller.update();
         CursorControl.syncCenter();
         ParallaxBackground.onTick();
         DriftingSpritePool.update(SessionState.cursorPosition.x / 2, SessionState.cursorPosition.y);
         NodeMarkers.update();
         HudRenderer.updateLayout(elapsedTicks);
         GameStateMachine.update();

         // Once the fade-out has finished, this frame skips ticking and drawing, because case 3
         // below switches to the next scene.
         if (state != 3 || !transitionDone) {
            ScreenManager.tick();
         }
      }

      if (state != 3 || !transitionDone) {
         CurrencyLedger.clearScreen(7392248);
         ParallaxBackground.drawLayer(0, SessionState.cursorPosition);
         DriftingSpritePool.drawAll();
         ParallaxBackground.drawLayer(1, SessionState.cursorPosition);
         NodeMarkers.drawCosts(SessionState.cursorPosition);
         HudRenderer.draw();
         ScreenManager.draw();
      }

      switch (state) {
      case 0:
         if (transition.isFinished()) {
            if (transition.isSucceeded()) {
               // The cast expects the task value to be a ResultFlag array; any other type throws
               // ClassCastException.
               ServerConfig.gameData.minigameUnlocked = (ResultFlag[])transition.value;
               ScreenTransition.setup(20, 3, false);
               AudioRouting.setMode(1);
               state = 1;
            } else {
               // Retry the request
               transition.start3();
            }
         }
         break;
      case 1:
         if (transitionDone) {
            state = 2;
            SoundPlayer.play(musicTrack);
         } else {
            ScreenTransition.renderPhase();
         }
         break;
      case 2:
         TextRenderer.resetViewport(-1);

         // When the menu state machine reports this, the reversed transition starts and audio mode
         // 0 is set. The selection is read in case 3 after the fade completes.
         if (GameStateMachine.isInState3()) {
            ScreenTransition.setup(20, 3, true);
            state = 3;
            AudioRouting.setMode(0);
         }
         break;
      case 3:
         if (transitionDone) {
            ActionQueue.releasePending();
            // The menu selection becomes the argument passed to scene 2.
            SceneSwitcher.setState(2, GameStateMachine.getSelected());
         } else {
            ScreenTransition.renderPhase();
         }
         break;
      }

      // Restamping these three ids every frame keeps FogGrid's sweep from treating them as stale.
      FogGrid.touch(1818);
      FogGrid.touch(1819);
      FogGrid.touch(1820);
      Meter.maybeShowHud();
      FrameLimiter.runFrame();
   }

   public static void onDrag(int x, int y, int ignore)
   {
      if (ignore <= 0 && state == 2) {
         CursorControl.dragView(x, y, ignore);
      }
   }

   public static void onRelease(int x, int y, int ignore)
   {
      if (ignore <= 0 && state == 2) {
         CursorControl.hitTestAt(x, y, ignore);
      }
   }
}
