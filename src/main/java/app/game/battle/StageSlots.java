/*
 * Manages one stage building: its animated sprite, a fading upgrade label, a coin total and up to
 * twelve anchor slots that items are placed into. The constructor reads an item record, finds the
 * matching BuffetInfo by buffetId, and places the sprite at the HUD slot point plus a camera
 * offset. slotPosition lays slots out in rows of three, using the stage's plates count.
 * addPending, hasWaitingSlot, assignSlot and releaseSlot together track how many slots are
 * promised, free and filled. As in StageNode, setPosition sets the culling bounds that update
 * relies on, so it must be called before animation advances.
 */
package app.game.battle;

import app.anim.curve.EasedValue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.world.view.HudLayout;
import app.game.world.view.SpellDispatcher;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.BuffetInfo;
import app.ellatec.soap.ItemRecord;
import app.sprite.AnimatedActor;

public final class StageSlots {
   /**
    * These per-id tables have eight entries, so record.buffetId must be 0 to 7.
    */
   public static short[] spriteIds = new short[]{(short)15468, (short)15469, (short)15470, (short)15471, (short)15472, (short)15473, (short)15474, (short)15475};
   /**
    * The slot tables and spriteIds are indexed by record.buffetId, which also selects the frame
    * set.
    */
   private static int[] slotWidths = new int[]{96, 96, 96, 96, 96, 96, 96, 96};
   private static int[] slotHeights = new int[]{120, 120, 120, 120, 120, 120, 120, 120};
   private static int[] slotStepX = new int[]{50, 50, 50, 50, 50, 50, 50, 50};
   private static int[] slotStepY = new int[]{70, 70, 70, 70, 70, 70, 70, 70};
   /**
    * The layout constants below are halved once by initSlots when ServiceConfig.pendingSync is
    * set.
    */
   private static int baseX = 565;
   private static int baseY = 247;
   private static int[] rowOffsetsA = new int[]{527, 602};
   private static int[] rowOffsetsB = new int[]{498, 565, 632};
   /**
    * Makes sure the halving in initSlots happens once per class load, not once per instance.
    */
   private static boolean scaled = false;
   private Rect2 bounds;
   private int index;
   private short variant;
   private int levelIndex;
   private int coins;
   private AnimatedActor sprite;
   private AnimatedActor label;
   private boolean selected;
   private boolean highlighted;
   private int pendingCount;
   private BuffetInfo stageInfo;
   private EasedValue timer;
   /**
    * A slot counts as free while its row is negative; row holds the slot id assigned in
    * assignSlot.
    */
   private Anchor[] slots;
   private Point camera;
   private static int margin = 80;

   public StageSlots(ItemRecord record, int x, int y) {
      initSlots();
      this.bounds = new Rect2();
      this.camera = new Point(x, y);
      this.index = record.floorNr;
      this.variant = record.buildingId;
      this.levelIndex = record.buffetId;
      this.coins = record.score;
      this.selected = false;
      this.highlighted = false;
      this.pendingCount = 0;
      // Falls back to an empty BuffetInfo if no table entry matches, so later reads of plates do
      // not hit null.
      this.stageInfo = null;
      this.timer = new EasedValue(0, 30);
      this.label = new AnimatedActor((short)15478);

      int i;
      for(i = 0; i < ServiceConfig.dataSet.cafeBuffetTable.length; ++i) {
         if(ServiceConfig.dataSet.cafeBuffetTable[i].buffetId == record.buffetId) {
            this.stageInfo = ServiceConfig.dataSet.cafeBuffetTable[i];
            break;
         }
      }

      this.slots = new Anchor[12];

      for(i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new Anchor();
      }

      if(this.stageInfo == null) {
         this.stageInfo = new BuffetInfo();
      }

      this.sprite = new AnimatedActor(spriteIds);
      this.sprite.switchFrameSet(record.buffetId);
      // A random starting frame keeps several stages from animating in step.
      this.sprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
      this.sprite.setTarget(slotWidths[record.buffetId], slotHeights[record.buffetId]);
      this.sprite.setOrigin(slotWidths[record.buffetId] / 2, slotHeights[record.buffetId]);
      Point position = HudLayout.getSlotPoint(this.index, this.variant);
      position.add(this.camera);
      this.sprite.setWorldPos(position);
      int targetX = this.sprite.getTargetPos().x;
      int targetY = this.sprite.getTargetPos().y;
      this.label.setWorldPos(position);
   }

   /**
    * Halves the base and row-offset coordinates with integer division, 565 to 282 for example. The
    * scaled flag is set before the check, so the step never repeats, even if pendingSync changes
    * later.
    */
   private static void initSlots() {
      if(!scaled) {
         scaled = true;
         if(ServiceConfig.pendingSync) {
            baseY /= 2;
            baseX /= 2;

            int i;
            for(i = 0; i < rowOffsetsA.length; ++i) {
               rowOffsetsA[i] /= 2;
            }

            for(i = 0; i < rowOffsetsB.length; ++i) {
               rowOffsetsB[i] /= 2;
            }
         }
      }

   }

   public final int getLevel() {
      return this.levelIndex;
   }

