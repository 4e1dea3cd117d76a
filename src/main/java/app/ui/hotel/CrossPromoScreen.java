/*
 * Requests the cross-promotion list when opened and shows a status text while waiting. On a
 * successful reply it replaces that text with a scrolling list of CrossPromoItem cards. The
 * request id in pendingTaskId links the constructor, polling and closing. pollResult checks it
 * each frame until CurrencyTracker hands back the finished task. Closing while the id is still
 * positive reports it through handleResponse before the screen leaves.
 */
package app.ui.hotel;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.webservice.PlayerRecord;
import app.worker.ObjectArrayResult;
import app.worker.Task;

public final class CrossPromoScreen extends Screen2 {

   ScrollBar listPanel;
   /**
    * Any value of 0 or below means no request is outstanding, so an id of 0 is never polled.
    */
   public int pendingTaskId = -1;
   private TextButton statusLabel;


   public CrossPromoScreen() {
      this.initTitledPanel(StringTable.getString(4980736));
      SpriteButton logo = new SpriteButton(4857, this.screenWidth + this.screenWidth / 16, this.screenHeight / 2, false);
      this.addElement(logo);
      this.statusLabel = new TextButton(this.screenWidth / 8, this.screenHeight / 2, this.screenWidth - this.screenWidth / 4, 288, 0, StringTable.getString(3670031), 0);
      this.statusLabel.centered = true;
      this.statusLabel.shadow = false;
      this.addElement(this.statusLabel);
      // The close button reports 99, which pollResult treats the same as releasing key 4.
      StateButton closeButton = new StateButton(false, 4662, this.screenWidth, 0);
      closeButton.setPressedColor(1, 99);
      this.addElement(closeButton);
      Task request = ServiceConfig.sbvService.buildRequest(ServiceConfig.serviceTable.session, ServiceConfig.stage);
      this.pendingTaskId = CurrencyTracker.submitRequest(request);
   }

   /**
    * Runs on close, and for guests on steps 100 and 101. Because a successful reply resets
    * pendingTaskId to -1, a finished request is not reported again here.
    */
   private void closeTask() {
      if(this.pendingTaskId > 0) {
         CurrencyTracker.handleResponse(true, this.pendingTaskId);
      }

      SceneManager.pop();
      MusicPlayer.skipTrack();
   }

   @Override
   public final int pollResult() {
      if(this.pendingTaskId > 0) {
         Task task;
         if((task = CurrencyTracker.takeRetryRequest(this.pendingTaskId)) != null) {
            // The task's isRunning flag is the success flag. On failure pendingTaskId stays
            // positive, so the screen keeps polling and closing reports the id again.
            boolean success = task.isRunning();
            CurrencyTracker.handleResponse(success, this.pendingTaskId);
            if(success) {
               this.pendingTaskId = -1;
               PlayerRecord[] records = (PlayerRecord[])((ObjectArrayResult)task).value;
               this.statusLabel.setVisible(false);
               if(this.listPanel != null) {
                  this.removeElement(this.listPanel);
               }

               this.listPanel = new ScrollBar(this.screenWidth / 50, this.screenHeight * 3 / 20, ServerListItem.getWidth7(), this.screenHeight - (int)((float)this.screenHeight * 3.5F / 20.0F), records.length * ServerListItem.getRowHeight(), true);
               this.addElement(this.listPanel);

               // Cards are stacked at CrossPromoItem.getCardHeight() * index. The same index
               // chooses each card's decoded-icon id.
               for(int index = 0; index < records.length; ++index) {
                  this.listPanel.addChild(new CrossPromoItem(0, CrossPromoItem.getCardHeight() * index, records[index], index));
               }
            }
         }
      }

      int result = super.pollResult();
      if(result == 99 || KeyInput.isReleased(4)) {
         this.closeTask();
      }

      // onStep sees every result, including in a frame where closeTask has already run.
      this.onStep(result);
      return result;
   }

   @Override
   protected final void onStep(int step) {
      switch(step) {
      case 100:
      case 101:
         // Guests are not sent to ShopScreen; the screen closes instead.
         if(!ServiceConfig.guest) {
            SceneManager.push(new ShopScreen());
         } else {
            this.closeTask();
         }
      default:
      }
   }
}
