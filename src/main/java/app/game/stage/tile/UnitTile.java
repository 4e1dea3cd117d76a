/*
 * Builds a shop tile for one ZooTally unit: its sprite placed by per-type tables, optional new and
 * unlock-level badges, and, when the unit is not occupied, a column of cost and build-time labels
 * to the right. A click does one of three things: it sends a placement and clears the screen
 * stack, shows a popup for units above the player's level, or opens the animal shop. Static sizes
 * are halved once in initStatics under ServerConfig.tutorialDone, so the constructor and both
 * getters call it before reading them.
 */
package app.game.stage.tile;

import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.ZooTally;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.zoo.build2.AnimalShopScreen;
import app.zoo.build2.ZooPlacementScreen;
import app.zoo.lot.Entity;
import app.zoo.lot.Game;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

/**
 * Tile for one ZooTally entry. type selects the row in each table, and featureId selects the sprite
 * frame.
 */
public final class UnitTile extends Widget {
   protected ZooTally info;
   protected boolean upgradable;
   private int unitKind;
   private int unitLevel;
   private boolean locked;
   /**
    * Used as the widget's base width and halved together with baseHeight and margin.
    */
   private static int maxAlpha = 255;
   private static int baseHeight = 200;
   private static int margin = 50;
   /**
    * type must stay below 16, the length of this table. The size and position tables hold 22
    * entries.
    */
   private static int[] fillAlphas = new int[]{50000, 50000, 40000, 34000, 35000, 42000, 45000, 42000, 44000, 50000, 40000, 50000, 50000, 50000, 50000, 50000};
   private static int[] tileWidths = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
   private static int[] tileHeights = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
   private static int[] iconXPercents = new int[]{50, 50, 45, 45, 45, 55, 45, 55, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
   private static int[] iconYPercents = new int[]{90, 90, 75, 80, 75, 80, 75, 65, 85, 85, 85, 60, 80, 80, 90, 90, 90, 90, 80, 50, 50, 50};
   private static boolean staticInit = false;

   public UnitTile(int x, int y, ZooTally info, boolean locked) {
      super(x, y);
      initStatics();
      // Replaced below once the tile width is known: 255 + 192 = 447, or 127 + 192 = 319 after
      // halving, since 255 / 2 is 127.
      this.setWidth(maxAlpha);
      this.setHeight(baseHeight);
      this.unitKind = info.type;
      this.unitLevel = info.featureId;
      this.locked = locked;
      this.info = info;
      // True when unlockLevel exceeds the level derived from the current score. unlockLevel is then
      // shown as a badge near the bottom-right corner.
      this.upgradable = info.unlockLevel > CurrencyLedger.getLevelForScore(Game.GameData.progress.score);
      // Tile size rounded to a multiple of 32
      int w = tileWidths[this.unitKind] / 32 * 32;
      int h = tileHeights[this.unitKind] / 32 * 32;
      AlignedTile root = new AlignedTile(1, 0, 0, w, h);
      this.setWidth(maxAlpha + w);
      // Ownership is read once here, while update queries getOccupancy again at click time.
      boolean isOwned = Game.getOccupancy(this.info) > 0;
      // unitFrames must have a row for unitKind with a frame at unitLevel.
      Sprite sprite = new Sprite(Entity.unitFrames[this.unitKind][this.unitLevel]);
      sprite.setTarget(w, h);
      sprite.setCurrentPosition(w / 2, h);
      if (!this.locked) {
         SimpleButton bg = new SimpleButton(0, 0, w, h);
         bg.setColor(1, 1);
         root.addChild(bg);
      }

      // For example, type 2 puts the model at 45% and 75% of 192, which is (86, 144) after integer
      // division.
      ModelWidget model = new ModelWidget(sprite, iconXPercents[this.unitKind] * w / 100, iconYPercents[this.unitKind] * h / 100, false);
      model.opacity = fillAlphas[this.unitKind];
      root.addChild(model);
      if (info.isNew) {
         // The badge sprite is anchored at the tile's bottom-right corner (w, h).
         sprite = new Sprite((short)14568);
         root.addChild(new ModelWidget(sprite, w, h, false));
      }

      if (this.upgradable) {
         root.addChild(new AlignedTile(1, 0, 0, w, h));
         // For a 192 tile the badge icon sits at (138, 140).
         TextDrawer.drawNumberLabelAt(root, w - 54, h - 52, 4709, info.unlockLevel);
      }

      this.addChild(root);
      if (!isOwned) {
         // Labels stack like LevelTile's and skip zero costs: with margin 50 and gap 10, rows sit
         // at y 10, 70, 130 and 190. Ruby and sapphire share icon frame 4602.
         int gap = margin / 5;
         int offset = gap;
         if (info.crownCost > 0) {
            TextDrawer.drawNumberLabel(this, w + gap, gap, 4603, info.crownCost);
            offset = gap + (margin + gap);
         }

         if (info.rubyCost > 0) {
            TextDrawer.drawNumberLabel(this, w + gap, offset, 4602, info.rubyCost);
            offset += margin + gap;
         }

         if (info.sapphireCost > 0) {
            TextDrawer.drawNumberLabel(this, w + gap, offset, 4602, info.sapphireCost);
            offset += margin + gap;
         }

         if (info.buildTime > 0) {
            // buildTime is shown through formatHoursMinutes.
            TextDrawer.drawPercentLabel(this, w + gap, offset, 4606, info.buildTime);
            offset += margin;
         }
      }
   }

   public static int getMaxAlpha() {
      initStatics();
      return maxAlpha;
   }

   public static int getBaseHeight() {
      initStatics();
      return baseHeight;
   }

   // Halves the base sizes once when the config flag is set
   private static void initStatics() {
      if (!staticInit) {
         staticInit = true;
         if (ServerConfig.tutorialDone) {
            maxAlpha /= 2;
            baseHeight /= 2;
            margin /= 2;
         }
      }
   }

   @Override
   public final int update() {
      int result = super.update();
      if (result == 1) {
         // The top screen must be a ZooPlacementScreen or the cast throws ClassCastException; it
         // is kept so it can be handed to the shop screen.
         ZooPlacementScreen screen = (ZooPlacementScreen)ScreenManager.peek();
         if (Game.getOccupancy(this.info) > 0) {
            // After sending, every screen is popped, so the stack ends empty.
            ZooPlacementScreen.sendPlacement(this.info.featureId, this.info.rubyCost);

            while (!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }
         } else if (this.upgradable) {
            // A unit above the player's level shows a popup with a fixed string and frame on the
            // current top screen instead of opening the shop.
            ScreenManager.peek()
               .addElement(new Popup(null, StringTable.getString(2424836), 4661, -1));
         } else {
            ScreenManager.push(new AnimalShopScreen(this.info, screen));
         }
      }

      return result;
   }
}
