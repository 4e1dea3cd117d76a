/*
 * Builds a horizontally scrolling menu of cafe food cards from the shared food table and starts
 * the buy flow for the chosen item. The constructor copies ServiceConfig.dataSet.cafeFoodTable
 * into menuItems and bubble-sorts it against a level derived from EffectManager.getValue(tableId,
 * menuType). It then lays out one FoodItemCard per item inside a ScrollPanel with snap points.
 * buyItem logs a TimedStatRecord built from the item and the stored table, menu type and player
 * ids; CafePurchaseScreen calls it once all costs are covered. handleInput pops the screen on
 * result 99 or on release of key 4.
 */
package app.ui.screen2;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.world.view.EffectManager;
import app.ellatec.soap.FoodInfo;
import app.ellatec.soap.TimedStatRecord;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class CafeMenuScreen2 extends Screen
{
    /**
     * FoodInfo entries whose order after construction matches the card order, so onChoice can
     * index it directly with the dialog choice.
     */
    protected ObjectList menuItems;
    ScrollPanel itemGrid;

    /**
     * tableId, menuType and playerId are kept only for buyItem, which writes them to floorNr,
     * buildingId and placement of the logged record.
     */
    private int tableId;
    private int playerId;
    private short menuType;

    public CafeMenuScreen2(int playerId, int tableId, short menuType)
    {
        this.tableId = tableId;
        this.menuType = menuType;
        this.playerId = playerId;

        menuItems = new ObjectList(ServiceConfig.dataSet.cafeFoodTable.length);

        // convert raw arrays to list
        for (int i = 0; i < ServiceConfig.dataSet.cafeFoodTable.length; i++)
        {
            menuItems.add(ServiceConfig.dataSet.cafeFoodTable[i]);
        }

        MusicPlayer.switchTrack(37, 0, true, true);
        MusicPlayer.stopAll();

        initWithTitle(StringTable.getString(2621440));

        // sort menuItems
        ObjectList items = this.menuItems;
        // Computed once for the sort; items whose chefHat is above this level count as locked.
        int coinLevel = CurrencyTracker.getLevelForCoins(EffectManager.getValue(tableId, menuType));

        int count = items.getSize();
        // Each pass bubbles the larger item toward the end and records the last swap position.
        // Items past that position are already in order, so count shrinks to it. A pass with no
        // swap leaves lastSwap at 0, and the layout branch then runs once and returns.
        while (true) {
            // bubble sort: track if we need to swap
            int lastSwap = 0;

            // iterate through list
            for (int j = 1; j < count; j++) {
                FoodInfo item1 = (FoodInfo)items.get(j - 1);
                FoodInfo item2 = (FoodInfo)items.get(j);

                boolean needSwap;

                // special items sort to top
                if (item2.isNew && !item1.isNew) {
                    needSwap = true;
                } else if (item1.isNew && !item2.isNew) {
                    needSwap = false;
                } else {
                    // An unlocked item moves ahead of a locked one. For example, with coinLevel 3,
                    // item1 chefHat 5 and item2 chefHat 2 swap, so the chefHat 2 item comes first.
                    if (item1.chefHat > coinLevel && item2.chefHat <= coinLevel) {
                        needSwap = true;
                    } else if (item1.chefHat <= coinLevel && item2.chefHat > coinLevel) {
                        needSwap = false; // already correct
                    } else if (item1.chefHat > coinLevel && item2.chefHat > coinLevel) {
                        if (item1.chefHat == item2.chefHat) {
                            // if level is the same, sort by value
                            if (item1.rubyCost <= 0 && item2.rubyCost <= 0) {
                                if (item1.crownCost == item2.crownCost) {
                                    needSwap = false;
                                } else {
                                    needSwap = item1.crownCost > item2.crownCost;
                                }
                            } else {
                                needSwap = item1.rubyCost > item2.rubyCost;
                            }
                        } else {
                            // Locked items of different chefHat sort by ascending chefHat.
                            needSwap = item1.chefHat > item2.chefHat;
                        }
                    } else {
                        // both items are within the coin level (minLevel <= level)
                        if (item1.rubyCost <= 0 && item2.rubyCost <= 0) {
                            if (item1.crownCost == item2.crownCost) {
                                needSwap = false;
                            } else {
                                needSwap = item1.crownCost > item2.crownCost;
                            }
                        } else {
                            // lower wood cost first
                            needSwap = item1.rubyCost > item2.rubyCost;
                        }
                    }
                }
                if (needSwap) {
                    items.set(j - 1, item2);
                    items.set(j, item1);
                    lastSwap = j;
                }
            }
            count = lastSwap;
            if (lastSwap <= 0) {
                int itemCount = menuItems.getSize();
                // The panel starts at y 28, so its height is the content height less that offset
                // and a 4-pixel bottom margin.
                int scrollHeight = (contentHeight - 28) - 4;

                FoodItemCard.getCardHeight();

                // Gap between cards, a third of the card width: 110 gives 36, or 18 once the card
                // width is halved to 55.
                int padding = FoodItemCard.getCardWidth() / 3;
				int slotWidth = FoodItemCard.getCardWidth();

				// slotWidth becomes the widest card, cardWidth plus the rounded sprite width, and
				// is never less than cardWidth. For example, 110 + 96 = 206.
				for (int p = 0; p < itemCount; p++) {
					int w = FoodItemCard.getSlotWidth(((FoodInfo)menuItems.get(p)).foodId);
					slotWidth = Math.max(slotWidth, w + FoodItemCard.getCardWidth());
				}

				// Leaves room for one extra slot past the last card: with 3 items, slot 206 and
				// padding 36, the width is 4 * 242 = 968.
				int totalWidth = (itemCount + 1) * (slotWidth + padding);
				itemGrid = new ScrollPanel(4, 28, contentWidth - 8, scrollHeight, totalWidth, false);

				// card positions
				for (int p = 0; p < itemCount; p++) {
                    FoodInfo item = (FoodInfo)menuItems.get(p);
					// Recomputed per card from the same inputs as coinLevel, so a card's locked
					// overlay agrees with its sort position.
					int level = CurrencyTracker.getLevelForCoins(EffectManager.getValue(tableId, menuType));

					// Example: the third card (p = 2) with slot 206 and padding 36 sits at 2 * 242
					// + 36 = 520.
					int xPos = p * (slotWidth + padding) + padding;
					FoodItemCard card = new FoodItemCard(xPos, 0, level, item, false);

					itemGrid.addChild(card);
				}

				// snap points
				float[] snapPos = new float[Math.max(1, itemCount - 1)];
				for (int p = 0; p < snapPos.length; p++) {
					snapPos[p] = (slotWidth + padding) * p;
				}
				itemGrid.setSnapPoints(snapPos);

                addElement(itemGrid);

                // side icon
                int ladyX = contentWidth + contentWidth / 16;
                addElement(new Icon(5966, ladyX, contentHeight / 2, false));

                // ok button
                int btnX = contentWidth;
                TowerSprite okButton = new TowerSprite(false, 4662, btnX, 0);
                // handleInput closes the screen on result 99, the value given to this button here.
                okButton.setColor(1, 99);
                addElement(okButton);

                return;
            }
        }
    }

    @Override
    public final int handleInput()
    {
        int result = super.handleInput();

        // Releasing key 4 closes the screen as well, regardless of which element produced the
        // result.
        if (result == 99 || KeyInput.isKeyReleased(4))
        {
            ScreenManager.pop();
        }

        return result;
    }

    @Override
    protected final void onChoice(int choice)
    {
        FoodInfo item;

        switch (choice)
        {
            case 10:
                // The dialog choice is taken as an index into the sorted menuItems, so it has to
                // lie within the list's size.
                int idx = dialog.getChoice();
                item = (FoodInfo)menuItems.get(idx);

                // The purchase is logged before the screen is popped.
                buyItem(item);
                ScreenManager.pop();
                return;

            default:
                return;
        }
    }

    public final void buyItem(FoodInfo cookwareData)
    {
        TimedStatRecord stats = new TimedStatRecord();
        // The stored ids go into the record, while timestamp and servingsLeft are both set to -1.
        stats.foodId = cookwareData.foodId;
        stats.timestamp = -1L;
        stats.floorNr = tableId;
        stats.buildingId = menuType;
        stats.placement = playerId;
        stats.servingsLeft = -1;
        EventLog.addEvent(stats);

        // return to cafe-bg music
        MusicPlayer.switchTrack(37, 0, true, true);
        // After the track switch, channel parameter 0 is set to 1 before stopAll; the constructor
        // makes the same switch without setting the parameter.
        MusicPlayer.setChannelParam(0, 1);
        MusicPlayer.stopAll();
    }
}
