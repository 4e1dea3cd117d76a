package app.ellatec.ui;

import app.collections2.ObjectList;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.farm.ranch.GameState;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.craft.slot.ChampionCardPanel;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.EllaTecShopItem;
import app.webservice.ItemEntry;

/**
 * Scrolling grid of pen items from the selected pen's family. Unlike the ranch shop, the list is
 * rebuilt on every construction.
 */
public final class PenShopScreen extends Screen2 {

    // Constructor variables
    private static int penId = 0;
    private static int penTier = 0;
    /**
     * Static, so if no catalog pen matches the id, the pen from an earlier screen is kept.
     */
    private static ItemEntry selectedPen = null;

    // Persistent item
    private static ObjectList gridItems = null;
    private static int lastPenLimit = 0;
    private static int cellWidth = 0;


    ScrollBar grid;


    // ================================================================================
    //   Constructor
    // ================================================================================

    public PenShopScreen(int penId) {

        // Play the music
        MusicPlayer.switchTrack(17, 0, true, true);
        MusicPlayer.rewind();

        initTitledPanel(StringTable.getString(3014656));


        // Find the selected pen
        for (int i = 0; i < GameState.catalog.penItems.length; i++) {
            // With duplicate ids, the last match wins.
            if (GameState.catalog.penItems[i].penId == penId) {
                selectedPen = GameState.catalog.penItems[i];
            }
        }

        // cache the penId
        this.penId = penId;

        // Finds the tier of the current pen, which is then excluded from the list below. With no
        // match it is 0, which is never listed.
        PenShopScreen.penTier = 0;
        for (int i = 0; i < GameState.catalog.penTiers.length; i++) {
            if (GameState.catalog.penTiers[i].penId == this.penId) {
                PenShopScreen.penTier = GameState.catalog.penTiers[i].tier;
            }
        }

        // Get pen purchase level limits
        final int penLimit = CurrencyTracker.levelForRank(GameState.catalog.player.rank);

        // Get the shop items and sort them into the order we want
        final EllaTecShopItem[] shopItems = GameState.shopData.shopItems;
        ObjectList elements = new ObjectList(shopItems.length);
        for (int i = 1; i < shopItems.length; i++) {

            // Entry 0 is always skipped. Only items of the same family are offered, minus the one
            // matching the current tier.
            if (shopItems[i].penFamily == selectedPen.penFamily && shopItems[i].itemId != penTier) {
                elements.add(shopItems[i]);
            }

        }

        // Bubble sort: unlocked first, then by rank, rubies, coins and sort key
        int length = elements.getSize();
        // Same order as the ranch shop: unlocked first, locked by rising rank, then rubies, coins
        // and sort key. Only strict comparisons swap, so equal items keep their order.
        while (true) {

            int lastSwap = 0;
            for (int j = 1; j < length; j++) {

                EllaTecShopItem soul0 = (EllaTecShopItem)elements.get(j - 1);
                EllaTecShopItem soul1 = (EllaTecShopItem)elements.get(j);

                boolean swap = false;
                // A locked item before an unlocked one swaps, moving unlocked items to the front.
                if (soul0.rank > penLimit && soul1.rank <= penLimit) {
                    swap = true;
                } else if (soul0.rank <= penLimit && soul1.rank > penLimit) {
                    swap = false;
                } else if (soul0.rank > penLimit && soul1.rank > penLimit
                        && soul0.rank != soul1.rank) {
                    if (soul0.rank > soul1.rank) {
                        swap = true;
                    }
                } else if (soul0.rubyCost > 0 || soul1.rubyCost > 0) {
                    // When either item has a ruby cost, coins are not compared. Two items with
                    // equal rubies stay in place.
                    if (soul0.rubyCost > soul1.rubyCost) {
                        swap = true;
                    }
                } else if (soul0.coinCost != soul1.coinCost) {
                    if (soul0.coinCost > soul1.coinCost) {
                        swap = true;
                    }
                } else {
                    if (soul0.sortKey > soul1.sortKey) {
                        swap = true;
                    }
                }

                if (swap) {
                    elements.set(j - 1, soul1);
                    elements.set(j, soul0);
                    // The next pass stops at this index. A pass with no swap at all ends the sort.
                    lastSwap = j;
                }
            }

            // Was the list sorted?
            if (lastSwap <= 0) {
                break;
            }

            // Only the part before the last swap can still be out of order
            length = lastSwap;
        }

        // Persist the result
        gridItems = elements;


        // Get the max width of items in this shop
        cellWidth = ChampionCardPanel.getOriginX();
        // Cell width is getOriginX plus the widest family card, and never less than getOriginX.
        // Example: origin 100 with cards 40 and 60 wide gives 160.
        for (int j = 0; j < gridItems.getSize(); j++) {
            int thisWidth = ChampionCardPanel.widthFor(((EllaTecShopItem)gridItems.get(j)).penFamily);
            cellWidth = Math.max(cellWidth, thisWidth + ChampionCardPanel.getOriginX());
        }

        // cache the penLimit
        lastPenLimit = penLimit;



        // DRAW THE ELEMENTS

        // Create the grid of items
        int gridCount = gridItems.getSize();

        ChampionCardPanel.getOriginX();

        // Create centered grid
        int shopHeight = screenHeight - 48;
        // The area starts at y 48 and fills the rest of the screen, with shopY as the top of three
        // gaps. Example: screen height 480 gives area 432, and card height 150 gives a gap of 44.
        int shopY = (shopHeight - ChampionCardPanel.getOriginY() * 2) / 3;
        int shopX = ChampionCardPanel.getOriginX() / 6;

        // Content width holds one cell more than the item count.
        grid = new ScrollBar(
                8,
                48,
                screenWidth - 16,
                shopHeight,
                ((gridCount + 1) * (cellWidth + shopX)),
                false);

        for (int j = gridCount - 1; j >= 0; j--) {
            EllaTecShopItem card = (EllaTecShopItem)gridItems.get(j);
            final ChampionCardPanel panel = new ChampionCardPanel(
                    shopX + (cellWidth + shopX) * j, shopY,
                    card,
                    false
            );
            grid.addChild(panel);
        }

        // There is always at least one snap point, so an empty or single-item grid snaps only to
        // 0.
        float[] snapPoints = new float[Math.max(1, gridCount - 1)];
        for (int j = 0; j < snapPoints.length; j++) {
            snapPoints[j] = (cellWidth + shopX) * j;
        }
        grid.setSnapPoints(snapPoints);

        addElement(grid);

        // Create the wallpaper
        final SpriteButton paper = new SpriteButton(4857, screenWidth + screenWidth / 16, screenHeight / 2, false);
        addElement(paper);

        // Add the close button
        StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
        closeButton.setPressedColor(1, 99);
        addElement(closeButton);

    }

    // ================================================================================
    //   statics
    // ================================================================================

    public static void selectItem(int itemType0) {
        // penId is static, so this uses the id from the most recently constructed pen shop.
        GameState.selectShopItem(itemType0, penId);
    }

    /**
     * Result 99 or a release of key 4 pops this screen. This override never calls onStep.
     */
    @Override
    public final int pollResult() {

        // Get the current result
        int result = super.pollResult();

        // Check for close result
        if (result == 99 || KeyInput.isReleased(4)) {

            // Remove the screen from the stack
            SceneManager.pop();

        }

        return result;
    }

    @Override
    protected final void onStep(int result) {


    }

}
