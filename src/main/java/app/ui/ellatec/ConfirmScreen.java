/*
 * Asks for a single confirmation with a message, an accept button and a close button, and calls
 * GameData.enterPlacementMode on acceptance. The public accepted and open fields let a caller read
 * the outcome once the screen has been popped.
 */
package app.ui.ellatec;

import app.game.ranch.GameData;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ConfirmScreen extends Screen {

   private int stage;
   public boolean accepted;
   public boolean open;


   public ConfirmScreen() {
      this.initWithTitle(StringTable.getString(720896));
      this.accepted = false;
      this.open = true;
      this.stage = 0;
      // The width is three quarters of the content width, cut to whole 16s with one 16 added; with
      // content width 320, 240 / 16 = 15, plus 1, times 16 gives 256, centred at x 32.
      int textWidth = (this.contentWidth * 6 / 8 / 16 + 1) * 16;
      int textX = (this.contentWidth - textWidth) / 2;
      int textHeight = (this.contentHeight - 32 - 8) / 2;
      String message = StringTable.getString(720897);
      TextButton messageText = new TextButton(textX, 51, textWidth, textHeight, 0, message, 2);
      messageText.multiline = false;
      messageText.shadow = true;
      this.addElement(messageText);
      TowerSprite acceptButton = new TowerSprite(false, 4678, this.contentWidth / 2, this.contentHeight - 51);
      acceptButton.setColor(1, 98);
      this.addElement(acceptButton);
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      closeButton.setColor(1, 99);
      this.addElement(closeButton);
      this.addElement(new Icon(4871, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false));
   }

   @Override
   public final int handleInput() {
      int choice = super.handleInput();
      // In stage 1 the screen waits until no dialog is showing before it pops.
      if(this.stage == 1) {
         if(!this.isShowingDialog()) {
            this.open = false;
            ScreenManager.pop();
         }
      } else {
         // Skipped when the choice is 98 or 99, because cases 98 and 99 below already pop.
         if(choice != 98 && choice != 99 && KeyInput.isKeyReleased(4)) {
            this.open = false;
            ScreenManager.pop();
         }

         switch(choice) {
         // accepted ends true and open ends false, so the check below calls enterPlacementMode
         // within this same call.
         case 98:
            this.stage = 1;
            this.accepted = false;
            this.open = false;
            this.accepted = true;
            ScreenManager.pop();
            break;
         case 99:
            this.open = false;
            ScreenManager.pop();
         }
      }

      // Closing by key code 4 or by choice 99 leaves accepted false, so only the accept path
      // reaches placement mode.
      if(!this.open && this.accepted) {
         GameData.enterPlacementMode();
      }

      return choice;
   }

   @Override
   protected final void onChoice(int choice) {
      // Choice 3 only dismisses a showing dialog.
      if(choice == 3) {
         this.dismissDialog();
      }

   }
}
