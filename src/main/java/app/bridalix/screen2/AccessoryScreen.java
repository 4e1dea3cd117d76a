/*
 * Lets the player pick an accessory for one band slot, preview it on an animated figure, and buy
 * it or re-attach it. The constructor stores the slot and band in static fields. It then builds a
 * sorted list of the band's items that the slot does not already own, lays them out in a scrolling
 * grid, and loads the slot's worn items into a preview animator. equipItem swaps the chosen item
 * into the preview, and onResult checks the player's balances when result 10 arrives. buyAccessory
 * updates the account member entries, charges the player, re-sorts the grid and sends an equip
 * request. The static methods rely on the state that a constructor call leaves behind.
 */
package app.bridalix.screen2;

import app.core.state.CurrencyLedger;
import app.core.state.ItemList.ObjectList;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.AccountMember;
import app.game.soap.ProgressData;
import app.geom2.Vector2i;
import app.input3.KeyState;
import app.media.Sprite;
import app.bridalix.game.FrameAnimator;
import app.bridalix.game.BridalixGame;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.screen4.TileView;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

public final class AccessoryScreen extends Screen {

   public static int cardHeight = 110;
   public static int cardWidth = 128;
   /**
    * Indexed by bandId, so bandId must lie in 0..11. columnCounts gives the grid columns per band,
    * and itemWidths and itemHeights give the tile size used by layoutGrid and by the scroll
    * height.
    */
   private static int[] columnCounts = new int[]{1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1};
   public static int[] itemWidths = new int[]{128, 128, 128, 128, 128, 128, 128, 256, 200, 256, 256, 200};
   public static int[] itemHeights = new int[]{128, 128, 128, 128, 196, 196, 128, 128, 200, 128, 200, 200};
   /**
    * Guards the in-place halving in the constructor so the shared static sizes are halved at most
    * once per process; without it every new screen would halve them again.
    */
   private static boolean scalingApplied = false;
   private static int bandSlot;
   private static int bandId;
   /**
    * Index into BridalixGame.level.items of the previewed item, or -1 when nothing is chosen;
    * while it is -1, result 10 closes the screen instead of buying.
    */
   private static int selectedIndex;
   /**
    * When true, the three costs read in onResult and buyAccessory are forced to zero.
    */
   private static boolean unequipped;
   /**
    * Item indices (progressA) of the candidates in display order, rebuilt by sortItems.
    */
   private static int[] sortedIndices;
   private static FrameAnimator wardrobe;
   private static ModelWidget wardrobeView;
   private static ScrollBar itemGrid;
   /**
    * Items shown on the preview figure; equipItem replaces entries or swaps in a longer array.
    */
   private static ProgressData[] wornItems;


   public AccessoryScreen(int slot, int band) {
      if(!scalingApplied) {
         scalingApplied = true;
         // Halves card and tile sizes in place, so a 256-wide tile becomes 128.
         if(ServerConfig.tutorialDone) {
            cardHeight /= 2;
            cardWidth /= 2;

            int i;
            for(i = 0; i < itemWidths.length; ++i) {
               itemWidths[i] /= 2;
            }

            for(i = 0; i < itemHeights.length; ++i) {
               itemHeights[i] /= 2;
            }
         }
      }

      this.initLayoutWithTitle(StringTable.getString(3145728));
      bandSlot = slot;
      bandId = band;
      selectedIndex = -1;
      unequipped = false;
      // Must run before the grid is sized, since contentHeight uses sortedIndices.length.
      sortItems();
      super.addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
      int margin = designWidth / 50;
      int columns = columnCounts[bandId];
      int itemWidth = itemWidths[bandId];
      int rowHeight = itemHeights[bandId] + margin;
      // Multiplying before dividing adds half a row when the count is odd: with rowHeight 138, 5
      // items and 2 columns, 69 + 690 / 2 = 414.
      int contentHeight = rowHeight / 2 + rowHeight * sortedIndices.length / columns;
      itemGrid = new ScrollBar(margin, (int)((float)margin * 3.5F), columns * (itemWidth + margin * 6) + margin * 4, designHeight - margin * 4, contentHeight, true);
      super.addElement(itemGrid);
      layoutGrid();
      // Seeds the preview with the slot's current items; equipItem edits this array afterwards.
      wornItems = FrameAnimator.framesFor(slot);
      AlignedTile previewTile = new AlignedTile((int)((float)designWidth * 0.66F), margin, (int)((double)designWidth * 0.33D) - margin, designHeight - margin * 2);
      Sprite sprite = (wardrobe = new FrameAnimator(new Vector2i(), FrameAnimator.STATE_IDLE, wornItems, true)).getMainSprite();
      wardrobeView = new ModelWidget(sprite, previewTile.getWidth() / 3, (int)((float)previewTile.getHeight() * 0.85F));
      previewTile.addChild(wardrobeView);
      super.addElement(previewTile);
      AnimatedCard buyCard = new AnimatedCard(false, 4728, (int)((float)designWidth * 0.9F), (int)((float)designHeight * 0.9F));
      buyCard.setColor(1, 10);
      super.addElement(buyCard);
      AnimatedCard backCard = new AnimatedCard(false, 4662, designWidth, 0);
      backCard.setColor(1, 99);
      super.addElement(backCard);
   }

