/*
 * Shows one Item as a centred card with close, cancel and buy buttons, and runs its purchase.
 * handleInput closes the screen on result 99 or key 4, then hands every result to onChoice. A buy
 * (10) either opens a shortage dialog, whose result code comes back through onChoice, or gives the
 * item to the shared ItemGridScreen, deducts the costs through EventLog and empties the whole
 * screen stack. The grid is held in a static field, so screens reopened from a dialog keep using
 * the same grid.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.Item;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class HotelItemScreen extends Screen {
   /**
    * These five tables run in parallel and are indexed by itemType. Each has 26 entries, so typeId
    * must be 0 to 25. The constructor reads only the width and height tables.
    */
   private static int[] spriteOpacities = new int[]{65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000};
   private static int[] spriteWidths = new int[]{64, 100, 70, 100, 100, 64, 100, 125, 64, 75, 64, 100, 100, 100, 64, 64, 64, 64, 100, 100, 100, 64, 64, 64, 75, 75};
   private static int[] spriteHeights = new int[]{96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
   private static int[] anchorXPercents = new int[]{50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
   private static int[] anchorYPercents = new int[]{90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95};
   protected Item item;
   protected int itemType;
   protected int itemTier;
   /**
    * This field is static, so every constructor call overwrites it. onChoice uses whichever grid
    * was passed in last.
    */
   private static ItemGridScreen itemGrid;

   public HotelItemScreen(Item item, ItemGridScreen itemGrid) {
      this.initWithTitle(StringTable.getString(2424833));
      HotelItemScreen.itemGrid = itemGrid;
      this.item = item;
      this.itemType = item.typeId;
      this.itemTier = item.starLevel;
      // Rounds down to a multiple of 16. For example, a width of 100 becomes 96, 125 becomes 112
      // and 70 becomes 64.
      int cardWidth = spriteWidths[this.itemType] / 16 * 16;
      int cardHeight = spriteHeights[this.itemType] / 16 * 16;
      // Centring subtracts the rounded card size from the content size and halves the rest. With
      // contentWidth 400 and card 96, x = 152.
      CreatureCardPanel card = new CreatureCardPanel((this.contentWidth - cardWidth) / 2, (this.contentHeight - cardHeight) / 2, item, true);
      this.addElement(card);
      Icon icon = new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(icon);
      int centerX = this.contentWidth / 2;
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      // Cancel and buy sit 60 px either side of the centre at seven eighths of the height. Close
      // and cancel both report 99, so either one dismisses the screen.
      TowerSprite cancelButton = new TowerSprite(false, 4677, centerX - 60, this.contentHeight * 7 / 8);
      TowerSprite buyButton = new TowerSprite(false, 4678, centerX + 60, this.contentHeight * 7 / 8);
      closeButton.setColor(1, 99);
      cancelButton.setColor(1, 99);
      // Buy reports 10, which onChoice treats as a purchase attempt.
      buyButton.setStateColor(1, 10, 1320);
      this.addElement(buyButton);
      this.addElement(cancelButton);
      this.addElement(closeButton);
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      // Key 4 only pops while this screen is on top of the stack. Without the peek check, it could
      // pop whatever screen lies above.
      if (result == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4))) {
         ScreenManager.pop();
      }

      // onChoice also runs after a pop and for results it has no case for; for those it does
      // nothing.
      this.onChoice(result);
      return result;
   }

   @Override
   protected final void onChoice(int choice) {
      switch(choice) {
      case 10:
         // A shortage in any one currency blocks the purchase. The dialog picks its message by
         // ruby shortage first, then sapphire shortage, then coins. Coin shortage returns 100; the
         // other two return 101.
         if (ServiceConfig.dataSet.currentCrowns < this.item.costCrown || ServiceConfig.dataSet.currentSapphires < this.item.costSapphire || ServiceConfig.dataSet.currentRubies < this.item.costRuby) {
            if (ServiceConfig.dataSet.currentRubies < this.item.costRuby) {
               ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
            } else if (ServiceConfig.dataSet.currentSapphires < this.item.costSapphire) {
               ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
            } else {
               ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604488), 4661, 100, -1, -1));
            }
         } else {
            // The item goes to the grid before the costs are deducted. Emptying the stack
            // afterwards leaves no screen from the purchase flow open.
            itemGrid.openEntry(this.item, false);
            EventLog.deductCosts(this.item.costCrown, this.item.costRuby, this.item.costSapphire, "Hotel item bought");

            while(!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }
         }
         break;
      // Code 100 pops once, then asks EventLog for another stocked item. If there is one, a new
      // screen for it reuses the same grid; if not, a second pop follows.
      case 100:
         ScreenManager.pop();
         Item upgrade = EventLog.findStockedItem(this.item);
         if (upgrade != null) {
            ScreenManager.push(new HotelItemScreen(upgrade, itemGrid));
         } else {
            ScreenManager.pop();
         }
         break;
      // Code 101 opens the shop only when not logged in; otherwise it just pops.
      case 101:
         if (!ServiceConfig.loggedIn) {
            ScreenManager.push(new ShopScreen());
         } else {
            ScreenManager.pop();
         }
      }

   }
}
