/*
 * Confirmation screen for the class passed in. It shows a ClassButton badge, centred using a width
 * looked up through that class's board cell type, along with a multiline text line, back and
 * confirm sprites, and a close sprite. Confirm yields code 10, which onChoice turns into
 * BandScreen.purchaseMember. Code 99 or releasing key 4 pops the screen.
 */
package app.bridalix.screen;

import app.currency.tracking.ServiceConfig;
import app.game.view.effect.BridalixGame;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ClassButton;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class TeamConfirmScreen extends Screen {

   /**
    * Static and shared by every instance. The constructor halves it at most once per process, on
    * the first construction while ServiceConfig.pendingSync is set; configApplied stops the
    * halving from repeating.
    */
   public static int panelWidth = 110;
   private static boolean configApplied = false;


   public TeamConfirmScreen(int enemyClass) {
      this.initWithTitle(StringTable.getString(0x300000));
      if(!configApplied) {
         configApplied = true;
         if(ServiceConfig.pendingSync) {
            panelWidth /= 2;
         }
      }

      // enemyClass indexes board.cells, and that cell's type indexes BandScreen.cellWidths.
      // The width is used to centre the badge.
      int enemyTier = BridalixGame.board.accounts[enemyClass].type;
      int cellSize = BandScreen.cellWidths[enemyTier];
      int cx = this.contentWidth / 2;
      // Back and confirm sit 60 units left and right of centre, at seven eighths of the content
      // height.
      TowerSprite backButton = new TowerSprite(false, 4677, cx - 60, this.contentHeight * 7 / 8);
      TowerSprite confirmButton = new TowerSprite(false, 4678, cx + 60, this.contentHeight * 7 / 8);
      backButton.setColor(1, 99);
      confirmButton.setStateColor(1, 10, 1320);
      this.addElement(confirmButton);
      this.addElement(backButton);
      // Example: a content width of 480 and a cellSize of 128 place the badge at x = (480 - 128) /
      // 2 = 176.
      ClassButton badge = new ClassButton((this.contentWidth - cellSize) / 2, this.contentHeight / 5, enemyClass, true);
      this.addElement(badge);
      TextButton t = new TextButton(0, (int)(this.contentHeight * 0.65F), this.contentWidth, (int)(this.contentHeight * 0.1F), 0, StringTable.getString(0x300001), 1);
      t.multiline = true;
      t.shadow = true;
      this.addElement(t);
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      closeButton.setColor(1, 99);
      this.addElement(closeButton);
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      // Both the back sprite and the close sprite report 99.
      if(result == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      this.onChoice(result);
      return result;
   }

   @Override
   protected final void onChoice(int choice) {
      switch(choice) {
      case 10:
         BandScreen.purchaseMember();
         break;
      default:
      }
   }
}