   /**
    * Updates only the preview and the selection, not the account data. An item with flagA replaces
    * the last worn entry whose item also has flagA. Any other item replaces the last worn entry
    * whose progressB equals bandId. With no match, the array grows by one and the item is
    * appended.
    */
   public static void equipItem(int itemIndex, boolean unequip) {
      MusicSequencer.switchTrack(11, 0, true, true);
      MusicSequencer.stopMusic();
      ProgressData item = BridalixGame.level.items[itemIndex];
      int slotIndex = -1;
      int i;
      if(item.flagA) {
         slotIndex = -1;

         for(i = 0; i < wornItems.length; ++i) {
            if(BridalixGame.level.items[wornItems[i].progressA].flagA) {
               slotIndex = i;
            }
         }
      } else {
         for(i = 0; i < wornItems.length; ++i) {
            if(BridalixGame.level.items[wornItems[i].progressA].progressB == bandId) {
               slotIndex = i;
            }
         }
      }

      if(slotIndex >= 0) {
         wornItems[slotIndex] = item;
      } else {
         ProgressData[] grown = new ProgressData[wornItems.length + 1];

         for(i = 0; i < wornItems.length; ++i) {
            grown[i] = wornItems[i];
         }

         grown[wornItems.length] = BridalixGame.level.items[itemIndex];
         wornItems = grown;
      }

      wardrobe.applyFrames(wornItems);
      // Re-renders the animator at frame 0 so the main sprite reflects the new item set before the
      // widget takes it.
      wardrobe.advance(0);
      wardrobeView.model = wardrobe.getMainSprite();
      selectedIndex = itemIndex;
      unequipped = unequip;
   }

