/*
 * Announces a reward with a title, a message, and two sprites placed around either an item image
 * or currency amounts. Item size, offset and scale come from five tables indexed by the reward's
 * item type, so rewardItemTypeId must lie in 0..25. The screen pops itself on 99 or when key 4 is
 * released.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.CropPlot;
import c.a.a.a.d.KeyInput;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.HudText;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;
import app.webservice.RewardInfo;

public final class UnitInfoScreen extends Screen2 {

   /**
    * These are static, so each new screen replaces the sprites held by the previous one.
    */
   private static SpritePlayer leftIcon;
   private static SpritePlayer rightIcon;
   /**
    * Per-type scale for the item icon, indexed by rewardItemTypeId like the tables below.
    */
   private static int[] widthScale = new int[]{65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000};
   private static int[] widthBase = new int[]{128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200, 200, 200, 128, 128, 128, 128, 200, 200, 200, 128, 128, 128, 150, 150};
   private static int[] heightBase = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
   /**
    * Offsets are percentages of the item size measured around 50, where 50 means no shift from the
    * centre point.
    */
   private static int[] xOffsets = new int[]{50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
   private static int[] yOffsets = new int[]{90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95};


   public UnitInfoScreen(String title, String message, RewardInfo reward) {
      this.initTitledPanel(title);
      this.addElement(new SpriteButton(4873, this.screenWidth + this.screenWidth / 16, this.screenHeight / 2, false));
      StateButton closeButton = new StateButton(false, 4662, this.screenWidth, 0);
      closeButton.setPressedColor(1, 99);
      this.addElement(closeButton);
      this.addElement(new TextButton(0, (int)(this.screenHeight * 0.65F), this.screenWidth, 70, 0, message, 1));
      int centerX = this.screenWidth / 2;
      int centerY = this.screenHeight * 6 / 10;
      leftIcon = new SpritePlayer((short)12921);
      rightIcon = new SpritePlayer((short)12920);
      this.addElement(new TargetMarker(leftIcon, centerX, centerY, false));
      // A non-negative rewardItemSegment selects the item branch; otherwise the currency amounts
      // are shown.
      if(reward.rewardItemSegment >= 0) {
         // Sizes are rounded down to a multiple of 32: 150 becomes 128, 250 becomes 224 and 192
         // stays 192.
         int width = widthBase[reward.rewardItemTypeId] / 32 * 32;
         int height = heightBase[reward.rewardItemTypeId] / 32 * 32;
         SpritePlayer itemSprite = new SpritePlayer(CropPlot.frameIdsA[reward.rewardItemTypeId][reward.rewardItemId]);
         itemSprite.setSize(width, height);
         // The origin is the bottom centre, so itemY marks where the base of the item sits.
         itemSprite.setOrigin(width / 2, height);
         // For type 7, a width of 224 and an xOffsets value of 5 give 224 * -45 / 100 = -100 after
         // truncation toward zero. For type 0, a yOffsets value of 90 gives 192 * 40 / 100 = 76
         // below centre.
         int itemX = width * (xOffsets[reward.rewardItemTypeId] - 50) / 100 + centerX;
         int itemY = height * (yOffsets[reward.rewardItemTypeId] - 50) / 100 + centerY;
         Widget itemIcon = new TargetMarker(itemSprite, itemX, itemY, false);
         itemIcon.scale = widthScale[reward.rewardItemTypeId];
         this.addElement(itemIcon);
      } else {
         int crowns = reward.rewardCrowns;
         int rubies = reward.rewardRubies;
         int sapphires = reward.rewardSapphire;
         // Sapphires take precedence. Crowns alone or rubies alone are centred, and both together
         // sit at two-sixths and four-sixths of the screen width. If no amount is positive,
         // nothing is drawn.
         if(sapphires > 0) {
            HudText.drawText(this.panel, centerX - 49, centerY, 4601, "" + sapphires);
         } else if(crowns > 0 && rubies <= 0) {
            HudText.drawText(this.panel, centerX - 49, centerY, 4603, "" + crowns);
         } else if(rubies > 0 && crowns <= 0) {
            HudText.drawText(this.panel, centerX - 49, centerY, 4602, "" + rubies);
         } else if(crowns > 0 && rubies > 0) {
            HudText.drawText(this.panel, this.screenWidth * 2 / 6 - 49, centerY, 4603, "" + crowns);
            HudText.drawText(this.panel, this.screenWidth * 4 / 6 - 49, centerY, 4602, "" + rubies);
         }
      }

      // Added after the reward elements, mirroring leftIcon, which is added before them.
      this.addElement(new TargetMarker(rightIcon, centerX, centerY, false));
   }

   @Override
   public final int pollResult() {
      int result = super.pollResult();
      // Either the close button's 99 or a release of key 4 pops this screen, and only once even if
      // both happen in the same frame.
      if(result != 99 && !KeyInput.isReleased(4)) {
         return result;
      } else {
         SceneManager.pop();
         return result;
      }
   }
}
