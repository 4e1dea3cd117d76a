package app.zoo.build;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.ellatec.soap.LevelStats;
import app.ellatec.soap.ZooCounters;
import app.input.KeyInput;
import app.ui.inventory.slot.ItemDetailSlot;
import app.ui.screen.Screen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.Config;
import app.zoo.building.DrawItem;

/**
 * Item list screen for selecting zoo items to place in a lot.
 * Shows compatible shop items filtered by lot type and progression requirements.
 */
public final class ZooItemListScreen extends Screen {
    // Target lot location and type to filter items
    private static int cellX;
    /**
     * cellY and cellZ come from the lot's LevelStats slotId and itemType, not from the draw item. All
     * four are static, so placeItem uses whichever screen was built last, or zeros if none was.
     */
    private static int cellY;
    private static int cellZ;
    private static int cellType;

    protected ObjectList sortedItems;
    ScrollPanel itemGrid;

    /**
     * Initialize item grid for a specific lot position.
     *
     * @param drawItem Selected lot from zoo map
     */
    public ZooItemListScreen(DrawItem drawItem) {
        MusicPlayer.switchTrack(10, 0, true, true);
        MusicPlayer.stopAll();

        LevelStats levelStats = drawItem.getSpec();
        ZooItemListScreen.cellX = drawItem.getType();
        ZooItemListScreen.cellY = levelStats.slotId;
        ZooItemListScreen.cellZ = levelStats.itemType;
        ZooItemListScreen.cellType = drawItem.getVariant();

        initWithTitle(StringTable.getString(2490368));

        // Filter items by cell requirements and sort by availability
        ObjectList availableItems = new ObjectList();
        ZooCounters[] allItems = Config.zooTemplate.items;
        for (int idx = 0; idx < allItems.length; ++idx) {
            // Kept items have type equal to cellZ and featureId different from cellType.
            if (allItems[idx].type == cellZ &&
                allItems[idx].featureId != cellType) {
                availableItems.add(allItems[idx]);
            }
        }

        int playerLevel = CurrencyTracker.getLevelForStat(Config.getCoins());
        int listSize = availableItems.getSize();

        // Bubble sort by availability tiers
        while (listSize > 0) {
            int swapIndex = 0;
            for (int pos = 1; pos < listSize; ++pos) {
                boolean shouldSwap;
                ZooCounters item1 = (ZooCounters)availableItems.get(pos - 1);
                ZooCounters item2 = (ZooCounters)availableItems.get(pos);

                // New items come first. Then come items whose unlockLevel is at most the player
                // level, then higher unlockLevel ascending. After that, items order by
                // rubyCost when either is positive, then crownCost, then buildTime, all
                // ascending. Swaps happen only on strict inequality, so equal items keep their
                // order.
                if (item2.isNew && !item1.isNew) {
                    shouldSwap = true;
                } else if (item1.isNew && !item2.isNew) {
                    shouldSwap = false;
                } else if (item1.unlockLevel > playerLevel && item2.unlockLevel <= playerLevel) {
                    shouldSwap = true;
                } else if (item1.unlockLevel <= playerLevel && item2.unlockLevel > playerLevel) {
                    shouldSwap = false;
                } else if (item1.unlockLevel > playerLevel && item2.unlockLevel > playerLevel &&
                           item1.unlockLevel != item2.unlockLevel) {
                    shouldSwap = item1.unlockLevel > item2.unlockLevel;
                } else if (item1.rubyCost > 0 || item2.rubyCost > 0) {
                    shouldSwap = item1.rubyCost > item2.rubyCost;
                } else if (item1.crownCost != item2.crownCost) {
                    shouldSwap = item1.crownCost > item2.crownCost;
                } else {
                    shouldSwap = item1.buildTime > item2.buildTime;
                }

                if (shouldSwap) {
                    availableItems.set(pos - 1, item2);
                    availableItems.set(pos, item1);
                    swapIndex = pos;
                }
            }
            // Items past the last swap are final, so the next pass stops there; a pass without
            // swaps sets 0 and ends the loop.
            listSize = swapIndex;
        }

        sortedItems = availableItems;

        // Build 2-row horizontally scrolling grid
        int itemCount = sortedItems.getSize();
        // Two rows, rounded up: 5 items give 3 columns.
        int colCount = itemCount / 2 + (itemCount & 1);
        // 24 matches the panel's top offset; 4 leaves a margin below it.
        int gridHeight = contentHeight - 24 - 4;

        // Three equal gaps: above, between and below the two rows.
        int verticalSpacing = (gridHeight - ItemDetailSlot.getSlotHeight() * 2) / 3;
        int horizontalSpacing = ItemDetailSlot.getSlotWidth() / 6;
        int cellWidth = ItemDetailSlot.getSlotWidth() + horizontalSpacing;

        // The scroll width holds one column more than colCount.
        itemGrid = new ScrollPanel(4, 24, contentWidth - 8, gridHeight,
                                  (colCount + 1) * cellWidth, false);

        for (int idx = itemCount - 1; idx >= 0; --idx) {
            ZooCounters item = (ZooCounters)sortedItems.get(idx);
            // Placement is column-major: indexes 0 and 1 share column 0, top and bottom.
            ItemDetailSlot slot = new ItemDetailSlot(
                idx / 2 * cellWidth + horizontalSpacing,
                (idx & 1) * (ItemDetailSlot.getSlotHeight() + verticalSpacing) + verticalSpacing,
                item, false);
            itemGrid.addChild(slot);
        }

        // There is always at least one snap point; 4 columns give snaps at 0, cellWidth and 2
        // cellWidth.
        int snapCount = Math.max(1, colCount - 1);
        float[] snapPts = new float[snapCount];
        for (int snap = 0; snap < snapPts.length; ++snap) {
            snapPts[snap] = cellWidth * snap;
        }
        itemGrid.setSnapPoints(snapPts);

        addElement(itemGrid);
        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

        TowerSprite backSprite = new TowerSprite(false, 4662, contentWidth, 0);
        backSprite.setColor(1, 99);
        addElement(backSprite);
    }

    /**
     * Place selected item into the stored lot.
     *
     * @param itemType Shop item type to place
     * @param eventId Extra value passed through to the placement
     */
    public static void placeItem(int itemType, int eventId) {
        Config.relocateItem(cellX, cellY, itemType, cellZ, eventId);
    }

    @Override
    public final int handleInput() {
        int choice = super.handleInput();
        if (choice == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        // onChoice is not called here and is empty, so any other choice only reaches the caller
        // through the return value.
        return choice;
    }

    @Override
    protected final void onChoice(int choice) {}
}
