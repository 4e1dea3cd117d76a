/*
 * One list row showing a name, the level derived from experience, the experience and a stat value,
 * plus action buttons chosen by rowType. Type 0 has confirm and remove buttons, type 1 has accept
 * and decline buttons, and type 2 is highlighted with no buttons. update turns button codes into
 * requests. While a request is pending, the row ignores its buttons and reports 0; when the
 * request ends successfully, it reports 100 once so the owning screen reloads.
 */
package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;
import app.worker.IntResult;

public final class ListRow extends Widget {

   private static int cardWidth = 640;
   private static int cardHeight = 96;
   public static int rowGap = 16;
   private static boolean scaleApplied = false;
   /**
    * Non-null from a press of button 1 or 2 until that request's result is ready.
    */
   protected IntResult pendingTask;
   /**
    * Id sent with every request and stored in the confirmation dialog. The player's own row is
    * given -1.
    */
   protected int taskId;
   protected boolean showTick;


   /**
    * Sizes are read from the shared static card dimensions, so applyScale runs before any of them
    * is used.
    */
   public ListRow(int x, int y, String name, int experience, int statValue, boolean showTick, int taskId, int rowType) {
      super(0, y);
      applyScale();
      this.setWidth(cardWidth);
      this.setHeight(cardHeight);
      int level = CurrencyTracker.levelForExperience(experience);
      this.taskId = taskId;
      this.showTick = showTick;
      Panel rowPanel = new Panel(1, 0, 0, cardWidth, cardHeight);
      // Type 2 marks the player's own row with an extra full-size panel.
      if(rowType == 2) {
         Panel highlight = new Panel(1, 0, 0, cardWidth, cardHeight);
         rowPanel.addChild(highlight);
      }

      // The name is truncated to the same two-thirds of the card width that its label occupies.
      String shortName = HudText.truncate(name, cardWidth * 2 / 3, 1);
      TextButton nameLabel = new TextButton(10, 10, cardWidth * 2 / 3, 35, 0, shortName, 1);
      nameLabel.centered = false;
      rowPanel.addChild(nameLabel);
      HudText.drawNumberCentered(rowPanel, 10, ListRow.rowGap + 35, 4711, level);
      HudText.drawNumberCentered(rowPanel, cardWidth * 2 / 10, ListRow.rowGap + 35, 4707, experience);
      // showTick chooses which sprite id is drawn beside statValue.
      if(!this.showTick) {
         HudText.drawNumberCentered(rowPanel, cardWidth * 5 / 10, ListRow.rowGap + 35, 4714, statValue);
      } else {
         HudText.drawNumberCentered(rowPanel, cardWidth * 5 / 10, ListRow.rowGap + 35, 4712, statValue);
      }

      switch(rowType) {
      case 0:
         // The buttons sit at the right edge. Unscaled, the first is centred at 640 - 48 = 592 and
         // the second at 640 - 96 = 544.
         StateButton confirmButton = new StateButton(false, 4716, -1, 4716, -1, cardWidth - cardHeight / 2, cardHeight / 2);
         confirmButton.setPressedColor(1, 4);
         rowPanel.addChild(confirmButton);
         StateButton removeButton = new StateButton(false, 4668, -1, 4668, -1, cardWidth - cardHeight, cardHeight / 2);
         removeButton.setPressedColor(1, 3);
         rowPanel.addChild(removeButton);
         break;
      case 1:
         StateButton acceptButton = new StateButton(false, 4678, -1, 4678, -1, cardWidth - cardHeight / 2, cardHeight / 2);
         acceptButton.setPressedColor(1, 1);
         rowPanel.addChild(acceptButton);
         StateButton declineButton = new StateButton(false, 4677, -1, 4677, -1, cardWidth - cardHeight, cardHeight / 2);
         declineButton.setPressedColor(1, 2);
         rowPanel.addChild(declineButton);
         break;
      default:
         break;
      }

      this.addChild(rowPanel);
   }

   public static int getCardWidth() {
      applyScale();
      return cardWidth;
   }

   public static int getCardHeight() {
      applyScale();
      return cardHeight;
   }

   /**
    * Halves the shared sizes at most once. getCardWidth and getCardHeight call it, so
    * FriendListScreen lays out rows with the scaled pitch.
    */
   private static void applyScale() {
      if(!scaleApplied) {
         scaleApplied = true;
         if(ServiceConfig.paused) {
            cardWidth /= 2;
            cardHeight /= 2;
            rowGap /= 2;
         }
      }

   }

   @Override
   public final int update() {
      int result;
      if(this.pendingTask != null) {
         if(this.pendingTask.isReady()) {
            // Success requires both the isRunning flag and a non-negative value. Any other outcome
            // reports 0, and the row reads its buttons again.
            if(this.pendingTask.isRunning() && this.pendingTask.value >= 0) {
               result = 100;
            } else {
               result = 0;
            }

            this.pendingTask = null;
         } else {
            result = 0;
         }
      } else {
         result = super.update();
         switch(result) {
         // Accept (1) and decline (2) send the same request, with true or false. Accept also
         // switches the music track.
         case 1:
            this.pendingTask = ServiceConfig.sbvService.loadTask(ServiceConfig.serviceTable.session, this.taskId, true);
            this.pendingTask.start5();
            MusicPlayer.switchTrack(5, 0, true, true);
            MusicPlayer.rewind();
            return 0;
         case 2:
            this.pendingTask = ServiceConfig.sbvService.loadTask(ServiceConfig.serviceTable.session, this.taskId, false);
            this.pendingTask.start5();
            return 0;
         // Remove cancels the row's id through NetworkUtils and pops every scene off SceneManager
         // before reporting 3.
         case 3:
            NetworkUtils.cancel(this.taskId);

            while(!SceneManager.isEmpty()) {
               SceneManager.pop();
            }

            return result;
         case 4:
            // Confirm opens a dialog on the current top scene, using the accept and decline
            // sprites and carrying the row's taskId. FriendListScreen reads that id back on step
            // 101.
            Dialog dialog = new Dialog("", StringTable.getString(1245196), 4678, 101, 4677, 3);
            dialog.setMode(this.taskId);
            SceneManager.peek().push(dialog);
            return 0;
         case 5:
            return 0;
         default:
            break;
         }
      }

      return result;
   }
}
