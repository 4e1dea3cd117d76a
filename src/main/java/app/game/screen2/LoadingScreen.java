/*
 * Fetches a level's game data from the server while the scene renderer keeps animating. For a
 * negative level, start falls back to the backup data and leaves at once. Otherwise it completes
 * one device entry and starts the request. update polls the task. On success the old data becomes
 * the backup, the new data becomes current, and scene 2 starts. After three failed tries it shows
 * a message and leaves after about three seconds. The status text is drawn along the bottom band
 * every frame.
 */
package app.game.screen2;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.SceneRenderer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.core.GameController;
import app.graphics.TextRenderer;
import app.profile.SyncManager;
import app.profile.Trophy;
import app.task.ObjectTask;
import app.timing.FrameLimiter;
import app.timing.SceneSwitcher;

public final class LoadingScreen
{
   private static int levelId;
   private static long deadline;
   private static ObjectTask loader;
   // 0 = loading, 1 = nothing to load, 2 = loading failed, waiting before leaving
   private static int loadState;
   private static int attempts;
   private static String statusText = "";

   public static void release()
   {
      SceneRenderer.release();
   }

   public static void start(int level)
   {
      attempts = 0;
      SceneRenderer.init();
      levelId = level;
      ServerConfig.stateCode = level;

      if (levelId < 0) {
         loadState = 1;
         // A negative level skips loading: the backup data becomes current and scene 2 starts with
         // argument 0.
         ServerConfig.gameData = ServerConfig.backupGameData;
         SceneSwitcher.setState(2, 0);
      } else {
         Trophy[] trophies = SyncManager.getDevices();

         // Device entry 18 is completed before loading if it is not already, so the list must hold
         // at least 19 entries.
         if (!SyncManager.lookupDevice(trophies[18].key).isComplete()) {
            SyncManager.completeDevice(trophies[18].key);
         }

         loadState = 0;
         loader = ServerConfig.sbvService.createTask(ServerConfig.gameData.userId, levelId, 30);
         loader.start3();
         statusText = StringTable.getString(3670032);
      }
   }

   public static void update()
   {
      GameController.updateFrame();
      SceneRenderer.update();
      SceneRenderer.render();
      MusicSequencer.resetTiming();

      switch (loadState) {
      case 0:
         if (loader.isFinished()) {
            if (loader.isSucceeded()) {
               // Keep the current game data as backup
               ServerConfig.backupGameData = ServerConfig.gameData;
               ServerConfig.gameData = (app.game.soap.ServerConfig)loader.value;
               MainScreen.copyWorldState();
               SceneSwitcher.setState(2, 256);
            } else {
               statusText = StringTable.getString(851969);

               // attempts reaches 3 on the third failure, so the request runs three times in all
               // before giving up.
               if (++attempts > 2) {
                  // The wait uses a strict greater-than test in case 2: if elapsed is 100, the
                  // screen leaves once it passes 103.
                  deadline = CurrencyLedger.getElapsedSeconds() + 3L;
                  statusText = StringTable.getString(851970);
                  loadState = 2;
               } else {
                  // Retry the request
                  loader.start3();
               }
            }
         }
         break;
      case 2:
         if (CurrencyLedger.getElapsedSeconds() > deadline) {
            SceneSwitcher.setState(2, 0);
         }
         break;
      }

      // A 960 by 72 box at y 468 fills the bottom band of the 540-pixel screen.
      TextRenderer.wrapText(0, 468, 960, 72, statusText, 1, 0, 99, true);
      FrameLimiter.runFrame();
   }
}
