/*
 * Shows one pet's cell with close, cancel and buy buttons, and runs its purchase. handleInput
 * passes every result to onChoice after handling close. A buy (10) either opens a shortage dialog,
 * whose code comes back through onChoice, or calls selectPet on the stored PetSelectScreen,
 * deducts the costs through EventLog and empties the screen stack. The select screen is held
 * statically and handed on to any replacement screen opened for a coin shortage.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.ActorDef;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class PetfloorConsumableScreen extends Screen {
   /**
    * These tables are indexed by typeId and have three entries, so typeId must be 0 to 2. The
    * constructor reads only the width and height tables.
    */
   private static int[] spriteOpacities = new int[]{98304, 98304, 65536};
   private static int[] spriteWidths = new int[]{64, 64, 64};
   private static int[] spriteHeights = new int[]{96, 96, 96};
   private static int[] anchorXPercents = new int[]{50, 50, 50};
   private static int[] anchorYPercents = new int[]{50, 65, 65};
   /**
    * Every constructor call overwrites this field. Case 100 passes the same screen on, so the
    * chain keeps one target.
    */
   private static PetSelectScreen petSelectScreen;
   protected ActorDef pet;
   protected int petType;
   protected int petTier;

   public PetfloorConsumableScreen(ActorDef pet, PetSelectScreen petSelectScreen) {
      this.initWithTitle(StringTable.getString(2490372));
      PetfloorConsumableScreen.petSelectScreen = petSelectScreen;
      this.pet = pet;
      this.petType = pet.typeId;
      this.petTier = pet.quality;
      int cellWidth = spriteWidths[this.petType] / 16 * 16;
      int cellHeight = spriteHeights[this.petType] / 16 * 16;
      // Passing true here gives the cell no tap button, so tapping it does not open another
      // purchase screen.
      PetItemCell cell = new PetItemCell((this.contentWidth - cellWidth) / 2, (this.contentHeight - cellHeight) / 2, pet, 0, true);
      this.addElement(cell);
      Icon icon = new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(icon);
      int centerX = this.contentWidth / 2;
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      TowerSprite cancelButton = new TowerSprite(false, 4677, centerX - 60, this.contentHeight * 7 / 8);
      TowerSprite buyButton = new TowerSprite(false, 4678, centerX + 60, this.contentHeight * 7 / 8);
      closeButton.setColor(1, 99);
      cancelButton.setColor(1, 99);
      buyButton.setStateColor(1, 10, 1320);
      this.addElement(buyButton);
      this.addElement(cancelButton);
      this.addElement(closeButton);
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      // Key 4 only pops while this screen is on top of the stack.
      if (result == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4))) {
         ScreenManager.pop();
      }

      this.onChoice(result);
      return result;
   }

   @Override
   protected final void onChoice(int choice) {
      switch(choice) {
      case 10:
         // Sapphire shortage returns 102, ruby 101 and coin 100. Both 101 and 102 lead to the
         // shop.
         if (ServiceConfig.dataSet.currentCrowns < this.pet.costCrown || ServiceConfig.dataSet.currentSapphires < this.pet.costSapphire || ServiceConfig.dataSet.currentRubies < this.pet.costRuby) {
            if (ServiceConfig.dataSet.currentSapphires < this.pet.costSapphire) {
               ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 102, -1, -1));
            } else if (ServiceConfig.dataSet.currentRubies < this.pet.costRuby) {
               ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
            } else {
               ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604488), 4661, 100, -1, -1));
            }
         } else {
            // The pet is selected before the costs are deducted. Emptying the stack afterwards
            // also closes the PetSelectScreen.
            petSelectScreen.selectPet(this.pet);
            EventLog.deductCosts(this.pet.costCrown, this.pet.costRuby, this.pet.costSapphire, "Petfloor consumable bought");

            while(!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }
         }
         break;
      case 100:
         // Code 100 pops, then asks EventLog for a matching pet. If one is found, a new screen
         // shows it; if not, a second pop follows.
         ScreenManager.pop();
         ActorDef upgrade = EventLog.findRoomMatch(this.pet);
         if (upgrade != null) {
            ScreenManager.push(new PetfloorConsumableScreen(upgrade, petSelectScreen));
         } else {
            ScreenManager.pop();
         }
         break;
      case 101:
      case 102:
         // Codes 101 and 102 open the shop only when not logged in; otherwise they just pop.
         if (!ServiceConfig.loggedIn) {
            ScreenManager.push(new ShopScreen());
         } else {
            ScreenManager.pop();
         }
      }

   }
}
