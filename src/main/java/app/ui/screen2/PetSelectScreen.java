/*
 * Sorts petList in place, then places one PetItemCell per pet in a grid of two rows whose columns
 * advance by the widest cell plus an inset. The LapTimerWidget picks the title offset and receives
 * the chosen pet through EventLog.checkInGuest in selectPet. selectPet is also called by
 * PetfloorConsumableScreen when a purchase succeeds. Result 99 or key 4 closes the screen;
 * onChoice with 10 selects the pet at the dialog's choice and pops.
 */
package app.ui.screen2;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.battle.LapTimerWidget;
import app.ellatec.soap.ActorDef;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class PetSelectScreen extends Screen {
   protected ObjectList petList;
   ScrollPanel petGrid;
   LapTimerWidget pets;

   public PetSelectScreen(LapTimerWidget pets, ObjectList petList) {
      this.initWithTitle(StringTable.getString(2490369 + pets.getKind()));
      // This is the same level PetItemCell uses for its lock test, so the sort's locked group
      // matches the cells that show a lock.
      int playerLvl = CurrencyTracker.getLevelForXp(ServiceConfig.dataSet.playerScore);

      // Bubble sort: owned pets first, then unlocked ones, locked ones by unlock level, the rest by sapphire and coin cost.
      int limit = petList.getSize();
      // Each pass stops at limit, which shrinks to the index of the last swap, because everything
      // from there on is already in place. A pass with no swap ends the sort.
      while(true) {
         int lastSwap = 0;

         for(int i = 1; i < limit; ++i) {
            ActorDef pet1 = (ActorDef)petList.get(i - 1);
            ActorDef pet2 = (ActorDef)petList.get(i);
            boolean swap = false;
            if (pet2.isNew && !pet1.isNew) {
               swap = true;
            } else if (pet1.isNew && !pet2.isNew) {
               swap = false;
            } else if (pet1.starLevel > playerLvl && pet2.starLevel <= playerLvl) {
               swap = true;
            } else if (pet1.starLevel <= playerLvl && pet2.starLevel > playerLvl) {
               swap = false;
            } else if (pet1.starLevel > playerLvl && pet2.starLevel > playerLvl && pet1.starLevel != pet2.starLevel) {
               swap = pet1.starLevel > pet2.starLevel;
            } else if (pet1.costSapphire <= 0 && pet2.costSapphire <= 0) {
               if (pet1.costCrown != pet2.costCrown) {
                  swap = pet1.costCrown > pet2.costCrown;
               }
            } else {
               swap = pet1.costSapphire > pet2.costSapphire;
            }

            if (swap) {
               petList.set(i - 1, pet2);
               petList.set(i, pet1);
               lastSwap = i;
            }
         }

         if (lastSwap <= 0) {
            break;
         }

         limit = lastSwap;
      }

      this.pets = pets;
      this.petList = petList;
      int margin = 4;
      int itemCount = petList.getSize();
      // Cells go two per column, so this is a rounded-up half. For example, 5 pets gives 2 + 1 = 3
      // columns.
      int itemRows = itemCount / 2 + (itemCount & 1);
      int maxHeight = this.contentHeight - 24 - margin;
      // The height left after two cells is split into three gaps.
      int itemGap = (maxHeight - PetItemCell.getCellWidth() * 2) / 3;
      int colInset = PetItemCell.getRowHeight() / 5;
      int itemWidth = PetItemCell.getRowHeight();

      // itemWidth ends as the widest cell, rounded sprite width plus base width, and is never less
      // than the base width.
      for(int i = 0; i < itemCount; ++i) {
         ActorDef itemPet = (ActorDef)petList.get(i);
         int cellWidth = PetItemCell.getItemWidth(itemPet.typeId);
         itemWidth = Math.max(itemWidth, cellWidth + PetItemCell.getRowHeight());
      }

      // The extent allows itemRows + 1 column steps, which leaves one spare step.
      this.petGrid = new ScrollPanel(margin, 24, this.contentWidth - margin * 2, maxHeight, (itemWidth + colInset) * (itemRows + 1), false);

      for(int i = 0; i < itemCount; ++i) {
         ActorDef itemPet = (ActorDef)petList.get(i);
         // i / 2 gives the column and i & 1 the row. For example, index 5 lands in column 2, row
         // 1.
         PetItemCell cell = new PetItemCell(i / 2 * (itemWidth + colInset) + colInset, (i & 1) * (PetItemCell.getCellWidth() + itemGap) + itemGap, itemPet, i, false);
         this.petGrid.addChild(cell);
      }

      float[] snaps = new float[Math.max(1, itemRows - 1)];

      // The snaps fall at each column step: 0, step, 2 × step and so on, with at least one entry.
      for(int i = 0; i < snaps.length; snaps[i] = (itemWidth + colInset) * i++) {
      }

      this.petGrid.setSnapPoints(snaps);
      this.addElement(this.petGrid);
      Icon icon = new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(icon);
      TowerSprite button = new TowerSprite(false, 4662, this.contentWidth, 0);
      button.setColor(1, 99);
      this.addElement(button);
   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      if (result == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      return result;
   }

   @Override
   protected final void onChoice(int choice) {
      switch(choice) {
      case 10:
         // The dialog's choice is used as an index into the sorted petList, so it must lie within
         // its size.
         int selected = this.dialog.getChoice();
         this.selectPet((ActorDef)this.petList.get(selected));
         ScreenManager.pop();
         break;
      default:
      }
   }

   public final void selectPet(ActorDef pet) {
      EventLog.checkInGuest(this.pets, pet);
   }
}
