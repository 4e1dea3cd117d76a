/*
 * Lists every attraction from GameData.template.attractions except entry 0 as a horizontal,
 * snapping row of cards. The sorted list and the card stride are cached in static fields and
 * rebuilt only when the time level, which CurrencyTracker derives from the ranch lot score,
 * changes, so every instance shares them. selectAttraction, called from AttractionShopScreen on
 * purchase, assigns or releases the attraction for the slot stored by the most recent constructor,
 * depending on this instance's buyMode.
 */
package app.ui.ellatec;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.game.ranch.GameData;
import app.ellatec.soap.EllaTecStats;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import game.ui.cards.HeroCardPanel;

public final class AttractionListScreen extends Screen {

   private boolean buyMode;
   /**
    * Static, so a later AttractionListScreen replaces the slot that any earlier instance will use
    * in selectAttraction.
    */
   private static int selectedSlot;
   ScrollPanel rowList;
   private static ObjectList sortedAttractions = null;
   /**
    * Holds the time level the cache was built for; each constructor compares it with a freshly
    * computed level.
    */
   private static int lastHash = 0;
   private static int rowWidth = 0;


   public AttractionListScreen(int slot, boolean buyMode) {
      this.initWithTitle(StringTable.getString(2818048));
      selectedSlot = slot;
      this.buyMode = buyMode;
      int timeLevel = CurrencyTracker.getTimeLevel(GameData.ranch.lot.score);
      if(sortedAttractions == null || timeLevel != lastHash) {
         EllaTecStats[] horses = GameData.template.attractions;
         ObjectList list = new ObjectList(horses.length);

         // Index 0 of the template array is skipped, so the list holds length - 1 entries.
         for(int i = 1; i < horses.length; ++i) {
            list.add(horses[i]);
         }

         // Bubble sort; entries available at the current time level come first
         int lastSwap;
         // Each pass ends where the previous pass made its last swap, since everything beyond it
         // is already in order; a pass with no swap leaves lastSwap at 0 and ends the loop.
         for(int end = list.getSize(); end > 0; end = lastSwap) {
            lastSwap = 0;

            for(int i = 1; i < end; ++i) {
               EllaTecStats first = (EllaTecStats)list.get(i - 1);
               EllaTecStats second = (EllaTecStats)list.get(i);
               boolean swap;
               // Entries whose unlockLevel is at most timeLevel come first. Among later entries,
               // lower unlockLevel comes first. Ties sort by rubyCost when either rubyCost is
               // positive, otherwise by crownCost, then buildTime.
               if(first.unlockLevel > timeLevel && second.unlockLevel <= timeLevel) {
                  swap = true;
               } else if(first.unlockLevel <= timeLevel && second.unlockLevel > timeLevel) {
                  swap = false;
               } else {
                  // Example with timeLevel 3: unlock levels 5 then 2 swap in the first branch; 5
                  // then 7 fall to the else below and stay in place; 5 then 5 compare costs the
                  // same way as two available entries.
                  if(first.unlockLevel <= timeLevel || second.unlockLevel <= timeLevel || first.unlockLevel == second.unlockLevel) {
                     if(first.rubyCost <= 0 && second.rubyCost <= 0) {
                        if(first.crownCost != second.crownCost) {
                           swap = first.crownCost > second.crownCost;
                        } else {
                           swap = first.buildTime > second.buildTime;
                        }
                     } else {
                        swap = first.rubyCost > second.rubyCost;
                     }
                  } else {
                     swap = first.unlockLevel > second.unlockLevel;
                  }
               }

               if(swap) {
                  list.set(i - 1, second);
                  list.set(i, first);
                  lastSwap = i;
               }
            }
         }

         sortedAttractions = list;
         rowWidth = HeroCardPanel.getBaseWidth();

         // The stride starts at the base width and grows to the widest type width plus base width,
         // so every card occupies the same slot width whatever its type.
         for(int i = 0; i < sortedAttractions.getSize(); ++i) {
            EllaTecStats entry = (EllaTecStats)sortedAttractions.get(i);
            int typeWidth = HeroCardPanel.getWidthForType(entry.type);
            rowWidth = java.lang.Math.max(rowWidth, typeWidth + HeroCardPanel.getBaseWidth());
         }
      }

      lastHash = timeLevel;
      int count = sortedAttractions.getSize();
      int listHeight = this.contentHeight - 24 - 4;
      // panelY places the card row a third of the way into the space left after two base card
      // heights.
      int panelY = (listHeight - HeroCardPanel.getBaseHeight() * 2) / 3;
      int gap = HeroCardPanel.getBaseWidth() / 6;
      // The scroll width reserves one more slot than there are cards; e.g. 10 cards with rowWidth
      // 150 and gap 16 give 11 * 166 = 1826.
      this.rowList = new ScrollPanel(4, 28, this.contentWidth - 8, listHeight, (count + 1) * (rowWidth + gap), false);

      // Cards are added from last to first; each x is gap + (rowWidth + gap) * i, so card 2 in
      // that example sits at 16 + 332 = 348.
      for(int i = count - 1; i >= 0; --i) {
         EllaTecStats entry = (EllaTecStats)sortedAttractions.get(i);
         HeroCardPanel card = new HeroCardPanel(gap + (rowWidth + gap) * i, panelY, entry, i, false);
         this.rowList.addChild(card);
      }

      // There is one snap point per slot except the last, each at a multiple of the stride; with
      // zero or one entry a single point at 0 remains.
      float[] snapPoints = new float[Math.max(1, count - 1)];

      for(int i = 0; i < snapPoints.length; ++i) {
         snapPoints[i] = (rowWidth + gap) * i;
      }

      this.rowList.setSnapPoints(snapPoints);
      this.addElement(this.rowList);
      Icon icon = new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false);
      this.addElement(icon);
      TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
      closeButton.setColor(1, 99);
      this.addElement(closeButton);
   }

   @Override
   public final int handleInput() {
      int choice = super.handleInput();
      // Unlike the shop screens, this screen does not pass the choice on to onChoice, which is
      // empty.
      if(choice == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      return choice;
   }

   @Override
   protected final void onChoice(int choice) {}

   public final void selectAttraction(int attractionId) {
      // buyMode belongs to this instance while selectedSlot is shared, so the slot comes from the
      // most recently constructed list.
      if(this.buyMode) {
         GameData.assignAnimal(attractionId, selectedSlot, true);
      } else {
         GameData.releaseAnimal(attractionId, selectedSlot);
      }

   }
}
