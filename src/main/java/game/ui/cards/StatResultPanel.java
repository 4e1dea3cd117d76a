/*
 * A card widget for one LotInfo entry. It shows a portrait picked from portraitIds by data.type,
 * with a left panel sized per type. To the right it stacks the crown, ruby and sapphire cost rows,
 * followed by the build time. Static base sizes are halved once when pendingSync is set. update
 * turns button code 1 into either a dialog for bonus entries or a ShopItemScreen for the current
 * HorseListScreen.
 */
package game.ui.cards;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.ellatec.soap.LotInfo;
import app.sprite.AnimatedActor;
import app.ui.ellatec.HorseListScreen;
import app.ui.ellatec.ShopItemScreen;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.draw.TextDraw;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class StatResultPanel extends Widget {

   private static int baseWidth = 110;
   private static int baseHeight = 200;
   private static int rowSpacing = 50;
   private static int[] scales = new int[]{'\ua410', '\ua410', '\ua410', '\ua410', '\ua410', '\ua410'};
   private static int[] widthTable = new int[]{96, 96, 96, 96, 96, 96};
   private static int[] heightTable = new int[]{160, 160, 160, 160, 160, 160};
   private static int[] xPercents = new int[]{50, 50, 50, 50, 50, 50};
   private static int[] yPercents = new int[]{88, 88, 88, 88, 88, 88};
   private static boolean configApplied = false;
   /**
    * Has four entries while the size tables have six, and data.type indexes both, so only types 0
    * to 3 fit.
    */
   private short[] portraitIds = new short[]{16607, 16608, 16609, 16172};
   private int itemIndex;
   private boolean compact;
   protected LotInfo data;
   protected int tier;
   protected int slot;
   protected boolean isBonus;


   public static int getBaseWidth() {
      ensureScaled();
      return baseWidth;
   }

   public static int getBaseHeight() {
      ensureScaled();
      return baseHeight;
   }

   public static int snapWidth(int tier) {
      return widthTable[tier] / 16 * 16;
   }

   // Halves the base sizes once when the configuration flag is set.
   private static void ensureScaled() {
      if(!configApplied) {
         configApplied = true;
         if(ServiceConfig.pendingSync) {
            baseWidth /= 2;
            baseHeight /= 2;
            rowSpacing /= 2;
         }

      }
   }

   public StatResultPanel(int x, int y, LotInfo data, int slot, boolean compact) {
      super(x, y);
      ensureScaled();
      this.setWidth(baseWidth);
      this.setHeight(baseHeight);
      this.itemIndex = data.type;
      this.compact = compact;
      this.data = data;
      this.tier = data.type;
      this.slot = slot;
      // The entry counts as bonus when its unlock level is above the time level from the ranch lot
      // score. Bonus entries get a level badge and show a dialog when tapped.
      this.isBonus = data.unlockLevel > CurrencyTracker.getTimeLevel(GameData.ranch.lot.score);
      int portraitW = widthTable[this.tier] / 16 * 16;
      int portraitH = heightTable[this.tier] / 16 * 16;
      Panel portraitPanel = new Panel(1, 0, 0, portraitW, portraitH);
      // The width grows by the portrait width so the cost column sits to the right.
      this.setWidth(baseWidth + portraitW);
      AnimatedActor sprite = new AnimatedActor(this.portraitIds[this.tier]);
      sprite.setTarget(portraitW, portraitH);
      sprite.setOrigin(portraitW / 2, portraitH);
      sprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
      // Compact cards have no button, so the portrait panel produces no code 1.
      if(!this.compact) {
         SimpleButton item = new SimpleButton(0, 0, portraitW, portraitH);
         item.setColor(1, 1);
         portraitPanel.addChild(item);
      }

      Widget icon = new ObjectSprite(sprite, xPercents[this.tier] * portraitW / 100, yPercents[this.tier] * portraitH / 100, false);
      icon.scale = scales[this.tier];
      portraitPanel.addChild(icon);
      if(this.isBonus) {
         Panel labelPanel = new Panel(1, 0, 0, portraitW, portraitH);
         portraitPanel.addChild(labelPanel);
         TextDraw.addIconValue(portraitPanel, portraitW - 24, portraitH - 25, 0x1266, data.unlockLevel);
      }

      this.addChild(portraitPanel);
      // The gap is 10, or 5 after halving. Example with all three costs: crown at 10, ruby at 70,
      // sapphire at 130 and build time at 190. With no costs, the build time is at 10.
      int iconGap = rowSpacing / 5;
      int iconY;
      if(data.crownCost > 0) {
         TextDraw.addIconCountToElement(this, portraitW + iconGap, iconGap, 0x11fb, data.crownCost);
         iconY = rowSpacing + iconGap + iconGap;
      } else {
         iconY = iconGap;
      }

      if(data.rubyCost > 0) {
         TextDraw.addIconCountToElement(this, portraitW + iconGap, iconY, 0x11fa, data.rubyCost);
         iconY += rowSpacing + iconGap;
      }

      if(data.sapphireCost > 0) {
         TextDraw.addIconCountToElement(this, portraitW + iconGap, iconY, 0x11f9, data.sapphireCost);
         iconY += rowSpacing + iconGap;
      }

      // The build time is always drawn, below whichever cost rows were added.
      TextDraw.addIconValue(this, iconGap + portraitW, iconY, 0x11fe, data.buildTime);
   }

   @Override
   public final int update() {
      int result = super.update();
      if(result == 1) {
         // The cast happens before the branch, so the top screen must be a HorseListScreen
         // whenever code 1 arrives.
         HorseListScreen s = (HorseListScreen)ScreenManager.peek();
         if(this.isBonus) {
            ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2424844), 0x1235, -1));
         } else {
            ScreenManager.push(new ShopItemScreen(this.data, this.itemIndex, s));
         }
      }

      return result;
   }
}
