/*
 * Builds a clickable pen-shop card widget for one EllaTecShopItem: a sprite panel at the left,
 * bonus labels and a score message drawn near its left side, and a column of cost labels to its
 * right that appears only while the player has none in stock. The layout statics are shared by
 * every instance and are settled once by initStatics, which the constructor and both origin
 * getters call before reading them. When the card is activated, update either selects the owned
 * item and empties the scene stack, shows a dialog for rare items, or pushes a detail screen.
 */
package app.ui.craft.slot;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import app.farm.ranch.RanchPlot;
import app.ellatec.ui.PenShopItemScreen;
import app.ellatec.ui.PenShopScreen;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.EllaTecShopItem;

/**
 * Pen shop card for a EllaTecShopItem. Card size, anchor and scale follow item.level, not
 * item.id.
 */
public final class ChampionCardPanel extends Widget {
   /**
    * Base widget width and height before the card width is added; with spacing they are halved on
    * first use when ServiceConfig.paused is set (110 to 55, 200 to 100, 50 to 25).
    */
   private static int originX = 110;
   private static int originY = 200;

   private static int spacing = 50;

   /**
    * Per-level tables read at item.level. Sizes are rounded down to a multiple of 32 before use,
    * so 192 and 320 pass unchanged while 200 would become 192; costs is copied into the marker's
    * scale field.
    */
   private static int[] costs = new int[]{65000, 65000, 65000, 65000, 65000, 65000};
   private static int[] widthTable = new int[]{192, 192, 192, 192, 192, 192};
   private static int[] heightTable = new int[]{320, 320, 320, 320, 320, 320};
   private static int[] scaleXTable = new int[]{50, 50, 50, 50, 50, 50};
   private static int[] scaleYTable = new int[]{40, 40, 40, 40, 40, 40};
   private static boolean initialized = false;
   private int typeIndex;
   private boolean compact;
   protected EllaTecShopItem data;
   protected int levelIndex;
   protected boolean isRare;

