/*
 * Runs a static menu panel built from a two-frame sprite and a hidden five-frame panel sprite.
 * initialize builds both, playIntro shows the panel on a chosen frame and sets music channel
 * values, and activate moves the frame sprite to its second frame. update snaps the sprite back to
 * frame 0 once that animation is done. draw overlays either the title string or a countdown taken
 * from RoundTimer and CurrencyLedger.
 */
package app.scene.panels;

import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.round2.RoundTimer;
import app.media.Sprite;
import game.fog.FogGrid;

public final class MenuPanel {
   private static Sprite frameSprite;
   private static Sprite panelSprite;
   private static short[] frameIdsA = new short[]{16131, 16132};
   private static short[] frameIdsB = new short[]{
      16133, 16134, 16135, 16136, 16137
   };
   private static String titleText;
   private static int cursorStart = 0;
   private static int cursorEnd = 1;
   private static int panelWidth = 953;
   private static int panelHeight = 261;
   private static boolean initialized = false;

   public static void initialize() {
      if(!initialized) {
         initialized = true;
         if(ServerConfig.tutorialDone) {
            // Halved once thanks to the initialized guard, so 953 by 261 becomes 476 by 130.
            panelWidth /= 2;
            panelHeight /= 2;
         }
      }

      frameSprite = new Sprite(frameIdsA);
      frameSprite.setPosition(640, 576);
      frameSprite.setFrame(cursorStart);
      frameSprite.setTransform(8013);
      titleText = StringTable.getString(3670032);
      panelSprite = new Sprite(frameIdsB);
      panelSprite.setPosition(640, 384);
      panelSprite.visible = false;
   }

   public static void playIntro(boolean skip) {
      int index;
      if(!skip) {
         // Picks from nextRange(1, 4) for the five frames, keeping frame 0 for the skip path.
         index = MersenneRandom.nextRange(1, frameIdsB.length - 1);
      } else {
         index = 0;
      }

      panelSprite.setFrame(index);
      panelSprite.setAnimationSpeed(0);
      panelSprite.visible = true;
      // Seconds remaining; only its sign is used here, feeding channel 2.
      int timerText = (int)(RoundTimer.now() - CurrencyLedger.getElapsedSeconds());
      int timerValue = !skip?1:0;
      int special = timerText > 0?1:0;
      MusicSequencer.switchTrack(2, 0, true, true);
      MusicSequencer.setCurrentVolume(0, timerValue);
      // Channel 1 gets index - 1, so a skipped intro (index 0) passes -1.
      MusicSequencer.setCurrentVolume(1, index - 1);
      MusicSequencer.setCurrentVolume(2, special);
      MusicSequencer.stopMusic();
   }

   /**
    * True while the sprite sits on cursorEnd and its animation is still running, that is, between
    * activate and update's snap back.
    */
   public static boolean isFinished() {
      return frameSprite.currentIndex == cursorEnd
         && !frameSprite.animation.isDone();
   }

   public static boolean hitTest(int x, int y) {
      return frameSprite.containsPoint(x, y);
   }

   public static void release() {
      frameSprite = null;
   }

   public static void update(int vibrateTime) {
      panelSprite.advance(vibrateTime);
      frameSprite.advance(vibrateTime);
      if(frameSprite.currentIndex != cursorStart
         && frameSprite.animation.isDone()) {
         frameSprite.setFrame(cursorStart);
      }

   }

   public static void draw() {
      frameSprite.render();
      // The text box is anchored 78 and 22 pixels in from the panel size, so halving the size also
      // moves the box.
      int labelX = panelWidth - 78;
      int labelY = panelHeight - 22;
      long timerVal = RoundTimer.now();
      int timerText = (int)(timerVal - CurrencyLedger.getElapsedSeconds());
      // A zero timer shows titleText. Otherwise text appears only while time remains, and nothing
      // is drawn once the time runs out.
      if(timerVal == 0L) {
         FogGrid
            .drawText(labelX, labelY, 157, 44, titleText, 2, 0, 99, true);
      } else if(timerText > 0) {
         FogGrid
            .drawText(labelX, labelY, 157, 44,
               CurrencyLedger.formatDuration(timerText), 2, 0, 99, true);
      }

      panelSprite.render();
   }

   public static void activate() {
      frameSprite.setFrame(cursorEnd);
      // update returns the sprite to cursorStart once this animation completes.
      frameSprite.updateTime();
   }
}