   /**
    * Reuses the slot already holding slotId, else takes the first free one, then maps its index to
    * a row of three. For plates 5: rows = 5/3+1 = 2; slot 4 is in row 1, the last row. That row
    * holds (5-1)%3+1 = 2 slots, so x = rowOffsetsA[0] = 527 and y = 247 - 26 = 221 when unscaled.
    */
   public final Point slotPosition(int slotId) {
      int found = -1;

      int slot;
      int i;
      for(i = 0; i < this.slots.length; ++i) {
         if(this.slots[i].row == slotId) {
            found = i;
            break;
         }
      }

      slot = found;
      if(found < 0) {
         for(i = 0; i < this.slots.length; ++i) {
            if(this.slots[i].row < 0) {
               slot = i;
               break;
            }
         }
      }

      Point position = new Point();
      int rows = this.stageInfo.plates / 3 + 1;
      int row = slot / 3;
      int x = baseX;
      boolean lastRow;
      if(row == rows - 1) {
         lastRow = true;
      } else {
         lastRow = false;
      }

      if(!lastRow) {
         x = rowOffsetsB[slot % 3];
      } else {
         // the last row may hold fewer than three slots
         int inLastRow = (this.stageInfo.plates - 1) % 3 + 1;
         // A last row with a single slot keeps baseX, which centres it.
         if(inLastRow == 2) {
            x = rowOffsetsA[slot % inLastRow];
         } else if(inLastRow == 3) {
            x = rowOffsetsB[slot % inLastRow];
         }
      }

      position.set(x, baseY - row * 26);
      return position;
   }

   public final short getVariant() {
      return this.variant;
   }

   public final void addPending() {
      ++this.pendingCount;
   }

   /**
    * Eases the label's opacity toward 255 while an upgrade is possible and toward 0 otherwise. The
    * highlighted flag makes setTarget run only when that state changes.
    */
   public final void update(int delta) {
      if(this.sprite.intersects(this.bounds)) {
         this.sprite.advance(delta);
         this.label.advance(delta);
         this.timer.step();
         this.label.opacity = this.timer.value;
         if(this.canUpgrade()) {
            if(!this.highlighted) {
               this.highlighted = true;
               this.timer.setTarget(255);
            }
         } else if(this.highlighted) {
            this.timer.setTarget(0);
            this.highlighted = false;
         }
      }

   }

   /**
    * Despite its name, it rebuilds the culling bounds from the view corner and draws the sprite
    * and label when they overlap those bounds.
    */
   public final void setPosition(Point view) {
      this.bounds.left = view.x - margin;
      this.bounds.top = view.y - margin;
      this.bounds.right = this.bounds.left + 640 + margin * 2;
      this.bounds.bottom = this.bounds.top + 384 + margin * 2;
      if(this.sprite.intersects(this.bounds)) {
         this.sprite.drawRotated(view, 0);
         this.label.drawRotated(view, 0);
      }

   }

   /**
    * Switches the stage to the record's buffetId, updating stageInfo and the frame set, and tells
    * SpellDispatcher to finish effects for the record's floor and building.
    */
   public final void setLevel(ItemRecord record) {
      this.levelIndex = record.buffetId;

      for(int i = 0; i < ServiceConfig.dataSet.cafeBuffetTable.length; ++i) {
         if(ServiceConfig.dataSet.cafeBuffetTable[i].buffetId == record.buffetId) {
            this.stageInfo = ServiceConfig.dataSet.cafeBuffetTable[i];
            break;
         }
      }

      this.sprite.switchFrameSet(record.buffetId);
      SpellDispatcher.finishEffects(record.floorNr, record.buildingId);
   }

   /**
    * Only the first plates slots are counted, and slots already promised through addPending are
    * subtracted. For example, with 2 free and 1 pending the result is true; with 2 pending it is
    * false.
    */
   public final boolean hasWaitingSlot() {
      int free = 0;

      for(int i = 0; i < this.stageInfo.plates; ++i) {
         if(this.slots[i].row < 0) {
            ++free;
         }
      }

      return free > 0 && free > this.pendingCount;
   }

   /**
    * Fills the first slot whose col is negative and settles one pending request by decrementing
    * pendingCount; it returns false when none of the first plates slots is open.
    */
   public final boolean assignSlot(int itemId, int slotIndex) {
      boolean assigned = false;

      for(int i = 0; i < this.stageInfo.plates; ++i) {
         if(this.slots[i].col < 0) {
            this.slots[i].col = itemId;
            this.slots[i].row = slotIndex;
            --this.pendingCount;
            assigned = true;
            break;
         }
      }

      return assigned;
   }

   public final boolean isInside(Point point) {
      return this.sprite.containsPoint(point);
   }

   public final int getIndex() {
      return this.index;
   }

   /**
    * Replaces the slot holding slotIndex with a new Anchor instead of clearing its fields.
    */
   public final void releaseSlot(int slotIndex) {
      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i].row == slotIndex) {
            this.slots[i] = new Anchor();
            break;
         }
      }

   }

   /**
    * Compares the level derived from coins with the chefHat of the table entry at position
    * levelIndex+1. When levelIndex is already the last entry, the result is false.
    */
   public final boolean canUpgrade() {
      boolean result = false;
      if(this.levelIndex < ServiceConfig.dataSet.cafeBuffetTable.length - 1 && CurrencyTracker.getLevelForCoins(this.coins) >= ServiceConfig.dataSet.cafeBuffetTable[this.levelIndex + 1].chefHat) {
         result = true;
      }

      return result;
   }

   public final int getCoins() {
      return this.coins;
   }

   /**
    * Mirrors the new total into the first data-set record on the same floor, so the stored score
    * follows the stage.
    */
   public final void addCoins(int amount) {
      this.coins += amount;

      for(int i = 0; i < ServiceConfig.dataSet.cafeBuffetEntities.length; ++i) {
         ItemRecord record = ServiceConfig.dataSet.cafeBuffetEntities[i];
         if(record.floorNr == this.index) {
            record.score = this.coins;
            break;
         }
      }

   }
}