   public ChampionCardPanel(int x, int y, EllaTecShopItem item, boolean compact) {
      super(x, y);
      initStatics();
      this.setWidth(originX);
      this.setHeight(originY);
      this.typeIndex = item.id;
      this.compact = compact;
      this.data = item;
      this.levelIndex = item.level;
      // A card is rare when the item's rate exceeds the level that CurrencyTracker maps the
      // player's rank to; rare cards get an overlay and the rate number, and update shows a dialog
      // for them instead of opening the item screen.
      this.isRare = item.rate > CurrencyTracker.levelForRank(GameState.session.profile.rank);
      int cardWidth = widthTable[this.levelIndex] / 32 * 32;
      int cardHeight = heightTable[this.levelIndex] / 32 * 32;
      Panel cardPanel = new Panel(1, 0, 0, cardWidth, cardHeight);
      // The widget widens by the card width (110 + 192 = 302, or 55 + 192 once halved) while its
      // height stays at originY.
      this.setWidth(originX + cardWidth);
      // Stock is read once here for layout; update reads it again on each activation.
      boolean inStock = GameState.stockOf(this.data) > 0;
      SpritePlayer sprite = new SpritePlayer(RanchPlot.frameIds[item.level][item.variant]);
      sprite.setTarget(cardWidth, cardHeight);
      sprite.setOrigin(cardWidth / 2, cardHeight);
      // Each card gets its own random opacity value from MersenneTwister in the range 0 to 1000.
      sprite.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
      // Compact cards get no HoverZone.
      if (!this.compact) {
         HoverZone hoverZone = new HoverZone(0, 0, cardWidth, cardHeight);
         hoverZone.setInset(1, 1);
         cardPanel.addChild(hoverZone);
      }

      // The marker is sized as a percentage of the card with truncating integer division: 50% of
      // 192 is 96 wide and 40% of 320 is 128 high.
      TargetMarker marker = new TargetMarker(sprite, scaleXTable[this.levelIndex] * cardWidth / 100, scaleYTable[this.levelIndex] * cardHeight / 100, false);
      marker.scale = costs[this.levelIndex];
      cardPanel.addChild(marker);
      if (this.isRare) {
         cardPanel.addChild(new Panel(1, 0, 0, cardWidth, cardHeight));
         // The rate number sits 48 pixels in from the bottom-right corner, at (144, 272) on a 192
         // by 320 card.
         HudText.drawNumber(cardPanel, cardWidth - 48, cardHeight - 48, 4710, item.rate);
      }

      this.addChild(cardPanel);
      // gap is a tenth of spacing: 5, or 2 once spacing is halved to 25.
      int gap = spacing / 10;
      int bonusY = cardHeight * 60 / 100;
      if (item.bonusA > 0) {
         // Bonus labels sit in the left margin at 60% of card height (192 for a 320 card). When
         // bonusA shows, the next bonus label moves up one row.
         HudText.drawLabel(this, gap, bonusY, 4601, item.bonusA);
         bonusY -= spacing + gap;
      }

      // At most one of bonusB and bonusC is shown; bonusC only when bonusB is not positive.
      if (item.bonusB > 0) {
         HudText.drawLabel(this, gap, bonusY, 4604, item.bonusB);
      } else if (item.bonusC > 0) {
         HudText.drawLabel(this, gap, bonusY, 4605, item.bonusC);
      }

      // The score message is always drawn, at 80% of card height (256 on a 320 card).
      HudText.drawMessage(this, gap, cardHeight * 80 / 100, 4630, item.score);
      // Cost rows go right of the card at x = cardWidth + gap, only for positive costs: with
      // spacing 50, costA at y 5, the next row at 60, then 115.
      if (!inStock) {
         int rowY;
         if (item.costA > 0) {
            HudText.drawLabel(this, cardWidth + gap, gap, 4603, item.costA);
            rowY = spacing + gap + gap;
         } else {
            rowY = gap;
         }

         if (item.costB > 0) {
            HudText.drawLabel(this, cardWidth + gap, rowY, 4602, item.costB);
            rowY += spacing + gap;
         }

         if (item.costC > 0) {
            HudText.drawLabel(this, cardWidth + gap, rowY, 4601, item.costC);
            rowY += spacing + gap;
         }

         rowY += spacing;
      }

   }

   /**
    * Rounds the per-level width to a multiple of 32 without calling initStatics, since the tables
    * are never halved.
    */
   public static int widthFor(int index) {
      return widthTable[index] / 32 * 32;
   }

   public static int getOriginX() {
      initStatics();
      return originX;
   }

   public static int getOriginY() {
      initStatics();
      return originY;
   }

   // Halves the layout sizes once when the config flag is set.
   private static void initStatics() {
      if (!initialized) {
         // The flag is set before the check, so later calls never halve again and a change to
         // ServiceConfig.paused after first use has no effect.
         initialized = true;
         if (ServiceConfig.paused) {
            originX /= 2;
            originY /= 2;
            spacing /= 2;
         }

      }
   }

   @Override
   public final int update() {
      // A result of 1 from the base update is treated as activation; every result is passed back
      // unchanged.
      int result = super.update();
      if (result == 1) {
         // The cast runs before any branch, so activation requires the top scene to be a
         // PenShopScreen.
         PenShopScreen screen = (PenShopScreen)SceneManager.peek();
         if (GameState.stockOf(this.data) > 0) {
            // For an owned item, select it by id, then pop scenes until the stack is empty.
            PenShopScreen.selectItem(this.data.id);

            while(!SceneManager.isEmpty()) {
               SceneManager.pop();
            }
         } else if (this.isRare) {
            // Not in stock and rare: a dialog opens on the top scene and nothing is pushed.
            SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(2424845), 4661, -1));
         } else {
            // Otherwise the item screen is pushed with the current shop screen passed to it.
            SceneManager.push(new PenShopItemScreen(this.data, screen));
         }
      }

      return result;
   }
}
