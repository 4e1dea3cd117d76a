/*
 * Confirms the purchase of the building whose index is given, using its food, wood and stone costs
 * from ServiceConfig.serviceTable.buildings. A cost label is drawn only for each non-zero cost,
 * stacked down the panel. The buy code (10) checks the stock: if all three cover the costs, it
 * starts the build, charges, empties the scene stack and opens HotelRoomScreen for that building.
 * Otherwise a dialog names the first missing resource, and its result code (100 or 101) leads to
 * ShopScreen, or pops this screen for guests.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.NetworkUtils;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.HudText;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

public final class BuildingPurchaseScreen extends Screen2 {
   private int buildingId;
   private int foodCost;
   private int woodCost;
   private int stoneCost;

   public BuildingPurchaseScreen(int buildingId) {
      this.initTitledPanel(StringTable.getString(3407872));
      this.buildingId = buildingId;
      this.foodCost = ServiceConfig.serviceTable.buildings[buildingId].foodCost;
      this.woodCost = ServiceConfig.serviceTable.buildings[buildingId].woodCost;
      this.stoneCost = ServiceConfig.serviceTable.buildings[buildingId].stoneCost;
      int centerX = screenWidth / 2;
      TextButton description = new TextButton(0, (int)((float)screenHeight * 0.51F), screenWidth, 123, 0, StringTable.getString(3407873), 1);
      description.shadow = true;
      description.centered = true;
      this.addElement(description);
      // Cost labels start at 70% of the height and move down only past shown costs. With
      // screenHeight 800, food sits at 560, wood at 614 and stone at 660; if food is 0, wood takes
      // 560.
      int costY = (int)((float)screenHeight * 0.7F);
      if (this.foodCost > 0) {
         HudText.drawLabel((Widget)this.panel, screenWidth / 2, costY, 4603, this.foodCost);
         costY += 54;
      }

      if (this.woodCost > 0) {
         HudText.drawLabel((Widget)this.panel, screenWidth / 2, costY, 4602, this.woodCost);
         costY += 46;
      }

      if (this.stoneCost > 0) {
         HudText.drawLabel((Widget)this.panel, screenWidth / 2, costY, 4601, this.stoneCost);
      }

      this.addElement(new TargetMarker(new SpritePlayer((short)16400), screenWidth / 2, (int)((float)screenHeight * 0.37F), false));
      StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
      StateButton cancelButton = new StateButton(false, 4677, centerX - 123, screenHeight * 7 / 8);
      StateButton buyButton = new StateButton(false, 4678, centerX + 123, screenHeight * 7 / 8);
      closeButton.setPressedColor(1, 99);
      cancelButton.setPressedColor(1, 99);
      buyButton.setPressedColor(1, 10);
      this.addElement(buyButton);
      this.addElement(cancelButton);
      this.addElement(closeButton);
   }

   @Override
   public final int pollResult() {
      int result = super.pollResult();
      // The back key pops only when this screen is on top, so a ShopScreen or dialog pushed above
      // handles its own back press. onStep still runs after the pop with this frame's result.
      if (result == 99 || (SceneManager.peek() == this && KeyInput.isReleased(4))) {
         SceneManager.pop();
      }

      this.onStep(result);
      return result;
   }

   @Override
   protected final void onStep(int result) {
      switch (result) {
         case 10:
            if (ServiceConfig.serviceTable.food >= this.foodCost && ServiceConfig.serviceTable.wood >= this.woodCost && ServiceConfig.serviceTable.stone >= this.stoneCost) {
               NetworkUtils.startBuild(this.buildingId);
               NetworkUtils.chargeCost(this.foodCost, this.woodCost, this.stoneCost, "New building");

               // The whole stack is cleared before HotelRoomScreen is pushed, so it becomes the
               // only scene.
               while (!SceneManager.isEmpty()) {
                  SceneManager.pop();
               }

               MusicPlayer.switchTrack(7, 0, true, true);
               MusicPlayer.rewind();
               SceneManager.push(new HotelRoomScreen(1, (short)this.buildingId, true));
               return;
            } else {
               // Only the first shortfall is reported, checked in the order food, wood, stone.
               // Food reports code 100; wood and stone both report 101. The dialog goes on
               // whichever scene is on top.
               if (this.foodCost > ServiceConfig.serviceTable.food) {
                  SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                  return;
               } else if (this.woodCost > ServiceConfig.serviceTable.wood) {
                  SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                  return;
               } else {
                  SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                  return;
               }
            }
         case 100:
         case 101:
            // Guests get no ShopScreen; the code pops the top scene instead.
            if (!ServiceConfig.guest) {
               SceneManager.push(new ShopScreen());
               return;
            } else {
               SceneManager.pop();
               return;
            }
         default:
      }
   }
}
