/*
 * Asks for confirmation with a text block, a back arrow, a forward arrow and a close button.
 * Command 99 from the close button or back arrow, or key 4, pops only this screen. Command 10 from
 * the forward arrow calls GameState.syncState(0) and then pops every screen.
 */
package app.ui.screen2;

import app.display.GameState;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class StartScreen extends Screen {
   public StartScreen() {
      this.initWithTitle(StringTable.getString(327685));
      int centerX = this.contentWidth / 2;
      // The text block keeps a 60-pixel margin on each side, so its size is the content size minus
      // 120 in each direction.
      TextButton bar = new TextButton(60, 60, this.contentWidth - 120, this.contentHeight - 120, 0, StringTable.getString(327686), 1);
      bar.shadow = true;
      bar.multiline = true;
      this.addElement(bar);
      TowerSprite cancelButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      TowerSprite noButton = new TowerSprite(false, 4677, centerX - 60, this.contentHeight * 7 / 8);
      TowerSprite yesButton = new TowerSprite(false, 4678, centerX + 60, this.contentHeight * 7 / 8);
      cancelButton.setColor(1, 99);
      noButton.setColor(1, 99);
      yesButton.setStateColor(1, 10, 1326);
      this.addElement(yesButton);
      this.addElement(noButton);
      this.addElement(cancelButton);
   }

   @Override
   public final int handleInput() {
      int cmd = super.handleInput();
      if (cmd == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      if (cmd == 10) {
         GameState.syncState(0);
         while(!ScreenManager.isEmpty()) {
            ScreenManager.pop();
         }
      }

      return cmd;
   }
}
