/*
 * Searches for users with a single input and lists the matches. The constructor starts
 * searchUserSorted and shows a logo with waiting text. handleInput polls the task: once finished,
 * clearViews removes the placeholders and adds either a ScrollPanel of ListEntry rows or a
 * no-results text. Command 99 or key 4 pops this screen, and 100 opens a Dialog. Choice 1 in
 * onChoice dismisses the dialog, may finish a purchase and pops two screens. Setting fetchTask to
 * null stops further polling.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.UserProfile;
import app.input.KeyInput;
import app.model.Product;
import app.model.PurchaseManager;
import app.sprite.AnimatedActor;
import app.tasks.QueuedObjectArrayTask;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ServerListScreen extends Screen {
   ScrollPanel listPanel;
   boolean showHints;
   QueuedObjectArrayTask fetchTask;
   private ObjectSprite logo;
   private TextButton statusLabel;

   public ServerListScreen(String input, boolean showHints) {
      this.initWithTitle(StringTable.getString(1245197));
      this.showHints = showHints;
      TowerSprite cancelButton = new TowerSprite(false, 4662, contentWidth, 0);
      cancelButton.setColor(1, 99);
      this.addElement(cancelButton);
      String user = "";
      String email = "";
      String code = "";
      // Code is checked before email, so an input that passes both is sent as a code. Anything
      // that passes neither is sent as a user name, and the other two fields stay empty.
      if (CurrencyTracker.isValidCode(input)) {
         code = input;
      } else if (CurrencyTracker.isValidEmail(input)) {
         email = input;
      } else {
         user = input;
      }

      this.fetchTask = ServiceConfig.sbvService.searchUserSorted(ServiceConfig.dataSet.sessionId, 0, user, code, email, 20);
      this.fetchTask.start();
      // In the constructor, logo and statusLabel are still null, so this call removes nothing and
      // only resets them.
      this.clearViews();
      int cx = contentWidth / 2;
      int cy = contentHeight / 2;
      this.logo = new ObjectSprite(new AnimatedActor((short)14572), cx, cy - 36, false);
      this.addElement(this.logo);
      String prompt = StringTable.getString(3670031);
      this.statusLabel = new TextButton(contentWidth / 8, cy, contentWidth - contentWidth / 4, 144, 0, prompt, 0);
      this.statusLabel.shadow = true;
      this.statusLabel.multiline = false;
      this.addElement(this.statusLabel);
   }

   private void clearViews() {
      if (this.logo != null) {
         this.removeElement(this.logo);
      }

      if (this.statusLabel != null) {
         this.removeElement(this.statusLabel);
      }

      this.logo = null;
      this.statusLabel = null;
   }

   @Override
   public final int handleInput() {
      int cmd = super.handleInput();
      MusicPlayer.initRandom();
      // A true isFinished is treated as the result being available. fetchTask is then cleared, so
      // the list is built only once.
      if (this.fetchTask != null && this.fetchTask.isFinished()) {
         UserProfile[] users = (UserProfile[])this.fetchTask.value;
         this.clearViews();
         if (users != null && users.length > 0) {
            // The panel is centred using ListEntry's possibly halved width. Its scroll extent is
            // one row height per user, so 5 users at 96 give 480.
            this.listPanel = new ScrollPanel((contentWidth - ListEntry.getBaseWidth()) / 2, contentHeight / 8, ListEntry.getBaseWidth(), contentHeight * 8 / 10, users.length * ListEntry.getRowHeight(), true);

            for(int i2 = 0; i2 < users.length; ++i2) {
               // Each row's y is its index times the row height. friendStatus becomes the row's
               // mode, so only users whose status is 0 get the command 98 button.
               ListEntry entry = new ListEntry(0, ListEntry.getRowHeight() * i2, users[i2].userName, users[i2].score, users[i2].friendInfo.numLikes, users[i2].friendInfo.friendStatus, users[i2].friendInfo.iLiked, users[i2].userId);
               this.listPanel.addChild(entry);
            }

            this.layout.addChild(this.listPanel);
         } else {
            TextButton resultLabel = new TextButton(contentWidth / 10, contentHeight / 8, contentWidth * 8 / 10, contentHeight * 8 / 10, 0, StringTable.getString(1245202), 1);
            this.layout.addChild(resultLabel);
            if (this.showHints) {
               MusicPlayer.switchTrack(10, 0, true, true);
               MusicPlayer.stopAll();
            }
         }

         this.fetchTask = null;
      }

      if (cmd != 99 && KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
         // With fetchTask cleared, the finished-task block no longer runs for this instance after
         // it is popped.
         this.fetchTask = null;
      }

      switch(cmd) {
      case 99:
         ScreenManager.pop();
         this.fetchTask = null;
         break;
      case 100:
         if (this.showHints) {
            MusicPlayer.switchTrack(6, 0, true, true);
            MusicPlayer.stopAll();
         }

         this.showDialog(new Dialog("", StringTable.getString(1245203), 4661, -1));
         this.fetchTask = null;
      }

      return cmd;
   }

   @Override
   protected final void onChoice(int choice) {
      if (choice == 1) {
         this.dismissDialog();
         Product[] products = PurchaseManager.getSessions();
         if (!PurchaseManager.findSession(products[17].title).isComplete()) {
            PurchaseManager.finishPurchase(products[17].title);
         }

         // Two pops remove this screen and the one beneath it on the stack.
         ScreenManager.pop();
         ScreenManager.pop();
      }

   }
}
