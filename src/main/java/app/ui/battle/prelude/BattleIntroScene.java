/*
 * Builds a tile for one ConcertItem: a framed sprite chosen by the item's type and featureId,
 * optional new and bonus badges, and, when no slot is free, a column of cost labels to its right.
 * The per-type tables are indexed by battleInfo.type, and the base sizes are scaled once, in the
 * same way as the postcard rows. When update reports result 1, it applies the item and empties the
 * screen stack, shows a popup for a bonus item, or opens the item scene over the grid screen.
 */
package app.ui.battle.prelude;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.ConcertItem;
import app.media.Sprite;
import app.bridalix.game.BridalixGame;
import app.bridalix.screen2.ItemGridScreen;
import app.bridalix.screen2.BridalixItemScene;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class BattleIntroScene extends Widget {

   /**
    * These base sizes are halved once if the tutorial is done; baseSpacing sets the gap between
    * cost labels.
    */
   private static int baseWidth = 255;
   private static int baseHeight = 200;
   private static int baseSpacing = 50;
   /**
    * The row is picked by type and the column by featureId, so featureId must be below that row's
    * length.
    */
   private static short[][] tileCodes = new short[][]{
      {15956, 15956, 15958, 15957, 15955},
      {16287, 16288, 16289, 16290, 16291, 16292, 16293, 16294, 16295, 16296, 16297, 16298, 16299, 16300, 16301, 16302, 16303, 16304, 16305, 16306, 16307, 16308, 16309, 16310},
      {16319, 16311, 16312, 16313, 16314, 16315, 16316, 16317, 16318, 16320, 16321, 16322, 16323, 16324, 16325, 16326, 16327, 16328, 16329, 16330, 16331, 16332, 16333, 16334, 16335},
      {16008, 16015, 16016, 16027, 16009, 16020, 16021, 16028, 16010, 16017, 16014, 16029, 16011, 16022, 16023, 16030, 16012, 16024, 16025, 16031, 16013, 16018, 16019, 16026},
      {16057, 16065, 16066, 16077, 16058, 16073, 16074, 16078, 16059, 16063, 16064, 16079, 16060, 16070, 16071, 16080, 16061, 16072, 16067, 16075, 16062, 16068, 16069, 16076}
   };
   /**
    * Per-type tables, all indexed by battleInfo.type; the width and height tables size the frame,
    * while rowSpacings and columnPercents place the model inside it.
    */
   private static int[] rewardLimits = new int[]{50000, 65536, 65536, 40000, 46000, 50000};
   private static int[] frameWidths = new int[]{192, 250, 250, 192, 192, 192};
   private static int[] frameHeights = new int[]{192, 192, 192, 192, 192, 192};
   private static int[] rowSpacings = new int[]{50, 50, 50, 45, 45, 55};
   private static int[] columnPercents = new int[]{90, 80, 30, 70, 50, 65};
   private static boolean initialized = false;
   private int typeIndex;
   private int variant;
   private boolean isAway;
   protected ConcertItem battleInfo;
   protected boolean hasBonus;


   public BattleIntroScene(int x, int y, ConcertItem battleInfo, boolean isAway) {
      super(x, y);
      applyScale();
      this.setWidth(baseWidth);
      this.setHeight(baseHeight);
      this.typeIndex = battleInfo.type;
      this.variant = battleInfo.featureId;
      this.isAway = isAway;
      this.battleInfo = battleInfo;
      // Bonus when the entry's unlockLevel is above the level for the current stage. It then
      // decides between the popup and the item scene in update.
      this.hasBonus = battleInfo.unlockLevel > CurrencyLedger.getLevelForTime(BridalixGame.stage.id);
      // Frame sizes are rounded down to a multiple of 32, so 250 becomes 224 while 192 stays 192.
      int width = frameWidths[this.typeIndex] / 32 * 32;
      int height = frameHeights[this.typeIndex] / 32 * 32;
      AlignedTile frame = new AlignedTile(1, 0, 0, width, height);
      // The width is reset to include the frame, so that the cost labels beside it fall inside the
      // widget.
      this.setWidth(baseWidth + width);
      byte hasSlots = 0;
      if(BridalixGame.countAvailableSlots(this.battleInfo) > 0) {
         hasSlots = 1;
      }

      Sprite sprite = new Sprite(tileCodes[this.typeIndex][this.variant]);
      sprite.setTarget(width, height);
      // The sprite is anchored at the bottom centre of the frame.
      sprite.setCurrentPosition(width / 2, height);
      // Away tiles get no button over the frame.
      if(!this.isAway) {
         SimpleButton button = new SimpleButton(0, 0, width, height);
         button.setColor(1, 1);
         frame.addChild(button);
      }

      // The model is placed by percentages of the frame: for type 1, 50% of 224 is 112 and 80% of
      // 192 is 153.
      Widget model = new ModelWidget(sprite, rowSpacings[this.typeIndex] * width / 100, columnPercents[this.typeIndex] * height / 100, false);
      model.opacity = rewardLimits[this.typeIndex];
      frame.addChild(model);
      if(battleInfo.isNew) {
         // The new badge sits at the frame's bottom-right corner.
         model = new ModelWidget(new Sprite((short)14568), width, height, false);
         frame.addChild(model);
      }

      if(this.hasBonus) {
         frame.addChild(new AlignedTile(1, 0, 0, width, height));
         // The label is inset 57 and 56 from the bottom-right corner and shows unlockLevel.
         TextDrawer.drawPercentLabel(frame, width - 57, height - 56, 4642, battleInfo.unlockLevel);
      }

      this.addChild(frame);
      // cost labels are only shown while no slot is available
      if(hasSlots == 0) {
         // Each cost that is present takes one line and moves the next one down by baseSpacing
         // plus margin: at baseSpacing 50 the margin is 10, so crown and ruby costs go at y 10 and
         // 70, and a sapphire cost would follow at 130.
         int margin = baseSpacing / 5;
         int rowY = margin;
         if(battleInfo.crownCost > 0) {
            TextDrawer.drawNumberLabel(this, width + margin, margin, 4603, battleInfo.crownCost);
            rowY = margin + baseSpacing + margin;
         }

         if(battleInfo.rubyCost > 0) {
            TextDrawer.drawNumberLabel(this, width + margin, rowY, 4602, battleInfo.rubyCost);
            rowY += baseSpacing + margin;
         }

         if(battleInfo.sapphireCost > 0) {
            TextDrawer.drawNumberLabel(this, width + margin, rowY, 4601, battleInfo.sapphireCost);
            rowY += baseSpacing + margin;
         }

         if(battleInfo.buildTime > 0) {
            TextDrawer.drawPercentLabel(this, width + margin, rowY, 4606, battleInfo.buildTime);
            rowY += baseSpacing + margin;
         }
      }

   }

   public static int getBaseWidth() {
      // Scaling is applied first, so callers sizing a layout get the same width that instances
      // use.
      applyScale();
      return baseWidth;
   }

   public static int getBaseHeight() {
      applyScale();
      return baseHeight;
   }

   private static void applyScale() {
      if(!initialized) {
         initialized = true;
         if(ServerConfig.tutorialDone) {
            baseWidth /= 2;
            baseHeight /= 2;
            baseSpacing /= 2;
         }
      }

   }

   @Override
   public final int update() {
      int result = super.update();
      if(result == 1) {
         // The top screen must be an ItemGridScreen; it is taken before any push so the item scene
         // can be given it.
         ItemGridScreen gridScreen = (ItemGridScreen)ScreenManager.peek();
         // With a free slot, the item is applied at its ruby and sapphire cost and every screen is
         // popped.
         if(BridalixGame.countAvailableSlots(this.battleInfo) > 0) {
            ItemGridScreen.applyItem(this.battleInfo.featureId, this.battleInfo.rubyCost, this.battleInfo.sapphireCost);

            while(!ScreenManager.isEmpty()) {
               ScreenManager.pop();
            }
         } else if(this.hasBonus) {
            ScreenManager.peek().showPopup(new Popup((String)null, StringTable.getString(2424839), 4661, -1));
         } else {
            MusicSequencer.switchTrack(6, 0, true, true);
            MusicSequencer.stopMusic();
            ScreenManager.push(new BridalixItemScene(this.battleInfo, gridScreen));
         }
      }

      return result;
   }
}
