/*
 * Lists the shop items that can replace the one in a given shop and records which shop a chosen
 * item goes to. The constructor starts track 17, finds the shop's status record and current item,
 * filters the catalog by the status record's count and the current item's id, sorts the rest by
 * level and costs, and lays LargeHeroCard cells in a scroll bar with snap points. The list is
 * filtered and sorted again on every construction; the static shop id is kept for moveItem.
 * pollResult closes on 99 or key 4 and returns every result unchanged.
 */
package app.ui.battle;

import app.collections2.ObjectList;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.battle.card.LargeHeroCard;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.ShopItem;
import app.webservice.StatusRecord2;
import app.zoo.attraction.GameWorld;

/**
 * Shop item selection list with a scroll bar of {@link LargeHeroCard} cells.
 *
 * <p>Lists the shop items whose type matches the selected shop's status
 * record, leaving out the item currently placed there. Items unlocked at
 * the player's level come first; locked ones follow by unlock level, then
 * by cost.
 */
public final class ShopItemScreen extends Screen2 {

    /**
     * Set by the constructor's scan; if no status matches, it keeps the record from an earlier
     * opening.
     */
    private static StatusRecord2 selectedStatus;

    static private int itemId;
    /**
     * Id of the item now in the shop, or 0 when it has no record.
     */
    static private int itemValue;

    private static ObjectList sortedItems = null;
    private static int lastRank = 0;
    private static int maxSlotHeight = 0;

    /** Scroll bar containing the item cards. */
    ScrollBar grid;

