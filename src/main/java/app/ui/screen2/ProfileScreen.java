/*
 * Asks for a search term in one text field and hands it to a new ServerListScreen. A large outline
 * button with command 100 covers the middle of the layout, and tapping it marks the field as
 * hovered. Command 98 pushes ServerListScreen with the typed text and the fromMenu flag; 99 or key
 * 4 pops this screen. When opened from the menu, the constructor also switches the music track.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen.TouchTracker;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ProfileScreen extends Screen {
   CodeEntryScreen saveTask;
   boolean fromMenu;
   TextButton nameInput = null;

   public ProfileScreen(boolean fromMenu) {
      this.initWithTitle(StringTable.getString(1245197));
      this.saveTask = null;
      this.fromMenu = fromMenu;
      if (fromMenu) {
         MusicPlayer.switchTrack(9, 0, true, true);
         MusicPlayer.stopAll();
      }

      // The field is three quarters of the content width, rounded down to a multiple of 16, plus
      // one more step of 16. For a width of 320: 320 * 6 / 8 = 240, / 16 = 15, + 1 = 16, * 16 =
      // 256, which gives inputX = 32.
      int entryWidth = (contentWidth * 6 / 8 / 16 + 1) * 16;
      int inputX = (contentWidth - entryWidth) / 2;
      // middleY is half the height left after a 32-pixel top margin and 8 more pixels. The prompt
      // fills that top half, and the 16-high row is centred in the next half at tabY2.
      int middleY = (contentHeight - 32 - 8) / 2;
      TowerSprite backButton = new TowerSprite(false, 4715, contentWidth, contentHeight);
      backButton.setColor(1, 98);
      this.addElement(backButton);
      TowerSprite cancelButton = new TowerSprite(false, 4662, contentWidth, 0);
      cancelButton.setColor(1, 99);
      this.addElement(cancelButton);
      int outlineWidth = this.layout.getWidth() * 8 / 10;
      int outlineHeight = this.layout.getHeight() * 8 / 10;
      SimpleButton outline = new SimpleButton((this.layout.getWidth() - outlineWidth) / 2, (this.layout.getHeight() - outlineHeight) / 2, outlineWidth, outlineHeight);
      outline.setColor(1, 100);
      this.addElement(outline);
      String prompt = StringTable.getString(1245198);
      TextButton promptLabel = new TextButton(inputX, 32, entryWidth, middleY, 0, prompt, 1);
      promptLabel.multiline = true;
      promptLabel.shadow = true;
      this.addElement(promptLabel);
      int tabY2 = 32 + middleY + (middleY - 16) / 2;
      Panel row = new Panel(2, inputX, tabY2, entryWidth, 16);
      int fieldWidth = row.getWidth();
      this.nameInput = new TextButton(0, 0, fieldWidth, 17, 0, "", 1);
      this.nameInput.shadow = true;
      this.nameInput.multiline = true;
      this.nameInput.setCallback(true, "", "");
      row.addChild(this.nameInput);
      this.addElement(row);
      TouchTracker.clearAll();
   }

   @Override
   public final int handleInput() {
      MusicPlayer.initRandom();
      int cmd = super.handleInput();
      // The cmd check stops key 4 from popping in the same frame as case 99, which pops on its
      // own.
      if (cmd != 99 && KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      switch(cmd) {
      case 98:
         String str = this.nameInput.getDisplayText();
         ScreenManager.push(new ServerListScreen(str, this.fromMenu));
         break;
      case 99:
         ScreenManager.pop();
         break;
      case 100:
         this.nameInput.hovered = true;
      }

      return cmd;
   }
}
