/*
 * Builds a description and purchase screen for one minigame: a vertical scroll panel holding a
 * horizontal strip of preview sprites, an optional price line and the description text. Prices
 * come from three arrays in ServiceConfig.dataSet indexed by the minigame number; if all three are
 * zero, no buy or cancel button is added and the title changes. On buy, onChoice checks all three
 * balances and records the deduction through EventLog only when MinigameManager.unlockLevel
 * returns true. A shortfall plays track 4 and opens a dialog for each missing currency.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.input.KeyInput;
import app.minigame.MinigameManager;
import app.render.TextLayout;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class MinigameMenu extends Screen {

   /**
    * These panels and the two layout values are static and every constructor resets them, so they
    * hold the layout of the latest menu.
    */
   private static ScrollPanel panel;
   private static ScrollPanel itemList;
   public static int rowHeight;
   public static int listTop;
   /**
    * Each minigame has two sprite ids, indexed like labelIds; entry 0 is empty, so minigame 0
    * shows no previews, and any index outside 0..14 fails in both arrays.
    */
   public static short[][] imageIds = new short[][]{new short[0], {(short)16497, (short)16496}, {(short)16499, (short)16498}, {(short)16477, (short)16476}, {(short)16479, (short)16478}, {(short)16489, (short)16488}, {(short)16485, (short)16484}, {(short)16481, (short)16480}, {(short)16491, (short)16490}, {(short)16495, (short)16494}, {(short)16487, (short)16486}, {(short)16503, (short)16502}, {(short)16493, (short)16492}, {(short)16483, (short)16482}, {(short)16501, (short)16500}};
   private int[] labelIds = new int[]{1376256, 1376266, 1376267, 1376258, 1376259, 1376262, 1376261, 1376260, 1376263, 1376265, 1376264, 1376256, 1376256, 1376269, 1376268};
   protected int minigameIndex;


   public MinigameMenu(int minigameIndex) {
      this.initWithTitle(StringTable.getString(1376256));
      this.minigameIndex = minigameIndex;
      rowHeight = 188;
      listTop = 120;
      int rubyCost = ServiceConfig.dataSet.rubyMinigamePrice[this.minigameIndex];
      int sapphireCost = ServiceConfig.dataSet.sapphireMinigamePrice[this.minigameIndex];
      int coinCost = ServiceConfig.dataSet.crownMinigamePrice[this.minigameIndex];
      boolean hasCost = rubyCost > 0 || sapphireCost > 0 || coinCost > 0;
      int panelHeight = this.contentHeight - 24 - 4;
      int imageCount = imageIds[minigameIndex].length;
      int spacing = rowHeight / 10;
      String description = StringTable.getString(this.labelIds[minigameIndex]);
      // This allows roughly one 18-pixel line per 40 characters plus two spare lines; a
      // 100-character text gives (2 + 2) * 18 = 72.
      int descriptionHeight = (description.length() / 40 + 2) * 18;
      panel = new ScrollPanel(4, 24, this.contentWidth - 8, panelHeight, panelHeight + descriptionHeight, true);
      // spacing is 188 / 10 = 18, so each sprite takes 206 pixels of the strip.
      int listWidth = imageCount * (rowHeight + spacing);
      itemList = new ScrollPanel(0, 4, this.contentWidth - 8, listTop + 4, listWidth + 8, false);

      for(int row = 0; row < imageCount; ++row) {
         // Sprites are centred in their 206-pixel cell and shifted by 4: row 0 at 107, row 1 at
         // 313.
         int imageX = (int)((rowHeight + spacing) * (row + 0.5F)) + 4;
         AnimatedActor actor = new AnimatedActor(imageIds[this.minigameIndex][row]);
         actor.setTransform(8621);
         itemList.addChild(new ObjectSprite(actor, imageX, listTop / 2, false));
      }

      panel.addChild(itemList);
      if(hasCost) {
         String costText = StringTable.getString(3670030);
         int shownCost = 0;
         int currencyIcon = 4603;
         // The checks run crown, ruby, sapphire, and each positive price overwrites the icon and
         // shown amount, so the later currency wins. costText gains every positive amount but is
         // used only to measure the width for centring.
         if(coinCost > 0) {
            currencyIcon = 4601;
            shownCost = coinCost;
            costText = costText + " " + coinCost;
         }

         if(rubyCost > 0) {
            currencyIcon = 4602;
            shownCost = rubyCost;
            costText = costText + " " + rubyCost;
         }

         if(sapphireCost > 0) {
            currencyIcon = 4603;
            shownCost = sapphireCost;
            costText = costText + " " + sapphireCost;
         }

         // A positive crown price restores icon 4601 and remains the amount shown; otherwise
         // coinCost takes the last positive ruby or sapphire price. Example: crowns 0, rubies 5
         // and sapphires 0 show 5 with icon 4602. The change to coinCost stays local, because
         // onChoice reads the prices again.
         if(coinCost > 0) {
            currencyIcon = 4601;
         } else {
            coinCost = shownCost;
         }

         int costX = this.contentWidth / 2 - (TextLayout.measureWidth(costText, 1) + 25) / 2;
         // With listTop 120 the price line sits at y 132, and the description moves down from 120
         // to 156.
         int costY = (int)(listTop * 1.1F);
         Widget container = panel;
         int labelWidth = this.contentWidth;
         String label = StringTable.getString(3670030) + " ";
         TextButton costLabel = new TextButton(costX + 0, costY + 0, labelWidth, 23, 0, label, 1);
         costLabel.shadow = false;
         costLabel.multiline = false;
         container.addChild(costLabel);
         String amount = "" + coinCost;
         TextDraw.addTextToElement(panel, costX + 50, costY, currencyIcon, amount);
      }

      int descriptionY = listTop;
      if(hasCost) {
         descriptionY = (int)(listTop * 1.3F);
      }

      panel.addChild(new TextButton(0, descriptionY, this.contentWidth - 8, descriptionHeight, 4, description, 1));
      this.addElement(panel);
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      TowerSprite cancelButton = new TowerSprite(false, 4677, 0, this.contentHeight);
      TowerSprite buyButton = new TowerSprite(false, 4678, this.contentWidth, this.contentHeight);
      closeButton.setColor(1, 99);
      this.addElement(closeButton);
      // Without a price no buy button exists, so choice 10 comes only from priced minigames.
      if(hasCost) {
         cancelButton.setColor(1, 99);
         buyButton.setStateColor(1, 10, 1320);
         this.addElement(cancelButton);
         this.addElement(buyButton);
      } else {
         this.setTitle(StringTable.getString(1376272));
      }

   }

   @Override
   public final int handleInput() {
      int choice = super.handleInput();
      // Key code 4 pops the menu only while it is on top of the stack, so the key does not pop it
      // while another screen, such as a pushed ShopScreen, sits above it.
      if(choice == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4))) {
         ScreenManager.pop();
      }

      this.onChoice(choice);
      return choice;
   }

   @Override
   protected final void onChoice(int choice) {
      switch(choice) {
      case 10:
         int rubyCost = ServiceConfig.dataSet.rubyMinigamePrice[this.minigameIndex];
         int sapphireCost = ServiceConfig.dataSet.sapphireMinigamePrice[this.minigameIndex];
         int coinCost = ServiceConfig.dataSet.crownMinigamePrice[this.minigameIndex];
         if(ServiceConfig.dataSet.currentSapphires >= sapphireCost && ServiceConfig.dataSet.currentRubies >= rubyCost && ServiceConfig.dataSet.currentCrowns >= coinCost) {
            // Prices are deducted only when unlockLevel returns true, but the screen pops in both
            // cases.
            if(MinigameManager.unlockLevel(this.minigameIndex, false)) {
               MusicPlayer.switchTrack(5, 0, false, true);
               MusicPlayer.stopAll();
               EventLog.deductCosts(coinCost, rubyCost, sapphireCost, "Bought minigame " + this.minigameIndex);
            }

            ScreenManager.pop();
         } else {
            MusicPlayer.switchTrack(4, 0, false, true);
            MusicPlayer.stopAll();
            // Each currency short of its price gets its own showDialog call with the same text;
            // the sapphire dialog reports 100, which pops, and the ruby and crown dialogs report
            // 101.
            if(rubyCost > ServiceConfig.dataSet.currentRubies) {
               ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(1376257), 4661, 101, -1, -1));
            }

            if(sapphireCost > ServiceConfig.dataSet.currentSapphires) {
               ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(1376257), 4661, 100, -1, -1));
            }

            if(coinCost > ServiceConfig.dataSet.currentCrowns) {
               ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(1376257), 4661, 101, -1, -1));
            }
         }
         break;
      case 100:
         ScreenManager.pop();
         break;
      case 101:
         // With loggedIn set, 101 pops; otherwise a ShopScreen is pushed.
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
