/*
 * Builds one pet cell: an animated sprite inside a Panel, a tap button unless framed, markers for
 * a new or locked pet, and a column of cost rows to the right. The base sizes are static and
 * halved once if pendingSync is set. The static getters expose them so PetSelectScreen can lay out
 * its grid before creating cells. When update reports 1, the cell opens the purchase screen, or a
 * notice dialog if the pet is locked.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.StageNode;
import app.ellatec.soap.ActorDef;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class PetItemCell extends Widget {
   protected ActorDef pet;
   protected int petType;
   protected int petTier;
   protected int slot;
   protected boolean locked;
   /**
    * These tables are indexed by typeId and have three entries each, so typeId must be 0 to 2.
    */
   private static int[] scales = new int[]{98304, 98304, 65536};
   private static int[] spriteWidths = new int[]{64, 64, 64};
   private static int[] spriteHeights = new int[]{96, 96, 96};
   private static int[] anchorXPercents = new int[]{50, 50, 50};
   private static int[] anchorYPercents = new int[]{50, 65, 65};
   private boolean showFrame;
   private static int baseWidth = 110;
   private static int baseHeight = 200;
   private static int costRowHeight = 50;
   /**
    * The flag makes the halving happen at most once. Without it, every new cell would halve the
    * sizes again.
    */
   private static boolean sizesInitialized = false;

   public PetItemCell(int x, int y, ActorDef pet, int slot, boolean showFrame) {
      super(x, y);
      // This runs before setWidth and setHeight so that those calls see the halved sizes.
      initStatics();
      this.setWidth(baseWidth);
      this.setHeight(baseHeight);
      this.showFrame = showFrame;
      this.pet = pet;
      this.petType = pet.typeId;
      this.petTier = pet.quality;
      this.slot = slot;
      // The pet is locked when its starLevel is above the player level derived from playerScore.
      this.locked = pet.starLevel > CurrencyTracker.getLevelForXp(ServiceConfig.dataSet.playerScore);
      int spriteWidth = spriteWidths[this.petType] / 16 * 16;
      int spriteHeight = spriteHeights[this.petType] / 16 * 16;
      Panel layout = new Panel(1, 0, 0, spriteWidth, spriteHeight);
      // This replaces the width set earlier: base plus rounded sprite width, for example 110 + 64
      // = 174.
      this.setWidth(baseWidth + spriteWidth);
      AnimatedActor actor = new AnimatedActor(StageNode.spriteTable[this.petType][this.petTier]);
      actor.setTarget(spriteWidth, spriteHeight);
      // The origin is placed at the bottom centre of the sprite box.
      actor.setOrigin(spriteWidth / 2, spriteHeight);
      // Grid cells in PetSelectScreen pass false and get this button, which reports 1. The cell
      // shown on PetfloorConsumableScreen passes true and gets none.
      if (!this.showFrame) {
         SimpleButton button = new SimpleButton(0, 0, spriteWidth, spriteHeight);
         button.setColor(1, 1);
         layout.addChild(button);
      }

      // Anchors are percentages of the sprite box. For example, 65% of 96 gives y = 62.
      Widget sprite = new ObjectSprite(actor, anchorXPercents[this.petType] * spriteWidth / 100, anchorYPercents[this.petType] * spriteHeight / 100, false);
      sprite.scale = scales[pet.typeId];
      layout.addChild(sprite);
      if (this.pet.isNew) {
         ObjectSprite ownedMark = new ObjectSprite(new AnimatedActor((short) 14568), spriteWidth, spriteHeight, false);
         layout.addChild(ownedMark);
      }

      if (this.locked) {
         Panel lockOverlay = new Panel(1, 0, 0, spriteWidth, spriteHeight);
         layout.addChild(lockOverlay);
         TextDraw.addIconValueToLayout(layout, spriteWidth / 2, spriteHeight - 30, 4711, pet.starLevel);
      }

      this.addChild(layout);
      // With a row height of 50, the spacing is 10. Each present cost adds one row.
      int costSpacing = costRowHeight / 5;
      int costY;
      // For example, with crowns and rubies: crowns sit at y = 10 and costY becomes 50 + 10 + 10 =
      // 70, rubies sit at 70 and costY becomes 130, and the final row lands at 130. Without
      // crowns, the first row starts at 10.
      if (pet.costCrown > 0) {
         TextDraw.addIconCountToElement(this, spriteWidth + costSpacing, costSpacing, 4603, pet.costCrown);
         costY = costRowHeight + costSpacing + costSpacing;
      } else {
         costY = costSpacing;
      }

      if (pet.costRuby > 0) {
         TextDraw.addIconCountToElement(this, spriteWidth + costSpacing, costY, 4602, pet.costRuby);
         costY += costRowHeight + costSpacing;
      }

      if (pet.costSapphire > 0) {
         TextDraw.addIconCountToElement(this, spriteWidth + costSpacing, costY, 4601, pet.costSapphire);
         costY += costRowHeight + costSpacing;
      }

      // This last row is always added and shows featureId.
      TextDraw.addIconCountToElement(this, costSpacing + spriteWidth, costY, 4607, pet.featureId);
   }

   /**
    * Uses the same rounding as the constructor, so the grid can size its columns before any cell
    * exists.
    */
   public static int getItemWidth(int type) {
      return spriteWidths[type] / 16 * 16;
   }

   @Override
   public final int update() {
      int result = super.update();
      if (result == 1) {
         // The cast throws ClassCastException if the top screen is not a PetSelectScreen.
         PetSelectScreen selectScreen = (PetSelectScreen)ScreenManager.peek();
         if (this.locked) {
            ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2490373), 4661, -1));
         } else {
            ScreenManager.push(new PetfloorConsumableScreen(this.pet, selectScreen));
         }
      }

      return result;
   }

   // Halves the base sizes once when pendingSync is set.
   private static void initStatics() {
      if (!sizesInitialized) {
         sizesInitialized = true;
         if (ServiceConfig.pendingSync) {
            baseWidth /= 2;
            baseHeight /= 2;
            costRowHeight /= 2;
         }

      }
   }

   public static int getRowHeight() {
      // Returns the base width: 110, or 55 after halving.
      initStatics();
      return baseWidth;
   }

   public static int getCellWidth() {
      // Returns the base height: 200, or 100 after halving.
      initStatics();
      return baseHeight;
   }
}