    public ShopItemScreen(
            final int itemId) {
        super();

        MusicPlayer.switchTrack(17, 0, true, true);
        MusicPlayer.rewind();

        this.initTitledPanel(StringTable.getString(2949120));

        // The loop does not stop at the first match, so the last status matching itemId wins.
        for (int i = 0; i < GameWorld.zooState.statuses.length; ++i) {
            if (GameWorld.zooState.statuses[i].status == itemId) {
                ShopItemScreen.selectedStatus = GameWorld.zooState.statuses[i];
            }
        }

        ShopItemScreen.itemId = itemId;
        ShopItemScreen.itemValue = 0;
        // As above, the last record for this shop sets itemValue.
        for (int i = 0; i < GameWorld.zooState.records.length; ++i) {
            if (GameWorld.zooState.records[i].shopId == itemId) {
                ShopItemScreen.itemValue = GameWorld.zooState.records[i].itemId;
            }
        }

        int level = CurrencyTracker.levelForTime(GameWorld.zooState.profile.playTime);
        final ShopItem[] item = GameWorld.catalog.shopItems;
        ObjectList list = new ObjectList(item.length);
        // Entry 0 is not listed.
        for (int k = 1; k < item.length; ++k) {
            // Keeps only items whose typeId equals the status record's count, leaving out the item
            // already in the shop.
            if (((item[k].typeId == ShopItemScreen.selectedStatus.count)) && ((item[k].id != ShopItemScreen.itemValue))) {
                list.add(item[k]);
            }
        }

        // Bubble sort; each pass ends at the last swap of the previous one.
        int end = list.getSize();
        while (true) {
            int lastSwap = 0;

            for (int k = 1; k < end; ++k) {
                final ShopItem left = (ShopItem) list.get(k - 1);
                final ShopItem right = (ShopItem) list.get(k);

                boolean swap;
                // The same rules as the animal picker: unlocked before locked, locked by ascending
                // level, then sapphire cost when either has one, then ruby cost, then sortOrder;
                // at level 5 a left item needing 7 and a right needing 2 swap.
                if (left.requiredLevel > level && right.requiredLevel <= level) {
                    swap = true;
                } else if (left.requiredLevel > level || right.requiredLevel <= level) {
                    if (left.requiredLevel > level && right.requiredLevel > level
                            && left.requiredLevel != right.requiredLevel) {
                        swap = left.requiredLevel > right.requiredLevel;
                    } else if (left.sapphireCost > 0 || right.sapphireCost > 0) {
                        swap = left.sapphireCost > right.sapphireCost;
                    } else if (left.rubyCost != right.rubyCost) {
                        swap = left.rubyCost > right.rubyCost;
                    } else {
                        swap = left.sortOrder > right.sortOrder;
                    }
                } else {
                    swap = false;
                }

                if (swap) {
                    list.set(k - 1, right);
                    list.set(k, left);
                    lastSwap = k;
                }
            }

            if (lastSwap <= 0) {
                break;
            }
            // Items from the last swap onward are in place; a pass with no swap ends the sort.
            end = lastSwap;
        }

        ShopItemScreen.sortedItems = list;
        // Starting from the base width keeps the cell width nonzero when no item passes the
        // filter.
        ShopItemScreen.maxSlotHeight = LargeHeroCard.getBaseWidth();

        for (int k = 0; k < ShopItemScreen.sortedItems.getSize(); ++k) {
            final ShopItem animal = (ShopItem) ShopItemScreen.sortedItems.get(k);
            final int w = LargeHeroCard.getWidth(animal.typeId);
            ShopItemScreen.maxSlotHeight = Math.max(ShopItemScreen.maxSlotHeight,
                                                    (w + LargeHeroCard.getBaseWidth()));
        }

        // Stored, but this screen sorts on every construction whatever its value.
        ShopItemScreen.lastRank = level;

        final int itemCount = ShopItemScreen.sortedItems.getSize();
        final int slotWidth = LargeHeroCard.getBaseWidth();
        final int baseHeight = LargeHeroCard.getBaseHeight();
        // A 480-pixel screen gives 432; with a base card height of 120, spacing is (432 - 240) / 3
        // = 64, used as the y of every card.
        final int listHeight = screenHeight - 48;
        int spacing = (listHeight - baseHeight * 2) / 3;

        int gapX = LargeHeroCard.getBaseWidth() / 6;
        // One cell more than there are items: 3 items, a cell width of 150 and a gap of 20 give 4
        // * 170 = 680.
        grid = new ScrollBar(8, 48, screenWidth - 16,
                             listHeight, (itemCount + 1) * (maxSlotHeight + gapX), false);

        // Cards are added from the last index down to 0; card k sits at x = gap + (cell + gap) *
        // k.
        for (int k = itemCount - 1; k >= 0; --k) {
            final ShopItem item2 = (ShopItem) ShopItemScreen.sortedItems.get(k);

            // Every cell is as wide as the widest card.
            int x = gapX + (ShopItemScreen.maxSlotHeight + gapX) * k;

            final LargeHeroCard card = new LargeHeroCard(x, spacing, item2, false);
            grid.addChild(card);
        }

        // One snap point per cell start except the last, but at least one at 0, so an empty or
        // one-item list still has a snap.
        float[] snaps = new float[Math.max(1, itemCount - 1)];
        for (int k = 0; k < snaps.length; k++) {
            snaps[k] = ((maxSlotHeight + gapX) * k);
        }
        grid.setSnapPoints(snaps);
        this.addElement(grid);

        SpriteButton button;
        button = new SpriteButton(4857, this.screenWidth + this.screenWidth / 16, this.screenHeight / 2, false);
        this.addElement(button);

        StateButton stateButton;
        stateButton = new StateButton(false, 4662, this.screenWidth, 0);
        stateButton.setPressedColor(1, 99);
        this.addElement(stateButton);
    }

    public static void moveItem(final int i) {
        // Assigns item i to the shop id stored by the latest constructor.
        GameWorld.assignShop(i, ShopItemScreen.itemId);
    }

    @Override
    public final int pollResult() {
        final int result;

        result = super.pollResult();
        // 99 is the value the back button is set up with; it or a release of key 4 pops this
        // screen, and onStep is not called.
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }

        return result;
    }

    @Override
    protected final void onStep(int step) {
    }

}