   /**
    * Requires selectedIndex to be a valid item index. It first detaches every entry on this slot
    * that clashes with the choice: any flagA item when the choice has flagA, otherwise any item of
    * the same category. It then reattaches the first detached entry with the same category and
    * variant, possibly one just detached, and points selectedIndex at that entry's item.
    */
   public static void buyAccessory() {
      MusicSequencer.switchTrack(12, 0, true, true);
      MusicSequencer.stopMusic();
      int crownCost = unequipped?0:BridalixGame.level.items[selectedIndex].progressD;
      int rubyCost = unequipped?0:BridalixGame.level.items[selectedIndex].progressE;
      int sapphireCost = unequipped?0:BridalixGame.level.items[selectedIndex].progressF;
      int category = BridalixGame.level.items[selectedIndex].progressB;
      int variant = BridalixGame.level.items[selectedIndex].progressC;
      boolean exclusive = BridalixGame.level.items[selectedIndex].flagA;

      int i;
      for(int j = 0; j < BridalixGame.stage.accountMembers.length; ++j) {
         AccountMember member = BridalixGame.stage.accountMembers[j];
         if(exclusive) {
            if(member.memberId == bandSlot && BridalixGame.level.items[member.accId].flagA) {
               BridalixGame.stage.accountMembers[j].memberId = -1;
            }
         } else if(member.memberId == bandSlot && BridalixGame.level.items[member.accId].progressB == category) {
            BridalixGame.stage.accountMembers[j].memberId = -1;
         }
      }

      boolean owned = false;

      for(i = 0; i < BridalixGame.stage.accountMembers.length; ++i) {
         AccountMember member = BridalixGame.stage.accountMembers[i];
         if(member.memberId < 0 && BridalixGame.level.items[member.accId].progressB == category && BridalixGame.level.items[member.accId].progressC == variant) {
            BridalixGame.stage.accountMembers[i].memberId = (short)bandSlot;
            selectedIndex = BridalixGame.stage.accountMembers[i].accId;
            owned = true;
            break;
         }
      }

      // Only a new purchase appends an entry, charges and pops this screen and the confirm dialog,
      // if one was pushed. Reattaching keeps this screen open.
      if(!owned) {
         i = 0;
         AccountMember[] grown = new AccountMember[BridalixGame.stage.accountMembers.length + 1];

         while(i < BridalixGame.stage.accountMembers.length) {
            grown[i] = BridalixGame.stage.accountMembers[i];
            ++i;
         }

         grown[BridalixGame.stage.accountMembers.length] = new AccountMember();
         grown[BridalixGame.stage.accountMembers.length].accId = (short)selectedIndex;
         grown[BridalixGame.stage.accountMembers.length].memberId = (short)bandSlot;
         BridalixGame.stage.accountMembers = grown;
         // Charges the costs read above, which are zero when unequipped.
         BridalixGame.spendResources(crownCost, rubyCost, sapphireCost, "Buy bridalix accessory");
         ScreenManager.pop();
         if(crownCost + rubyCost + sapphireCost > 0) {
            ScreenManager.pop();
         }
      }

      // Rebuilds the candidates and grid so the item now attached to this slot drops out of the
      // list.
      sortItems();
      layoutGrid();
      // Sent for both new and reattached items, carrying the possibly updated selectedIndex.
      CurrencyLedger.submitImmediate(ServerConfig.popstarsService.buildEquipRequest(ServerConfig.gameData.saveData, bandSlot, selectedIndex, unequipped));
      InventoryScreen.markDirty();
   }

   /**
    * Places tiles row by row from sortedIndices, adding the last one first. With 2 columns, margin
    * 10 and 128x128 tiles, columnStep is 188 and rowStep is 138, so index 3 sits at x 198, y 148.
    */
   private static void layoutGrid() {
      itemGrid.clear();
      int margin = designWidth / 50;
      int columns = columnCounts[bandId];
      int itemWidth = itemWidths[bandId];
      int itemHeight = itemHeights[bandId];
      int columnStep = margin * 6 + itemWidth;
      int rowStep = itemHeight + margin;
      int[] indices = sortedIndices;

      for(int i = sortedIndices.length - 1; i >= 0; --i) {
         int x = i % columns * columnStep + margin;
         int y = i / columns * rowStep + margin;
         itemGrid.addChild(new TileView(x, y, sortedIndices[i], false));
      }

   }

