/*
 * Shows one attraction's card with cancel, buy and close buttons and charges for it on buy. The
 * constructor stores the calling AttractionListScreen and slot in static fields, so the newest
 * shop screen decides which list and slot a purchase goes to. handleInput pops on choice 99 or on
 * release of key code 4, then hands the choice to onChoice. There, choice 10 checks crowns, rubies
 * and sapphires, calls selectAttraction on the stored list, charges and empties the screen stack,
 * while shortfall dialogs return 100 or 101.
 */
package app.ui.ellatec;

import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.ellatec.soap.EllaTecStats;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import game.ui.cards.HeroCardPanel;

public final class AttractionShopScreen extends Screen {

   private static int[] prices = new int[]{54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000};
   private static int[] widths = new int[]{105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105};
   private static int[] heights = new int[]{160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160};
   private static int[] offsets = new int[]{48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};
   private static int[] gaps = new int[]{55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55};
   protected EllaTecStats attraction;
   protected int attractionId;
   private static AttractionListScreen listScreen;
   private static int slotIndex;


   public AttractionShopScreen(EllaTecStats attraction, int slot, AttractionListScreen screen) {
      this.initWithTitle(StringTable.getString(2555905));
      listScreen = screen;
      slotIndex = slot;
      this.attraction = attraction;
      // attraction.type indexes widths and heights, so it must be below 24.
      this.attractionId = attraction.type;
      // Rounding to a multiple of 16 turns 105 into 96 and leaves 160 unchanged, so the card is
      // centred as a 96 by 160 box.
      int cardWidth = widths[this.attractionId] / 16 * 16;
      int cardHeight = heights[this.attractionId] / 16 * 16;
      HeroCardPanel card = new HeroCardPanel((this.contentWidth - cardWidth) / 2, (this.contentHeight - cardHeight) / 2, attraction, 0, true);
      this.addElement(card);
      Icon icon = new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(icon);
      int centerX = this.contentWidth / 2;
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      TowerSprite cancelButton = new TowerSprite(false, 4677, centerX - 60, this.contentHeight * 7 / 8);
      TowerSprite buyButton = new TowerSprite(false, 4678, centerX + 60, this.contentHeight * 7 / 8);
      // Close and cancel both report 99, which handleInput pops on; the buy button reports 10.
      closeButton.setColor(1, 99);
      cancelButton.setColor(1, 99);
      buyButton.setStateColor(1, 10, 1320);
      this.addElement(buyButton);
      this.addElement(cancelButton);
      this.addElement(closeButton);
   }

   @Override
   public final int handleInput() {
      int choice = super.handleInput();
      // After a pop the choice still reaches onChoice below.
      if(choice == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      this.onChoice(choice);
      return choice;
   }

   @Override
   protected final void onChoice(int choice) {
      switch(choice) {
      case 10:
         // Costs come from the attractions entry at slotIndex (crownCost, rubyCost, sapphireCost),
         // not from this.attraction.
         int crownCost = GameData.template.attractions[slotIndex].crownCost;
         int rubyCost = GameData.template.attractions[slotIndex].rubyCost;
         int sapphireCost = GameData.template.attractions[slotIndex].sapphireCost;
         // Nothing changes unless every balance covers its price; the list screen then records the
         // attraction before spend runs.
         if(ServiceConfig.dataSet.currentCrowns >= crownCost && ServiceConfig.dataSet.currentRubies >= rubyCost && ServiceConfig.dataSet.currentSapphires >= sapphireCost) {
            // selectAttraction assigns or releases depending on the list's buyMode, using the slot
            // saved by the latest list constructor.
            listScreen.selectAttraction(this.attraction.type);
            GameData.spend(crownCost, rubyCost, sapphireCost, "New ellaTec attraction");

            // Pops every screen, including the list and this screen.
            while(!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }
         } else if(crownCost > ServiceConfig.dataSet.currentCrowns) {
            ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
         } else if(rubyCost > ServiceConfig.dataSet.currentRubies) {
            ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
         } else {
            ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
         }
         break;
      case 100:
         ScreenManager.pop();
         break;
      case 101:
         // With loggedIn set, 101 pops; otherwise a ShopScreen is pushed over this screen.
         if(ServiceConfig.loggedIn) {
            ScreenManager.pop();
         } else {
            ScreenManager.push(new ShopScreen());
         }
      default:
         ;
      }

   }
}
