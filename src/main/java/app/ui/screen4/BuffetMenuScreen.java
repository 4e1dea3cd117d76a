/*
 * Builds a horizontally scrolling menu of cookable dishes for one table and turns a chosen dish
 * into a timed cooking order. The constructor filters the game data's cook rows, sorts them,
 * measures the widest tile, then places one DishTile per dish in a ScrollBar with snap stops.
 * DishTile and DishCookScreen call back into submitOrder, which stamps a TimedEntry with a finish
 * time and hands it to BuffetManager. Action 99 or a release of key 4 pops the screen.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.ItemList.ObjectList;
import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.screen.Screen;
import app.game.soap.CafeCookTableRow;
import app.game.soap.TimedEntry;
import app.input3.KeyState;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;
import app.ui.widget2.ScrollBar;

public final class BuffetMenuScreen extends Screen {
    private int tableId;
    /**
     * Not used for pricing here; submitOrder copies it unchanged into each entry's buildingId.
     */
    private short serveCost;
    protected ObjectList dishes;
    ScrollBar dishList;

    public BuffetMenuScreen(int tableId, short serveCost) {
        this.tableId = tableId;
        this.serveCost = serveCost;
        this.dishes = new ObjectList();

        for (int i = 0; i < ServerConfig.gameData.cookRows.length; ++i) {
            CafeCookTableRow dish = ServerConfig.gameData.cookRows[i];
            int ownedA = BuffetManager.getOwnedCount(dish) > 0 ? 1 : 0;
            // A hidden dish still appears if the player owns at least one of it.
            if (!dish.hidden || ownedA != 0) {
                this.dishes.add(dish);
            }
        }

        this.initLayoutWithTitle(StringTable.getString(2686976));
        ObjectList arr = this.dishes;
        int len = arr.getSize();

        // Bubble sort: premium dishes first, then by ruby cost, then by crown cost
        while (true) {
            // Holds the index of the last swap in this pass; everything from there on is already
            // in place, so the next pass scans only up to it, and a pass with no swaps leaves it
            // at 0.
            int lastSwap = 0;
            for (int idx = 1; idx < len; ++idx) {
                CafeCookTableRow resourceA = (CafeCookTableRow) arr.get(idx - 1);
                CafeCookTableRow resourceB = (CafeCookTableRow) arr.get(idx);
                boolean shouldSwap;
                // Within the same premium status, ruby cost decides whenever either dish has one,
                // so a ruby-free dish moves ahead of a ruby dish (A ruby 5, B ruby 0 swaps), and
                // crowns order only dishes that both have no ruby cost.
                if (resourceB.premium && !resourceA.premium) {
                    shouldSwap = true;
                } else if (!resourceA.premium || resourceB.premium) {
                    if (resourceA.costRuby > 0 || resourceB.costRuby > 0) {
                        shouldSwap = resourceA.costRuby > resourceB.costRuby;
                    } else if (resourceA.costCrown != resourceB.costCrown) {
                        shouldSwap = resourceA.costCrown > resourceB.costCrown;
                    } else {
                        shouldSwap = false;
                    }
                } else {
                    shouldSwap = false;
                }

                if (shouldSwap) {
                    arr.set(idx - 1, resourceB);
                    arr.set(idx, resourceA);
                    lastSwap = idx;
                }
            }

            // Sorting is finished once a pass makes no swap; the layout is then built and the
            // constructor returns from inside the loop.
            if (lastSwap <= 0) {
                len = this.dishes.getSize();
                // List height is the screen height minus the list's top at 56 and an 8-pixel
                // bottom margin.
                int ry = designHeight - 56 - 8;
                DishTile.slotHeight();
                // Gap is a quarter of the slot width, e.g. 110 / 4 = 27, or 13 once ensureInit has
                // halved the slot to 55.
                int slotGap = DishTile.slotWidth() / 4;
                int widest = DishTile.slotWidth();

                // Each tile is as wide as its sprite width rounded down to a multiple of 32 plus
                // the slot width, e.g. 192 + 110 = 302.
                for (int k = 0; k < len; ++k) {
                    CafeCookTableRow row = (CafeCookTableRow) this.dishes.get(k);
                    int width = DishTile.widthFor(row.dishId);
                    int total = width + DishTile.slotWidth();
                    widest = Math.max(widest, total);
                }

                // Content length leaves room for one slot beyond the tiles: 4 dishes, widest 302,
                // gap 27 give 5 * 329 = 1645.
                this.dishList = new ScrollBar(8, 56, designWidth - 16, ry, (len + 1) * (widest + slotGap), false);

                for (int k = 0; k < len; ++k) {
                    CafeCookTableRow row = (CafeCookTableRow) this.dishes.get(k);
                    boolean locked = BuffetManager.getOwnedCount(row) > 0;
                    // Tile k starts at k slot pitches plus one gap; owned dishes pass true as the
                    // tile's last argument, which makes DishTile skip their cost labels.
                    DishTile tile = new DishTile((widest + slotGap) * k + slotGap, 0, row, false, locked);
                    this.dishList.addChild(tile);
                }

                // One stop per slot pitch, len - 1 of them but at least one, so an empty or
                // single-dish list still gets a stop at 0; 4 dishes give 0, 329, 658.
                float[] stops = new float[Math.max(1, len - 1)];

                for (int k = 0; k < stops.length; ++k) {
                    stops[k] = (widest + slotGap) * k;
                }

                this.dishList.setStops(stops);
                this.addElement(this.dishList);
                this.addElement(new ImageButton(5966, designWidth + designWidth / 16, designHeight / 2, false));
                AnimatedCard closeCard = new AnimatedCard(false, 4662, designWidth, 0);
                // Reports action 99, the close action that handleInput checks.
                closeCard.setAction(1, 99);
                this.addElement(closeCard);
                return;
            }

            len = lastSwap;
        }
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        // The action is still returned after popping, so callers see it.
        if (action == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }

        return action;
    }

    @Override
    protected final void onResult(int action) {
        switch (action) {
            case 10:
                // The popup's choice is an index into the sorted dish list, not a dish id.
                int choice = this.popup.getChoice();
                CafeCookTableRow dish = (CafeCookTableRow) this.dishes.get(choice);
                this.submitOrder(dish);
                ScreenManager.pop();
            default:
        }
    }

    public final void submitOrder(CafeCookTableRow dish) {
        TimedEntry entry = new TimedEntry();
        entry.cookId = dish.dishId;
        // Finish time is the ledger's elapsed seconds plus the dish duration, e.g. 1000 + 300 =
        // 1300.
        entry.timestamp = CurrencyLedger.getElapsedSeconds() + dish.duration;
        entry.floorNr = this.tableId;
        entry.buildingId = this.serveCost;
        BuffetManager.queueTimed(entry, dish, true);
    }
}
