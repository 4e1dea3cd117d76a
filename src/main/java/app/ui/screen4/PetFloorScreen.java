/*
 * Builds a scrolling two-row grid of consumables for one category and applies a chosen consumable
 * to that category. The constructor sorts the given list in place, so the slot stored in each
 * PetItemCell and the index used in onResult both refer to the sorted order. Clicking a cell opens
 * PetConsumableScreen, which calls back into purchaseItem; onResult also accepts a popup choice as
 * an index into the same list.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.cooking.view.CountdownPanel;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import ItemList.ObjectList;
import app.evtanex.StringTable;
import app.game.soap.Consumable;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;

public final class PetFloorScreen extends Screen {
    CountdownPanel category;
    protected ObjectList items;
    ScrollBar itemList;

    public PetFloorScreen(CountdownPanel shopCat, ObjectList shopList) {
        initLayoutWithTitle(StringTable.getString(2490369 + shopCat.getSlot()));
        // Level derived from profile XP; an item whose requiredLevel exceeds it counts as locked,
        // the same test PetItemCell uses for levelLocked.
        int minimumItemLevel = CurrencyLedger.getLevelForXp(ServerConfig.gameData.profile.xp);
        // Bubble sort: featured items first, unlocked before locked, then by required level and price
        int unsortedCount = shopList.getSize();
        // Each pass stops at the last swap position, since everything after it is already in
        // order; an empty or one-item list ends after one pass with lastSwap 0.
        int lastSwap;
        do {
            lastSwap = 0;
            for (int i = 1; i < unsortedCount; i++) {
                Consumable item1 = (Consumable) shopList.get(i - 1);
                Consumable item2 = (Consumable) shopList.get(i);
                boolean swap;
                if (item2.featured && !item1.featured) {
                    swap = true;
                } else if (item1.featured && !item2.featured) {
                    swap = false;
                } else if (item1.requiredLevel > minimumItemLevel && item2.requiredLevel <= minimumItemLevel) {
                    swap = true;
                } else if (item1.requiredLevel <= minimumItemLevel && item2.requiredLevel > minimumItemLevel) {
                    swap = false;
                } else if (item1.requiredLevel > minimumItemLevel && item2.requiredLevel > minimumItemLevel && item1.requiredLevel != item2.requiredLevel) {
                    swap = item1.requiredLevel > item2.requiredLevel;
                } else if (item1.secondaryPrice > 0 || item2.secondaryPrice > 0) {
                    swap = item1.secondaryPrice > item2.secondaryPrice;
                } else if (item1.primaryPrice != item2.primaryPrice) {
                    swap = item1.primaryPrice > item2.primaryPrice;
                } else {
                    swap = false;
                }
                if (swap) {
                    shopList.set(i - 1, item2);
                    shopList.set(i, item1);
                    lastSwap = i;
                }
            }
            unsortedCount = lastSwap;
        } while (lastSwap > 0);
        this.category = shopCat;
        this.items = shopList;
        int items2 = shopList.getSize();
        // Number of columns, since items fill two rows: 5 items give 2 + 1 = 3.
        int rows = (items2 / 2) + (items2 & 1);
        int listHeight = designHeight - 48 - 8;
        // Splits the leftover height into three equal gaps: above, between and below the two cell
        // rows.
        int vSpace = (listHeight - PetItemCell.getCellHeight() * 2) / 3;
        int hSpace = PetItemCell.getCellWidth() / 5;
        int columnWidth = PetItemCell.getCellWidth();
        for (int i2 = 0; i2 < items2; i2++) {
            // Column width fits the widest image plus the price area, e.g. 128 + 110 = 238 with
            // unscaled metrics, and stays at the cell width for an empty list.
            columnWidth = Math.max(columnWidth, PetItemCell.getTypeWidth(((Consumable) shopList.get(i2)).type) + PetItemCell.getCellWidth());
        }
        this.itemList = new ScrollBar(8, 48, designWidth - 16, listHeight, (rows + 1) * (columnWidth + hSpace), false);
        for (int i3 = 0; i3 < items2; i3++) {
            Consumable item = (Consumable) shopList.get(i3);
            // Fills column by column: even indices go to the top row, odd ones to the bottom, and
            // i3 / 2 picks the column.
            this.itemList.addChild(new PetItemCell((i3 / 2) * (columnWidth + hSpace) + hSpace, (i3 & 1) * (PetItemCell.getCellHeight() + vSpace) + vSpace, item, i3, false));
        }
        // One stop per column start, at least one; 3 columns give stops at 0 and columnWidth +
        // hSpace.
        float[] listStops = new float[Math.max(1, rows - 1)];
        for (int i4 = 0; i4 < listStops.length; i4++) {
            listStops[i4] = (float) ((columnWidth + hSpace) * i4);
        }
        this.itemList.setStops(listStops);
        addElement(this.itemList);
        addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
        AnimatedCard btn1 = new AnimatedCard(false, 4662, designWidth, 0);
        btn1.setColor(1, 99);
        addElement(btn1);
    }

    @Override
    public final int handleInput() {
        int msgId = super.handleInput();
        // Unlike the detail screens, the key release closes this screen even when it is not on
        // top.
        if (msgId == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }
        return msgId;
    }

    @Override
    protected final void onResult(int msgId) {
        switch (msgId) {
            case 10:
                // The popup's choice is used directly as an index into the sorted list.
                int choice = popup.getChoice();
                purchaseItem((Consumable) this.items.get(choice));
                ScreenManager.pop();
                return;
            default:
                return;
        }
    }

    public final void purchaseItem(Consumable item) {
        BuffetManager.useConsumable(this.category, item);
    }
}
