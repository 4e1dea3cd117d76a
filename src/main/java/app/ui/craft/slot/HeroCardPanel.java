/*
 * Builds a clickable hero card widget for one StaticItem: a sprite panel, an optional new-item
 * badge, and a column of requirement labels to its right that appears only while the player has
 * none in stock. Unlike the pen-shop card, the size, scale and cost tables are indexed by item.id,
 * and item.cost picks the sprite column. Layout statics are shared by every instance and are
 * settled once by initStatics, called from the constructor and both getters. On activation, update
 * either sends a placement and empties the scene stack, shows a dialog for rare items, or pushes a
 * placement screen.
 */
package app.ui.craft.slot;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.farm.ranch.CountdownSprite;
import app.farm.ranch.GameState;
import app.ellatec.ui.LotPlacementScreen;
import app.ellatec.ui.RanchResultScreen;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.StaticItem;

public final class HeroCardPanel extends Widget {
   /**
    * Base widget size and row padding; halved on first use when ServiceConfig.paused is set (255
    * to 127, 200 to 100, 50 to 25).
    */
   private static int panelWidth = 255;
   private static int panelHeight = 200;

   private static int padding = 50;

   /**
    * Tables read at item.id; sizes are rounded down to a multiple of 32 before use, and costs is
    * copied into the marker's scale field.
    */
   private static int[] costs = new int[]{50000, 50000, 40000, 34000, 35000, 42000, 45000, 42000, 44000, 50000, 40000, 50000, 50000, 50000, 50000};
   private static int[] widthTable = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
   private static int[] heightTable = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
   private static int[] scaleXTable = new int[]{50, 50, 45, 45, 45, 55, 45, 55, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
   private static int[] scaleYTable = new int[]{90, 90, 75, 80, 75, 80, 75, 65, 85, 85, 85, 60, 80, 80, 90, 90, 90, 90, 80, 50, 50};
   private static boolean initialized = false;
   private int typeIndex;
   private int levelIndex;
   private boolean compact;
   protected StaticItem data;
   protected boolean isRare;

   public HeroCardPanel(int x, int y, StaticItem item, boolean compact) {
      super(x, y);
      initStatics();
      this.setWidth(panelWidth);
      this.setHeight(panelHeight);
      this.typeIndex = item.id;
      // item.cost is stored as levelIndex and picks the column of CountdownSprite.spriteTable for
      // this id.
      this.levelIndex = item.cost;
      this.compact = compact;
      this.data = item;
      // Rare when the item's rate exceeds the level CurrencyTracker maps the player's rank to.
      this.isRare = item.rate > CurrencyTracker.levelForRank(GameState.session.profile.rank);
      int cardWidth = widthTable[this.typeIndex] / 32 * 32;
      int cardHeight = heightTable[this.typeIndex] / 32 * 32;
      Panel cardPanel = new Panel(1, 0, 0, cardWidth, cardHeight);
      // The widget widens by the card width (255 + 192 = 447) while its height stays at
      // panelHeight.
      this.setWidth(panelWidth + cardWidth);
      boolean inStock = GameState.stockOf(this.data) > 0;
      SpritePlayer sprite = new SpritePlayer(CountdownSprite.spriteTable[this.typeIndex][this.levelIndex]);
      sprite.setTarget(cardWidth, cardHeight);
      sprite.setOrigin(cardWidth / 2, cardHeight);
      // Compact cards get no HoverZone.
      if (!this.compact) {
         HoverZone hoverZone = new HoverZone(0, 0, cardWidth, cardHeight);
         hoverZone.setInset(1, 1);
         cardPanel.addChild(hoverZone);
      }

      // The marker is sized as a percentage of the card with truncating division: for id 0, 50% of
      // 192 is 96 and 90% of 192 is 172.
      Widget marker = new TargetMarker(sprite, scaleXTable[this.typeIndex] * cardWidth / 100, scaleYTable[this.typeIndex] * cardHeight / 100, false);
      marker.scale = costs[this.typeIndex];
      cardPanel.addChild(marker);
      // New items get a badge marker that spans the whole card.
      if (item.isNew) {
         SpritePlayer badgeSprite = new SpritePlayer((short)14568);
         cardPanel.addChild(new TargetMarker(badgeSprite, cardWidth, cardHeight, false));
      }

      if (this.isRare) {
         cardPanel.addChild(new Panel(1, 0, 0, cardWidth, cardHeight));
         // The rate number is drawn 48 pixels in from the bottom-right corner, at (144, 144) on a
         // 192 card.
         HudText.drawNumber(cardPanel, cardWidth - 48, cardHeight - 48, 4710, item.rate);
      }

      this.addChild(cardPanel);
      if (!inStock) {
         // gap is a fifth of padding: 10, or 5 once padding is halved.
         int gap = padding / 5;
         int rowY;
         // Only positive values get a row: with padding 50, cookTime at y 10, then rows at 70, 130
         // and 190; amount is drawn as a message rather than a label.
         if (item.cookTime > 0) {
            HudText.drawLabel(this, cardWidth + gap, gap, 4603, item.cookTime);
            rowY = padding + gap + gap;
         } else {
            rowY = gap;
         }

         if (item.level > 0) {
            HudText.drawLabel(this, cardWidth + gap, rowY, 4602, item.level);
            rowY += padding + gap;
         }

         if (item.price > 0) {
            HudText.drawLabel(this, cardWidth + gap, rowY, 4601, item.price);
            rowY += padding + gap;
         }

         if (item.amount > 0) {
            HudText.drawMessage(this, cardWidth + gap, rowY, 4606, item.amount);
            rowY += padding;
         }
      }

   }

   /**
    * Both getters call initStatics first so they return the possibly halved values.
    */
   public static int getBaseWidth() {
      initStatics();
      return panelWidth;
   }

   public static int getBaseHeight() {
      initStatics();
      return panelHeight;
   }

   // Halves the layout sizes once when the config flag is set.
   private static void initStatics() {
      if (!initialized) {
         // The flag is set before the check, so the halving happens at most once per run.
         initialized = true;
         if (ServiceConfig.paused) {
            panelWidth /= 2;
            panelHeight /= 2;
            padding /= 2;
         }

      }
   }

   @Override
   public final int update() {
      int result = super.update();
      // A result of 1 from the base update is treated as activation; every result is returned
      // unchanged.
      if (result == 1) {
         // The cast requires the top scene to be a RanchResultScreen, even on branches that never
         // use it.
         RanchResultScreen screen = (RanchResultScreen)SceneManager.peek();
         if (GameState.stockOf(this.data) > 0) {
            // For an owned item, its cost, level and price are sent as a placement, then every
            // scene is popped.
            RanchResultScreen.sendPlacement(this.data.cost, this.data.level, this.data.price);

            while(!SceneManager.isEmpty()) {
               SceneManager.pop();
            }
         } else if (this.isRare) {
            // Not in stock and rare: a dialog opens and no screen is pushed.
            SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(2424842), 4661, -1));
         } else {
            // Otherwise the placement screen is pushed with the current result screen passed to
            // it.
            SceneManager.push(new LotPlacementScreen(this.data, screen));
         }
      }

      return result;
   }
}
