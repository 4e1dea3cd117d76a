/*
 * Builds a clickable level tile: an icon chosen by the star count of the level's animal type, an
 * optional background, and either a column of amount labels or an overlay image. On click it
 * routes to a build, upgrade or level-selection action. Static sizes are halved once through
 * initStatics when ServerConfig.tutorialDone is set, so that check must run before any size is
 * read; the constructor and both getters call it first. Game.GameData and Game.stoveData supply
 * the star counts, amounts and timing records.
 */
package app.game.stage.tile;

import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.game.render.util.TextDrawer;
import app.game.soap.AnimalType;
import app.game.soap.LongShortRecord;
import app.game.soap.StoveSlotData;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.scene.layers.ZooShopManager;
import app.screen.ScreenManager;
import app.zoo.build2.ConfirmUpgradeScreen;
import app.zoo.build2.NestBuildScreen;
import app.zoo.build2.ZooAnimalBuildScreen;
import app.zoo.lot.Game;
import app.zoo.lot.ZooLotController;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class LevelTile extends Widget {
   private StoveSlotData levelInfo;
   private boolean locked;
   private AnimalType listener;
   private int levelIndex;
   private int starCount;
   private static int baseWidth = 180;
   private static int baseHeight = 200;
   private static int margin = 50;
   /**
    * Single-entry tables; only index 0 is ever read.
    */
   private static int[] fillAlphas = new int[]{65536};
   private static int[] tileWidths = new int[]{192};
   private static int[] tileHeights = new int[]{192};
   private static int[] iconXPercents = new int[]{50};
   private static int[] iconYPercents = new int[]{50};
   /**
    * Indexed by starCount, so star counts must lie in 0 to 19.
    */
   public static short[] iconFrames = new short[]{
      15905, 15906, 15907, 15908, 15909, 15910, 15911, 15912, 15913, 15914, 15915, 15916, 15917, 15919, 15918, 15920, 15921, 15922, 15923, 15924
   };
   private static boolean staticInit = false;

   public LevelTile(int x, int y, int levelIndex, StoveSlotData levelInfo, AnimalType listener, boolean showStars) {
      super(x, y);
      initStatics();
      this.setWidth(baseWidth);
      this.setHeight(baseHeight);
      this.levelInfo = levelInfo;
      this.listener = listener;
      this.levelIndex = levelIndex;
      // locked takes the showStars argument; when it is true the background button is left out.
      this.locked = showStars;
      // Clamps a negative level to 0 in the shared levelInfo object itself, not in a copy.
      this.levelInfo.level = (short)Math.max(0, this.levelInfo.level);

      // starCount stays 0 when no animal type matches kind, which selects the first icon.
      for (int i = 0; i < Game.GameData.animalTypes.length; i++) {
         if (Game.GameData.animalTypes[i].type == this.levelInfo.kind) {
            this.starCount = Game.GameData.animalTypes[i].stars;
            break;
         }
      }

      // Tile size rounded to a multiple of 32
      int w = tileWidths[0] / 32 * 32;
      int h = tileHeights[0] / 32 * 32;
      AlignedTile root = new AlignedTile(1, 0, 0, w, h);
      // Widens the widget by the tile width: 180 + 192 = 372, or 90 + 192 = 282 after halving.
      this.setWidth(baseWidth + w);
      Sprite sprite = new Sprite(iconFrames[this.starCount]);
      sprite.setTarget(w, h);
      sprite.setCurrentPosition(w / 2, h);
      if (!this.locked) {
         SimpleButton bg = new SimpleButton(0, 0, w, h);
         bg.setColor(1, 1);
         root.addChild(bg);
      }

      // The percent tables put the model at the tile center, (96, 96) for a 192 tile.
      ModelWidget model = new ModelWidget(sprite, iconXPercents[0] * w / 100, iconYPercents[0] * h / 100, false);
      model.opacity = fillAlphas[0];
      root.addChild(model);
      if (this.levelInfo.placed) {
         if (showStars) {
            int s1 = Game.stoveData.slots[this.levelInfo.index].amount1;
            int s2 = Game.stoveData.slots[this.levelInfo.index].amount2;
            int s3 = Game.stoveData.slots[this.levelInfo.index].amount3;
            // Labels stack to the right of the tile and skip zero amounts: with margin 50 the gap
            // is 10 and rows land at y 10, 70 and 130; if s1 is 0, s2 takes y 10. After halving,
            // margin 25 gives a gap of 5.
            int gap = margin / 5;
            int offset = gap;
            if (s1 > 0) {
               TextDrawer.drawNumberLabel(this, w + gap, gap, 4603, s1);
               offset = gap + (margin + gap);
            }

            if (s2 > 0) {
               TextDrawer.drawNumberLabel(this, w + gap, offset, 4602, s2);
               offset += margin + gap;
            }

            if (s3 > 0) {
               TextDrawer.drawNumberLabel(this, gap + w, offset, 4601, s3);
               offset += margin;
            }
         } else {
            // Centers image 475 as a 93 by 125 box: (192-93)/2 = 49 and (192-125)/2 = 33.
            Vector2i pos = new Vector2i((w - 93) / 2, (h - 125) / 2);
            root.addChild(new AlignedTile(1, 0, 0, w, h));
            root.addChild(new ImageButton(475, pos.x, pos.y));
         }
      }

      this.addChild(root);
   }

   public static int getBaseWidth() {
      initStatics();
      return baseWidth;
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
            baseWidth /= 2;
            baseHeight /= 2;
            margin /= 2;
         }
      }
   }

   @Override
   public final int update() {
      // Only a result of 1 from Widget.update triggers navigation, and the result is returned
      // unchanged either way.
      int result = super.update();
      if (result == 1) {
         if (this.levelInfo.placed) {
            ScreenManager.push(new NestBuildScreen(this.levelInfo.index));
         } else {
            // A negative kind opens the animal build screen and skips the record lookup.
            if (this.levelInfo.kind < 0) {
               ScreenManager.push(new ZooAnimalBuildScreen(this.levelIndex, this.listener, this.levelInfo.index));
               return result;
            }

            // When no record matches level and kind, this freshly constructed record is used for
            // the time and shop checks.
            LongShortRecord entry = new LongShortRecord();

            for (int i = 0; i < Game.GameData.records.length; i++) {
               if (Game.GameData.records[i].animalType == this.levelInfo.level && Game.GameData.records[i].attractionNr == this.levelInfo.kind) {
                  entry = Game.GameData.records[i];
                  break;
               }
            }

            // Once elapsed seconds reach the record's finishTime, the level is selected. Otherwise
            // an upgrade is confirmed through the matching shop, or nothing happens if there is no
            // shop.
            if (CurrencyLedger.getElapsedSeconds() >= entry.finishTime) {
               Game.selectLevel(this.levelIndex);
               return result;
            }

            ZooLotController lot = ZooShopManager.findShop(entry.attractionNr, entry.animalType);
            if (lot != null) {
               ScreenManager.push(new ConfirmUpgradeScreen(lot));
            }
         }
      }

      return result;
   }
}
