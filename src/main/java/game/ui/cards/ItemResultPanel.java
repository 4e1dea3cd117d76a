/*
 * A card widget for one ShopData entry. On its left is a sprite panel sized by shop type, with
 * payout and payout-time figures below it. When none of the item is idle, cost rows appear on the
 * right. The static base sizes are halved once when pendingSync is set, and ensureScaled runs
 * before any static size is read or a card is built. update reacts to button code 1 in one of
 * three ways, depending on ownership and bonus state.
 */
package game.ui.cards;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.game.ranch.RanchShopView;
import app.ellatec.soap.ShopData;
import app.sprite.AnimatedActor;
import app.ui.ellatec.ShopDetailScreen;
import app.ui.ellatec.ShopListScreen;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.draw.TextDraw;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class ItemResultPanel extends Widget {

   private static int baseWidth = 110;
   private static int baseHeight = 200;
   private static int rowSpacing = 50;
   /**
    * Each table is indexed by tier (data.shopType) and has six entries, so only shop types 0 to 5
    * fit.
    */
   private static int[] scales = new int[]{'\ufde8', '\ufde8', '\ufde8', '\ufde8', '\ufde8', '\ufde8'};
   private static int[] widthTable = new int[]{96, 96, 96, 96, 96, 96};
   private static int[] heightTable = new int[]{160, 160, 160, 160, 160, 160};
   private static int[] xPercents = new int[]{50, 50, 50, 50, 50, 50};
   private static int[] yPercents = new int[]{45, 45, 45, 45, 45, 45};
   private static boolean configApplied = false;
   private int itemIndex;
   private boolean compact;
   protected ShopData data;
   protected int tier;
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
      // Rounds down to a multiple of 16. For example, 96 stays 96 and 100 would become 96.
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

   public ItemResultPanel(int x, int y, ShopData data, boolean compact) {
      super(x, y);
      ensureScaled();
      this.setWidth(baseWidth);
      this.setHeight(baseHeight);
      this.itemIndex = data.type;
      this.compact = compact;
      this.data = data;
      this.tier = data.shopType;
      // An item counts as bonus when its unlock level is above the time level derived from the
      // ranch lot score. Bonus items get a level badge and show a dialog when tapped instead of
      // opening details.
      this.isBonus = data.unlockLevel > CurrencyTracker.getTimeLevel(GameData.ranch.lot.score);
      int itemW = widthTable[this.tier] / 16 * 16;
      int itemH = heightTable[this.tier] / 16 * 16;
      Panel itemPanel = new Panel(1, 0, 0, itemW, itemH);
      // The card is widened by the sprite width so the cost column fits to its right. For example,
      // 110 + 96 = 206.
      this.setWidth(baseWidth + itemW);
      boolean owned = GameData.countIdleOf(this.data) > 0;
      AnimatedActor sprite = new AnimatedActor(RanchShopView.spriteFrames[data.shopType][data.featureId]);
      sprite.setTarget(itemW, itemH);
      sprite.setOrigin(itemW / 2, itemH);
      // Picks a random starting frame from MersenneTwister.nextRange(0, 1000).
      sprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
      // Compact cards get no button, so tapping the sprite panel does not produce code 1.
      if(!this.compact) {
         SimpleButton btn = new SimpleButton(0, 0, itemW, itemH);
         btn.setColor(1, 1);
         itemPanel.addChild(btn);
      }

      Widget icon = new ObjectSprite(sprite, xPercents[this.tier] * itemW / 100, yPercents[this.tier] * itemH / 100, false);
      icon.scale = scales[this.tier];
      itemPanel.addChild(icon);
      if(this.isBonus) {
         Panel labelPanel = new Panel(1, 0, 0, itemW, itemH);
         itemPanel.addChild(labelPanel);
         TextDraw.addIconValue(itemPanel, itemW - 24, itemH - 25, 0x1266, data.unlockLevel);
      }

      this.addChild(itemPanel);
      // The padding is 5, or 2 once rowSpacing has been halved to 25.
      int pad = rowSpacing / 10;
      // Payouts are drawn at 60% of the sprite height (96 for 160). The sapphire payout shares
      // that spot with the crown or ruby payout, and crown takes precedence over ruby.
      if(data.sapphirePayout > 0) {
         TextDraw.addIconCountToElement(this, pad, itemH * 60 / 100, 0x11f9, data.sapphirePayout);
      }

      if(data.crownPayout > 0) {
         TextDraw.addIconCountToElement(this, pad, itemH * 60 / 100, 0x11fc, data.crownPayout);
      } else if(data.rubyPayout > 0) {
         TextDraw.addIconCountToElement(this, pad, itemH * 60 / 100, 0x11fd, data.rubyPayout);
      }

      TextDraw.addIconValue(this, pad, itemH * 80 / 100, 0x1216, data.payoutTime);
      // Costs are listed only when no idle copy is owned. A crown row takes rowSpacing + 2 * pad,
      // so with 50 and 5 ruby goes at 60 and sapphire at 115. Without a crown cost, ruby starts at
      // pad.
      if(!owned) {
         int rowY;
         if(data.crownCost > 0) {
            TextDraw.addIconCountToElement(this, itemW + pad, pad, 0x11fb, data.crownCost);
            rowY = rowSpacing + pad + pad;
         } else {
            rowY = pad;
         }

         if(data.rubyCost > 0) {
            TextDraw.addIconCountToElement(this, itemW + pad, rowY, 0x11fa, data.rubyCost);
            rowY += rowSpacing + pad;
         }

         if(data.sapphireCost > 0) {
            TextDraw.addIconCountToElement(this, itemW + pad, rowY, 0x11f9, data.sapphireCost);
         }
      }

   }

   @Override
   public final int update() {
      int result = super.update();
      if(result == 1) {
         // The cast happens before the branch, so the top screen must be a ShopListScreen whenever
         // code 1 arrives.
         ShopListScreen s = (ShopListScreen)ScreenManager.peek();
         if(GameData.countIdleOf(this.data) > 0) {
            // An owned item is chosen directly, and then every screen is popped until the stack is
            // empty.
            ShopListScreen.chooseItem(this.data.type);

            while(!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }
         } else if(this.isBonus) {
            ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2424845), 0x1235, -1));
         } else {
            ScreenManager.push(new ShopDetailScreen(this.data, s));
         }
      }

      return result;
   }
}
