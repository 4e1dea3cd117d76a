/*
 * Shows a titled screen with a multiline text block, a close button in the top-right corner and a
 * second button centred near the bottom. Each button reports a command number set through
 * setColor, and handleInput reacts to it. Command 99 pops only this screen. Command 100 passes a
 * fixed string to UrlLauncher.openUrl and then pops every screen on the stack.
 */
package app.ui.screen2;

import app.input.KeyInput;
import app.net.http.UrlLauncher;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class InfoScreen extends Screen {
   public InfoScreen() {
      this.initWithTitle(StringTable.getString(4390912));
      int centerX = this.contentWidth / 2;
      TextButton bar = new TextButton(40, 40, this.contentWidth - 80, this.contentHeight - 80, 0, StringTable.getString(4390913), 1);
      bar.shadow = true;
      bar.multiline = true;
      this.addElement(bar);
      TowerSprite cancelButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      TowerSprite okButton = new TowerSprite(false, 4726, centerX, (int)(this.contentHeight * 0.8F));
      cancelButton.setColor(1, 99);
      okButton.setColor(1, 100);
      this.addElement(okButton);
      this.addElement(cancelButton);
   }

   @Override
   public final int handleInput() {
      int cmd = super.handleInput();
      switch(cmd) {
      case 99:
         ScreenManager.pop();
         break;
      case 100:
         UrlLauncher.openUrl(".");
         while(!ScreenManager.isEmpty()) {
            ScreenManager.pop();
         }
      }

      // Key 4 also pops this screen. The cmd check stops a single frame from popping twice when
      // the close button already did.
      if (cmd != 99 && KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      return cmd;
   }
}
