/*
 * Shows a timer sprite with a countdown label, plus a second sprite whose frame play picks, and
 * sends music channel parameters based on the same countdown. init must run before the other
 * methods. update keeps pulling the primary sprite back to its resting frame, activate switches it
 * to the active frame, and isActive reports when that switch has settled. draw prints a fixed
 * string when elapsed time is zero, the remaining time while some remains, and nothing after that.
 */
package app.ui.panel;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.render.tiles.TileCache;
import app.stage.mission.MissionFlow;

public final class TimerPanel {

   private static boolean initialized = false;
   private static String timerText;
   private static short[] primaryIds;
   private static short[] secondaryIds;
   private static int primaryFrame;
   private static int activeFrame;
   private static SpritePlayer primarySprite;
   private static SpritePlayer secondarySprite;
   private static int baseX;
   private static int baseY;


   public static void init() {
      if (!initialized) {
         initialized = true;
         if (ServiceConfig.paused) {
            // Halved only once even across repeated init calls: 953, 261 become 476, 130.
            baseX /= 2;
            baseY /= 2;
         }
      }

      primarySprite = new SpritePlayer(primaryIds);
      primarySprite.setPosition(640, 576);
      primarySprite.setFrame(primaryFrame);
      primarySprite.setFromPacked(8013);
      timerText = StringTable.getString(3670032);
      secondarySprite = new SpritePlayer(secondaryIds);
      secondarySprite.setPosition(640, 384);
      secondarySprite.visible = false;
   }

   public static void update(int dt) {
      secondarySprite.advance(dt);
      primarySprite.advance(dt);
      // When the sprite is on a frame other than primaryFrame and its frames are still
      // transitioning, it is set back to primaryFrame.
      if (primarySprite.currentFrame != primaryFrame && primarySprite.frames.isTransitioning()) {
         primarySprite.setFrame(primaryFrame);
      }

   }

   public static boolean isActive() {
      return primarySprite.currentFrame == activeFrame && !primarySprite.frames.isTransitioning();
   }

   public static boolean contains(int screenX, int screenY) {
      return primarySprite.contains(screenX, screenY);
   }

   public static void release() {
      primarySprite = null;
   }

   public static void draw() {
      primarySprite.drawAtStart();
      int x = baseX - 78;
      int y = baseY - 22;
      long elapsed = MissionFlow.getElapsedTime();
      // Remaining time is the elapsed value minus play time, narrowed to int: 300 and 120 give
      // 180, which is then formatted.
      int timeLeft = (int)(elapsed - CurrencyTracker.playTimeSeconds());
      if (elapsed == 0L) {
         TileCache.drawSprite(x, y, 157, 44, timerText, 2, 0, 99, true);
      } else if (timeLeft > 0) {
         TileCache.drawSprite(x, y, 157, 44, CurrencyTracker.formatDuration(timeLeft), 2, 0, 99, true);
      }

      secondarySprite.drawAtStart();
   }

   public static void activate() {
      primarySprite.setFrame(activeFrame);
      primarySprite.update();
   }

   public static void play(boolean first) {
      int musicIndex;
      if (!first) {
         // Later plays draw a frame from the generator with bounds 1 and 4 for the five ids here;
         // the first play always uses frame 0.
         musicIndex = MersenneTwister.nextIntInRange(1, secondaryIds.length - 1);
      } else {
         musicIndex = 0;
      }

      secondarySprite.setFrame(musicIndex);
      secondarySprite.setOpacity(0);
      secondarySprite.visible = true;
      long elapsed = MissionFlow.getElapsedTime();
      int timeLeft = (int)(elapsed - CurrencyTracker.playTimeSeconds());
      // Channel 0 receives 1 for a repeated play and channel 2 receives 1 while time remains;
      // otherwise each receives 0.
      int repeated = !first ? 1 : 0;
      int hasTimeLeft = timeLeft > 0 ? 1 : 0;
      MusicPlayer.switchTrack(2, 0, true, true);
      MusicPlayer.setChannelParam(0, repeated);
      // The channel receives the frame index minus one, so the first play sends -1 and frame 3
      // sends 2.
      musicIndex--;
      MusicPlayer.setChannelParam(1, musicIndex);
      MusicPlayer.setChannelParam(2, hasTimeLeft);
      MusicPlayer.rewind();
   }

   static {
      primaryIds = new short[]{16131, 16132};
      secondaryIds = new short[]{16133, 16134, 16135, 16136, 16137};
      primaryFrame = 0;
      activeFrame = 1;
      baseX = 953;
      baseY = 261;
   }
}
