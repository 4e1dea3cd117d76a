/*
 * Builds a clickable troop card widget for one ShopEntry: a sprite panel, a column of cost labels
 * to its right, and a closing message row. Unlike the other cards it never checks stock, so the
 * cost rows are always laid out. Layout statics are shared by every instance and are settled once
 * by initStatics, called from the constructor and both getters. On activation, update shows a
 * dialog for rare entries and otherwise pushes a shop item screen.
 */
package app.ui.craft.slot;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import app.ellatec.ui.RanchShopScreen;
import app.ellatec.ui.ShopItemScreen;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.ShopEntry;

public final class TroopCardPanel extends Widget {
   /**
    * Base widget size and row spacing; halved on first use when ServiceConfig.paused is set (110
    * to 55, 200 to 100, 50 to 25).
    */
   private static int originWidth = 110;
   private static int originHeight = 200;

   private static int spacing = 50;

   /**
    * Tables read at entry.id; sizes are rounded down to a multiple of 32, so a 192 by 320 card
    * results.
    */
   private static int[] costs = new int[]{42000, 42000, 42000, 42000, 42000, 42000};
   private static int[] widthTable = new int[]{192, 192, 192, 192, 192, 192};
   private static int[] heightTable = new int[]{320, 320, 320, 320, 320, 320};
   private static int[] scaleXTable = new int[]{50, 50, 50, 50, 50, 50};
   private static int[] scaleYTable = new int[]{88, 88, 88, 88, 88, 88};
   private static boolean initialized = false;
   /**
    * Sprite ids picked by entry.id.
    */
   private short[] tileIds = new short[]{16607, 16608, 16609, 16172};
   private int ownerId;
   private boolean compact;
   protected ShopEntry data;
   protected int typeIndex;
   protected int level;
   protected boolean isRare;

   public TroopCardPanel(int x, int y, ShopEntry entry, int level, boolean compact) {
      super(x, y);
      initStatics();
      this.setWidth(originWidth);
      this.setHeight(originHeight);
      // ownerId and typeIndex both hold entry.id; ownerId is passed to the shop item screen.
      this.ownerId = entry.id;
      this.compact = compact;
      this.data = entry;
      this.typeIndex = entry.id;
      this.level = level;
      // Rare when the entry's rate exceeds the level CurrencyTracker maps the player's rank to.
      this.isRare = entry.rate > CurrencyTracker.levelForRank(GameState.session.profile.rank);
      int cardWidth = widthTable[this.typeIndex] / 32 * 32;
      int cardHeight = heightTable[this.typeIndex] / 32 * 32;
      Panel cardPanel = new Panel(1, 0, 0, cardWidth, cardHeight);
      // The widget widens by the card width (110 + 192 = 302) while its height stays at
      // originHeight.
      this.setWidth(originWidth + cardWidth);
      SpritePlayer sprite = new SpritePlayer(this.tileIds[this.typeIndex]);
      sprite.setTarget(cardWidth, cardHeight);
      sprite.setOrigin(cardWidth / 2, cardHeight);
      // Each card gets its own random opacity value in the range 0 to 1000.
      sprite.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
      if (!this.compact) {
         HoverZone hoverZone = new HoverZone(0, 0, cardWidth, cardHeight);
         hoverZone.setInset(1, 1);
         cardPanel.addChild(hoverZone);
      }

      // The marker is sized as a percentage with truncating division: 50% of 192 is 96 and 88% of
      // 320 is 281.
      Widget marker = new TargetMarker(sprite, scaleXTable[this.typeIndex] * cardWidth / 100, scaleYTable[this.typeIndex] * cardHeight / 100, false);
      marker.scale = costs[this.typeIndex];
      cardPanel.addChild(marker);
      if (this.isRare) {
         cardPanel.addChild(new Panel(1, 0, 0, cardWidth, cardHeight));
         // The rate number is drawn at (144, 272) on a 192 by 320 card.
         HudText.drawNumber(cardPanel, cardWidth - 48, cardHeight - 48, 4710, entry.rate);
      }

      this.addChild(cardPanel);
      // gap is a fifth of spacing: 10, or 5 once halved.
      int gap = spacing / 5;
      int rowY;
      // Rows are added only for positive costs: costA at y 10, then rows at 70, 130 and 190 with
      // spacing 50.
      if (entry.costA > 0) {
         HudText.drawLabel(this, cardWidth + gap, gap, 4603, entry.costA);
         rowY = spacing + gap + gap;
      } else {
         rowY = gap;
      }

      if (entry.costB > 0) {
         HudText.drawLabel(this, cardWidth + gap, rowY, 4602, entry.costB);
         rowY += spacing + gap;
      }

      if (entry.costC > 0) {
         HudText.drawLabel(this, cardWidth + gap, rowY, 4601, entry.costC);
         rowY += spacing + gap;
      }

      // bottomValue is always drawn, in the next free row.
      HudText.drawMessage(this, cardWidth + gap, rowY, 4606, entry.bottomValue);
      rowY += spacing;
   }

   /**
    * Rounds the per-id width to a multiple of 32; it skips initStatics because the tables are
    * never halved.
    */
   public static int widthFor(int index) {
      return widthTable[index] / 32 * 32;
   }

   public static int getOriginWidth() {
      initStatics();
      return originWidth;
   }

   public static int getOriginHeight() {
      initStatics();
      return originHeight;
   }

   // Halves the layout sizes once when the config flag is set.
   private static void initStatics() {
      if (!initialized) {
         // The flag is set first, so the halving happens at most once per run.
         initialized = true;
         if (ServiceConfig.paused) {
            originWidth /= 2;
            originHeight /= 2;
            spacing /= 2;
         }

      }
   }

   @Override
   public final int update() {
      int result = super.update();
      if (result == 1) {
         // The cast requires the top scene to be a RanchShopScreen.
         RanchShopScreen screen = (RanchShopScreen)SceneManager.peek();
         // Rare entries get only a dialog; all others open the shop item screen, with no stock
         // check.
         if (this.isRare) {
            SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(2424844), 4661, -1));
         } else {
            SceneManager.push(new ShopItemScreen(this.data, this.ownerId, screen));
         }
      }

      return result;
   }
}
