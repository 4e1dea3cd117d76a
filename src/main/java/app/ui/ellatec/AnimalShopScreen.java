/*
 * Shows a purchase screen for one ranch animal. With no AnimalInfo it shows only a titled
 * placeholder sprite and a close button; otherwise it shows a centred card with cancel, buy and
 * close buttons. handleInput takes the widget's choice value, pops this screen on 99 or on release
 * of key code 4, then passes the same value to onChoice. A buy (choice 10) checks three balances
 * in ServiceConfig.dataSet, places the animal through GameData, charges for it and empties the
 * whole ScreenManager stack. A shortfall opens a dialog whose choice, 100 or 101, comes back
 * through onChoice.
 */
package app.ui.ellatec;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.geometry.Point;
import app.ellatec.soap.AnimalInfo;
import app.ellatec.soap.CellarSlot;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import game.ui.cards.CharacterCardPanel;

public final class AnimalShopScreen extends Screen {

   private static int[] prices = new int[]{50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
   private static int[] widths = new int[]{175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175};
   private static int[] heights = new int[]{115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115};
   private static int[] offsets = new int[]{40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 60, 60, 60, 40, 40, 60, 60, 40, 40, 40, 40, 40, 40};
   private static int[] gaps = new int[]{90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};
   protected int animalType;
   protected AnimalInfo animalInfo;
   protected int quantity;


   public AnimalShopScreen(int animalType, AnimalInfo animalInfo, int quantity) {
      this.animalType = animalType;
      this.animalInfo = animalInfo;
      this.quantity = quantity;
      MusicPlayer.switchTrack(8, 0, true, true);
      MusicPlayer.stopAll();
      // A null animalInfo gives a screen without buy or cancel buttons, so no widget here reports
      // choice 10, whose branch in onChoice reads animalInfo.
      if(this.animalInfo == null) {
         this.initWithTitle(StringTable.getString(2883584));
         // The placeholder sits at half the content width and 55% of the content height, e.g.
         // (160, 132) for a 320 by 240 content area.
         ObjectSprite emptySprite = new ObjectSprite(new AnimatedActor((short)16516), (int)(this.contentWidth * 0.5F), (int)(this.contentHeight * 0.55F), false);
         this.addElement(emptySprite);
      } else {
         this.initWithTitle(StringTable.getString(2555905));
         CellarSlot[] slots = GameData.ranch.attractions;
         // animalInfo.type indexes widths and heights, which hold 23 entries, so it must lie in
         // 0..22. Dividing and multiplying by 16 rounds down to a multiple of 16, turning 175 into
         // 160 and 115 into 112, and the card is then centred by halving the spare space.
         int cardWidth = widths[this.animalInfo.type] / 16 * 16;
         int cardHeight = heights[this.animalInfo.type] / 16 * 16;
         Point cardPosition = new Point((this.contentWidth - cardWidth) / 2, (this.contentHeight - cardHeight) / 2);
         CharacterCardPanel card = new CharacterCardPanel(cardPosition.x, cardPosition.y, this.animalInfo, 0, true);
         this.addElement(card);
         Icon icon = new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
         this.addElement(icon);
         int centerX = this.contentWidth / 2;
         TowerSprite cancelButton = new TowerSprite(false, 4677, centerX - 60, this.contentHeight * 7 / 8);
         TowerSprite buyButton = new TowerSprite(false, 4678, centerX + 60, this.contentHeight * 7 / 8);
         // setColor(1, 99) ties cancel to choice 99, the same value handleInput treats as close;
         // the 10 given to the buy button is the value onChoice handles as a purchase.
         cancelButton.setColor(1, 99);
         buyButton.setStateColor(1, 10, 1320);
         this.addElement(buyButton);
         this.addElement(cancelButton);
      }

      // The close button is added in both branches, at the top-right corner of the content area.
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      closeButton.setColor(1, 99);
      this.addElement(closeButton);
   }

   @Override
   public final int handleInput() {
      int choice = super.handleInput();
      // Popping here does not skip the onChoice call below, which still receives the choice after
      // the screen has left the stack.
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
         // sapphireCost holds the crown price and is checked against currentCrowns, and coinCost
         // holds the sapphire price and is checked against currentSapphires; all three balances
         // must cover their price before anything changes.
         int sapphireCost = this.animalInfo.crownCost;
         int rubyCost = this.animalInfo.rubyCost;
         int coinCost = this.animalInfo.sapphireCost;
         if(ServiceConfig.dataSet.currentCrowns >= sapphireCost && ServiceConfig.dataSet.currentRubies >= rubyCost && ServiceConfig.dataSet.currentSapphires >= coinCost) {
            // The animal is placed before spend is called, and afterwards every screen is popped
            // until ScreenManager reports empty, not only this one.
            GameData.placeBuilding(this.animalType, this.animalInfo, this.quantity);
            GameData.spend(sapphireCost, rubyCost, coinCost, "New ellaTec animal");

            while(!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }
         } else if(sapphireCost > ServiceConfig.dataSet.currentCrowns) {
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
         // Choice 101 pops when ServiceConfig.loggedIn is set and otherwise pushes a ShopScreen on
         // top of this one.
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
