/*
 * Collects an email address and sends an invite through ServiceConfig.sbvService.inviteEmail,
 * showing a LoadingScreen while the request runs. With no task, handleInput reads commands: 98
 * submits the text if CurrencyTracker.isValidEmail accepts it, 99 pops, and 100 marks the field as
 * hovered. While a task exists, input is not read. The loading screen is pushed whenever it is not
 * on top, and once the task finishes the task is dropped. The single backCommand instance is what
 * peek is compared against.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.tasks.QueuedIntTask;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen.TouchTracker;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class SearchScreen extends Screen {
   QueuedIntTask task;
   LoadingScreen backCommand;
   TextButton inputField = null;

   public SearchScreen() {
      MusicPlayer.switchTrack(7, 0, true, true);
      MusicPlayer.stopAll();
      this.initWithTitle(StringTable.getString(1245209));
      TouchTracker.clearAll();
      this.task = null;
      String message = StringTable.getString(3670031);
      this.backCommand = new LoadingScreen(this, message);
      TowerSprite backButton = new TowerSprite(false, 4675, this.contentWidth, this.contentHeight);
      backButton.setColor(1, 98);
      this.addElement(backButton);
      TowerSprite cancelButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      cancelButton.setColor(1, 99);
      this.addElement(cancelButton);
      int outlineWidth = this.layout.getWidth() * 8 / 10;
      int outlineHeight = this.layout.getHeight() * 8 / 10;
      SimpleButton outline = new SimpleButton((this.layout.getWidth() - outlineWidth) / 2, (this.layout.getHeight() - outlineHeight) / 2, outlineWidth, outlineHeight);
      outline.setColor(1, 100);
      this.addElement(outline);
      // Three quarters of the content width, rounded down to a multiple of 16 plus one more step
      // of 16. A width of 320 gives 256.
      int fieldWidth = (this.contentWidth * 6 / 8 / 16 + 1) * 16;
      Panel row = new Panel(2, this.contentWidth / 8, 48, fieldWidth, 16);
      this.inputField = new TextButton(0, 0, row.getWidth(), 17, 0, "", 1);
      this.inputField.shadow = true;
      this.inputField.multiline = true;
      this.inputField.setCallback(true, "", StringTable.getString(1245210));
      row.addChild(this.inputField);
      this.addElement(row);
      // The prompt starts just below the input row, at 48 plus the row height, and extends to 8
      // pixels above the bottom of the content.
      int tabY2 = row.getHeight() + 48;
      String prompt = StringTable.getString(1245211);
      TextButton resultLabel = new TextButton(8, tabY2, this.contentWidth - 16, this.contentHeight - tabY2 - 8, 0, prompt, 1);
      resultLabel.multiline = true;
      resultLabel.shadow = true;
      this.addElement(resultLabel);
   }

   @Override
   public final int handleInput() {
      // cmd stays 0 while a task is pending, so callers see no command during the request.
      int cmd = 0;
      MusicPlayer.initRandom();
      if (this.task != null) {
         if (this.task.isFinished()) {
            if (this.task.isReady()) {
               int result = this.task.value;
            }

            // When isFinished reports true, the loading screen is removed only if it is on top, and
            // then this screen is popped too.
            if (ScreenManager.peek() == this.backCommand) {
               ScreenManager.pop();
            }

            ScreenManager.pop();
            this.task = null;
         } else if (ScreenManager.peek() != this.backCommand) {
            ScreenManager.push(this.backCommand);
         }
      } else {
         cmd = super.handleInput();
         switch(cmd) {
         case 98:
            // Text that fails the email check is ignored: no task starts and the screen stays as
            // it is.
            if (CurrencyTracker.isValidEmail(this.inputField.getDisplayText())) {
               MusicPlayer.switchTrack(8, 0, true, true);
               MusicPlayer.setChannelParam(0, MersenneTwister.nextRange(0, 1));
               MusicPlayer.stopAll();
               this.task = ServiceConfig.sbvService.inviteEmail(ServiceConfig.dataSet.sessionId, this.inputField.getDisplayText(), 4);
               this.task.start();
            }
            break;
         case 99:
            ScreenManager.pop();
            break;
         case 100:
            this.inputField.hovered = true;
         }
      }

      return cmd;
   }
}
