/*
 * Draws one leaderboard row for a UserProfile: a background panel, an optional rank, the truncated
 * name, and right-aligned counts for level tier, score and likes. Row and panel sizes are static
 * and halved once if ServiceConfig.pendingSync is set at first use, so the list's scroll sizes and
 * the rows agree. Rows for other ids carry a portrait sprite tagged with code 1, which makes
 * update start a level against that profile and empty the screen stack.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.UserProfile;
import app.ui.draw.TextDraw;
import app.ui.screen.ScreenManager;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;

public final class ScoreRow extends Widget {
   private static int panelWidth = 640;
   private static int rowHeight = 96;
   private int score;
   private boolean isPersonal;
   private int levelId;
   /**
    * Set on the first size lookup; later changes to pendingSync no longer resize rows.
    */
   private static boolean sizesReady = false;
   public static int padding = 16;

   public ScoreRow(int slot, int y, UserProfile profile, int levelIndex) {
      super(0, y);
      initSizes();
      this.setWidth(panelWidth);
      this.setHeight(rowHeight);
      this.score = profile.friendInfo.numLikes;
      this.isPersonal = profile.friendInfo.iLiked;
      int tier = CurrencyTracker.getLevelForXp(profile.score);
      Panel bar = new Panel(1, 0, 0, panelWidth, rowHeight);
      // A second panel over the first marks a row passed without a rank or belonging to the
      // player.
      if (levelIndex < 0 || profile.userId == ServiceConfig.dataSet.user.userId) {
         bar.addChild(new Panel(1, 0, 0, panelWidth, rowHeight));
      }

      if (levelIndex >= 0) {
         TextButton rank = new TextButton(panelWidth / 41, 0, panelWidth / 6, rowHeight, 0, levelIndex + "", 3);
         rank.shadow = true;
         bar.addChild(rank);
      }

      String truncated = TextDraw.truncate(profile.userName, panelWidth * 4 / 5, 1);
      TextButton nameLabel = new TextButton(panelWidth / 5, rowHeight / 8, panelWidth * 4 / 5, 17, 0, truncated, 1);
      nameLabel.shadow = false;
      bar.addChild(nameLabel);
      TextDraw.addRightAlignedCount(bar, panelWidth * 8 / 40, padding + 17, 4711, tier);
      TextDraw.addRightAlignedCount(bar, panelWidth * 15 / 40, padding + 17, 4707, profile.score);
      // The likes count uses a different icon id when the player has liked this profile.
      if (!this.isPersonal) {
         TextDraw.addRightAlignedCount(bar, panelWidth * 13 / 20, padding + 17, 4714, profile.friendInfo.numLikes);
      } else {
         TextDraw.addRightAlignedCount(bar, panelWidth * 13 / 20, padding + 17, 4712, profile.friendInfo.numLikes);
      }

      // For the data set's own id no portrait is added; the profile's like count is stored back
      // into the data set instead.
      if (profile.userId != ServiceConfig.dataSet.userId) {
         int portraitX = panelWidth * 18 / 20;
         TowerSprite portrait = new TowerSprite(false, 4668, -1, 4668, -1, portraitX, rowHeight / 2);
         portrait.setColor(1, 1);
         bar.addChild(portrait);
      } else {
         ServiceConfig.dataSet.numLikes = profile.friendInfo.numLikes;
      }

      this.levelId = profile.userId;
      this.addChild(bar);
   }

   private static void initSizes() {
      // Example: with pendingSync set, 640 x 96 rows with padding 16 become 320 x 48 with padding
      // 8.
      if (!sizesReady) {
         sizesReady = true;
         if (ServiceConfig.pendingSync) {
            panelWidth /= 2;
            rowHeight /= 2;
            padding /= 2;
         }
      }
   }

   public static int getPanelWidth() {
      initSizes();
      return panelWidth;
   }

   public static int getRowHeight() {
      initSizes();
      return rowHeight;
   }

   @Override
   public final int update() {
      int code = super.update();
      switch (code) {
         case 1:
            // After the stack is emptied the case falls through, so code 1 is returned like any
            // other code.
            EventLog.startLevel(this.levelId);

            while (!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }
         default:
            return code;
      }
   }
}