   /**
    * Collects items whose progressB equals bandId, skipping any whose category and variant match
    * an item already attached to bandSlot. Items with flagB come first, then items with progressG
    * at or below the level, then higher progressG ascending. Remaining ties sort by progressD
    * ascending when both progressE are 0 or less, otherwise by progressE ascending, so a
    * non-positive progressE precedes a positive one.
    */
   private static void sortItems() {
      ObjectList candidates = new ObjectList();

      int i;
      for(i = 0; i < BridalixGame.level.items.length; ++i) {
         if(BridalixGame.level.items[i].progressB == bandId) {
            boolean found = false;
            int category = bandId;
            int variant = BridalixGame.level.items[i].progressC;

            for(int j = 0; j < BridalixGame.stage.accountMembers.length; ++j) {
               AccountMember member = BridalixGame.stage.accountMembers[j];
               if(member.memberId == bandSlot) {
                  ProgressData owned = BridalixGame.level.items[member.accId];
                  if(owned.progressB == category && owned.progressC == variant) {
                     found = true;
                     break;
                  }
               }
            }

            if(!found) {
               candidates.add(BridalixGame.level.items[i]);
            }
         }
      }

      // Player level derived from the stage time; each progressG is compared against it.
      int level = CurrencyLedger.getLevelForTime(BridalixGame.stage.stageTime);
      int limit = candidates.getSize();
      int lastSwap;

      // bubble sort; each pass stops where the previous pass last swapped
      do {
         lastSwap = 0;

         for(int j = 1; j < limit; ++j) {
            ProgressData left = (ProgressData)candidates.get(j - 1);
            ProgressData right = (ProgressData)candidates.get(j);
            boolean swap;
            if(right.flagB && !left.flagB) {
               swap = true;
            } else if(left.flagB && !right.flagB) {
               swap = false;
            } else if(left.progressG > level && right.progressG <= level) {
               swap = true;
            } else if(left.progressG <= level && right.progressG > level) {
               swap = false;
            } else if(left.progressG > level && right.progressG > level && left.progressG != right.progressG) {
               swap = left.progressG > right.progressG;
            } else if(left.progressE <= 0 && right.progressE <= 0) {
               if(left.progressD > right.progressD) {
                  swap = true;
               } else {
                  swap = false;
               }
            } else {
               swap = left.progressE > right.progressE;
            }

            if(swap) {
               candidates.set(j - 1, right);
               candidates.set(j, left);
               lastSwap = j;
            }
         }

         limit = lastSwap;
      } while(lastSwap > 0);

      sortedIndices = new int[candidates.getSize()];

      for(i = 0; i < sortedIndices.length; ++i) {
         sortedIndices[i] = ((ProgressData)candidates.get(i)).progressA;
      }

   }

   @Override
   public final int handleInput() {
      int result = super.handleInput();
      // Result 99 or a release of key 4 closes the screen and restores the main music; onResult
      // still runs afterwards with the same result.
      if(result == 99 || KeyState.wasJustReleased(4)) {
         ScreenManager.pop();
         MusicSequencer.returnToMain();
      }

      this.onResult(result);
      return result;
   }

   @Override
   protected final void onResult(int result) {
      int sapphireCost = 0;
      int crownCost;
      int rubyCost;
      // Result 10 buys when the balances cover the costs: a paid item goes through ConfirmDialog
      // first, and a free one is bought at once. Otherwise a popup names the first shortfall,
      // checking crowns, then rubies, then sapphires.
      switch(result) {
      case 10:
         if(selectedIndex >= 0) {
            crownCost = unequipped?0:BridalixGame.level.items[selectedIndex].progressD;
            rubyCost = unequipped?0:BridalixGame.level.items[selectedIndex].progressE;
            sapphireCost = unequipped?sapphireCost:BridalixGame.level.items[selectedIndex].progressF;
            if(ServerConfig.gameData.crowns >= crownCost && ServerConfig.gameData.rubies >= rubyCost && ServerConfig.gameData.sapphires >= sapphireCost) {
               if(crownCost + rubyCost + sapphireCost > 0) {
                  ScreenManager.push(new ConfirmDialog(selectedIndex));
               } else {
                  buyAccessory();
               }
               break;
            }

            if(crownCost > ServerConfig.gameData.crowns) {
               // Each popup passes 101, one of the codes that the case below handles.
               ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604489), 4661, 101, -1, -1));
               break;
            }

            if(rubyCost > ServerConfig.gameData.rubies) {
               ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
               break;
            }

            ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1));
            break;
         }

         ScreenManager.pop();
         break;
      // Opens the shop when ServerConfig.vibrationOn is false; otherwise it closes the top screen.
      case 100:
      case 101:
         boolean vibrationOn = ServerConfig.vibrationOn;
         if(!vibrationOn) {
            ScreenManager.push(new ShopScreen());
         } else {
            ScreenManager.pop();
         }
      }

   }
}
