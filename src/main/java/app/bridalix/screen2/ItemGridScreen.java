/*
 * Lists the concert items a progress button can place, sorted and tiled in a two-row grid that
 * scrolls sideways. The constructor copies the button's item type and slot data into static
 * fields, filters and bubble-sorts the candidates, then positions each one as a BattleIntroScene
 * tile. applyItem later passes the stored gridWidth and groupKey to BridalixGame.placeItem, so it
 * acts on whichever screen was constructed last.
 */
package app.bridalix.screen2;

import app.core.state.CurrencyLedger;
import app.core.state.ItemList.ObjectList;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.game.soap.ConcertItem;
import app.game.soap.LevelStats;
import app.input3.KeyState;
import app.bridalix.game.BridalixGame;
import app.bridalix.game.ProgressButton;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.battle.prelude.BattleIntroScene;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;

/**
 * Shows concert items with type groupKey, except those whose featureId equals the button's slot,
 * in a two-row horizontal grid.
 */
public final class ItemGridScreen extends Screen {

   private static int groupId;
   private static int gridWidth;
   private static int groupKey;
   private static int selectedKey;
   protected ObjectList itemList;
   ScrollBar itemGrid;


   public ItemGridScreen(ProgressButton button) {
      MusicSequencer.switchTrack(5, 0, true, true);
      MusicSequencer.stopMusic();
      LevelStats stats = button.getItem();
      groupId = button.getLevel();
      // These statics are shared by all instances; applyItem reads gridWidth and groupKey as they
      // are set here.
      gridWidth = stats.slotId;
      groupKey = stats.itemType;
      selectedKey = button.getSlot();
      this.initLayoutWithTitle(StringTable.getString(2490368));
      ObjectList candidates = new ObjectList();
      ConcertItem[] concertItems = BridalixGame.level.concertItems;

      for(int i = 0; i < concertItems.length; ++i) {
         if(concertItems[i].type == groupKey && concertItems[i].featureId != selectedKey) {
            candidates.add(concertItems[i]);
         }
      }

      // Order: isNew first, then unlockLevel at or below level, then higher unlockLevel
      // ascending. Next come items where both rubyCost are 0 or less, ascending by crownCost
      // and then buildTime. The rest are ascending by rubyCost.
      int level = CurrencyLedger.getLevelForTime(BridalixGame.stage.stageTime);
      int limit = candidates.getSize();

      int lastSwap;
      boolean swap;
      // bubble sort; each pass stops where the previous pass last swapped
      do {
         lastSwap = 0;

         for(int i = 1; i < limit; ++i) {
            ConcertItem left = (ConcertItem)candidates.get(i - 1);
            ConcertItem right = (ConcertItem)candidates.get(i);
            if(right.isNew && !left.isNew) {
               swap = true;
            } else if(left.isNew && !right.isNew) {
               swap = false;
            } else if(left.unlockLevel > level && right.unlockLevel <= level) {
               swap = true;
            } else if(left.unlockLevel <= level && right.unlockLevel > level) {
               swap = false;
            } else if(left.unlockLevel > level && right.unlockLevel > level && left.unlockLevel != right.unlockLevel) {
               swap = left.unlockLevel > right.unlockLevel;
            } else if(left.rubyCost <= 0 && right.rubyCost <= 0) {
               if(left.crownCost != right.crownCost) {
                  swap = left.crownCost > right.crownCost;
               } else if(left.buildTime > right.buildTime) {
                  swap = true;
               } else {
                  swap = false;
               }
            } else {
               swap = left.rubyCost > right.rubyCost;
            }

            if(swap) {
               candidates.set(i - 1, right);
               candidates.set(i, left);
               lastSwap = i;
            }
         }

         limit = lastSwap;
      } while(lastSwap > 0);

      this.itemList = candidates;
      int count = this.itemList.getSize();
      // With two rows, columns is count/2 rounded up, so 5 items give 2 + 1 = 3.
      int columns = count / 2 + (count & 1);
      int gridHeight = designHeight - 48 - 8;
      // Splits the height left after two tile rows into three equal gaps: above, between and below
      // the rows.
      int rowGap = (gridHeight - BattleIntroScene.getBaseHeight() * 2) / 3;
      int columnGap = BattleIntroScene.getBaseWidth() / 6;
      int tileWidth = BattleIntroScene.getBaseWidth();
      // The scroll width leaves room for one extra column beyond the tiles.
      this.itemGrid = new ScrollBar(8, 48, designWidth - 16, gridHeight, (columns + 1) * (tileWidth + columnGap), false);

      for(int i = count - 1; i >= 0; --i) {
         ConcertItem item = (ConcertItem)this.itemList.get(i);
         // Fills column by column: even indices go in the top row and odd ones in the bottom row,
         // so items 0 and 1 share the first column.
         BattleIntroScene tile = new BattleIntroScene(i / 2 * (tileWidth + columnGap) + columnGap, (i & 1) * (BattleIntroScene.getBaseHeight() + rowGap) + rowGap, item, false);
         this.itemGrid.addChild(tile);
      }

      // One snap stop per column step except the last, with at least one stop at 0 even for a
      // single column or none. Three columns give stops at 0 and at tileWidth + columnGap.
      float[] stops = new float[Math.max(1, columns - 1)];

      for(int i = 0; i < stops.length; ++i) {
         stops[i] = (float)((tileWidth + columnGap) * i);
      }

      this.itemGrid.setStops(stops);
      super.addElement(this.itemGrid);
      super.addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
      AnimatedCard backCard = new AnimatedCard(false, 4662, designWidth, 0);
      backCard.setColor(1, 99);
      super.addElement(backCard);
   }

   public static void applyItem(int first, int second, int third) {
      BridalixGame.placeItem(gridWidth, groupKey, first, second, third);
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      if(result == 99 || KeyState.wasJustReleased(4)) {
         ScreenManager.pop();
      }

      // Results are returned without being passed to onResult, which is empty here.
      return result;
   }

   @Override
   protected final void onResult(int result) {}
}
