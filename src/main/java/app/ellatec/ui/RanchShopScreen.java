/*
 * Lists the ranch shop entries as a horizontally scrolling row of TroopCardPanel cards, with a
 * close button. The sorted list and the cell width live in static fields. They are rebuilt only on
 * first use or when the player's rank maps to a different purchase level, so later instances reuse
 * them. The constructor also stores the pen index that the static selectPen passes to GameState,
 * so the most recently built screen decides which pen a selection applies to. pollResult closes
 * the screen on result 99 or a release of key 4.
 */
package app.ellatec.ui;

import app.collections2.ObjectList;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.farm.ranch.GameState;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.craft.slot.TroopCardPanel;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.ShopEntry;

public final class RanchShopScreen extends Screen2 {

    // Constructor variables
    private static int penIndex = 0;

    // Persistent item
    private static ObjectList gridItems = null;
    /**
     * The purchase level the cached list was sorted for. Each construction compares against it to
     * decide whether to rebuild.
     */
    private static int lastPenLimit = 0;
    /**
     * Base for the grid stride: the widest card width plus the origin width, and never less than
     * the origin width.
     */
    private static int cellWidth = 0;


    ScrollBar grid;


    // ================================================================================
    //   Constructor
    // ================================================================================

    public RanchShopScreen(int penIndex) {

        // Play the music
        MusicPlayer.switchTrack(14, 0, true, true);
        MusicPlayer.rewind();

        initTitledPanel(StringTable.getString(3014656));


        // cache the penIndex
        this.penIndex = penIndex;


        // Get pen purchase level limits
        final int penLimit = CurrencyTracker.levelForRank(GameState.catalog.player.rank);

        // While the level is unchanged, the cached list and cellWidth are reused as they are, and
        // shopEntries is not read again.
        if (gridItems == null || penLimit != lastPenLimit) {

            // Get the shop items and sort them into the order we want
            final ShopEntry[] shopItems = GameState.shopData.shopEntries;
            ObjectList elements = new ObjectList(shopItems.length);
            // Starts at index 1, so entry 0 of shopEntries is never listed.
            for (int i = 1; i < shopItems.length; i++) {
                elements.add(shopItems[i]);
            }

            // Bubble sort: unlocked first, then by rank, rubies, coins and sort key
            int length = elements.getSize();
            // Each pass moves larger items toward the end and shrinks the bound to the position of
            // the last swap. A pass with no swap ends the loop, so an empty or single-item list
            // ends after one pass.
            while (true) {

                int lastSwap = 0;
                for (int j = 1; j < length; j++) {

                    ShopEntry soul0 = (ShopEntry)elements.get(j - 1);
                    ShopEntry soul1 = (ShopEntry)elements.get(j);

                    boolean swap = false;
                    // Items whose requiredRank is within the level come before locked ones. For
                    // example, with level 5 and ranks 7 then 3, the pair is swapped to 3, 7.
                    if (soul0.requiredRank > penLimit && soul1.requiredRank <= penLimit) {
                        swap = true;
                    } else if (soul0.requiredRank <= penLimit && soul1.requiredRank > penLimit) {
                        swap = false;
                    } else if (soul0.requiredRank > penLimit && soul1.requiredRank > penLimit
                            && soul0.requiredRank != soul1.requiredRank) {
                        // Two locked items with different ranks are ordered by ascending required
                        // rank.
                        if (soul0.requiredRank > soul1.requiredRank) {
                            swap = true;
                        }

                    } else if (soul0.rubyCost > 0 || soul1.rubyCost > 0) {
                        // If either item costs rubies, rubyCost alone decides, in ascending order.
                        // Two items with equal positive ruby costs stay in place, and coins and
                        // sortKey are not compared.
                        if (soul0.rubyCost > soul1.rubyCost) {
                            swap = true;
                        }
                    } else if (soul0.coinCost != soul1.coinCost) {
                        if (soul0.coinCost > soul1.coinCost) {
                            swap = true;
                        }
                    } else {
                        // Last tie-breaker, for items with the same coin cost and no ruby cost.
                        if (soul0.sortKey > soul1.sortKey) {
                            swap = true;
                        }
                    }

                    if (swap) {
                        elements.set(j - 1, soul1);
                        elements.set(j, soul0);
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
            cellWidth = TroopCardPanel.getOriginWidth();
            for (int j = 0; j < gridItems.getSize(); j++) {
                int thisWidth = TroopCardPanel.widthFor(((ShopEntry)gridItems.get(j)).typeIndex);
                // For example, an origin width of 40 and card widths of 150 and 192 give a
                // cellWidth of 232.
                cellWidth = Math.max(cellWidth, thisWidth + TroopCardPanel.getOriginWidth());
            }

        }

        // cache the penLimit
        lastPenLimit = penLimit;



        // DRAW THE ELEMENTS

        // Create the grid of items
        int gridCount = gridItems.getSize();

        // Create centered grid
        int shopHeight = screenHeight - 48 - 8;
        // Vertical offset of the cards inside the grid. For example, screenHeight 480 gives
        // shopHeight 424, and an origin height of 100 then gives (424 - 200) / 3 = 74.
        int shopY = (shopHeight - TroopCardPanel.getOriginHeight() * 2) / 3;
        int shopX = TroopCardPanel.getOriginWidth() / 6;

        // The grid starts at y 56, which is the 48 plus 8 taken off shopHeight. Its content width
        // holds one cell more than gridCount.
        grid = new ScrollBar(
                8,
                56,
                screenWidth - 16,
                shopHeight,
                ((gridCount + 1) * (cellWidth + shopX)),
                false);

        // Card i sits at shopX + (cellWidth + shopX) * i, so list order is left-to-right order.
        // Each panel also receives its index.
        for (int i = gridCount - 1; i >= 0; i--) {
            ShopEntry card = (ShopEntry)gridItems.get(i);
            final TroopCardPanel panel = new TroopCardPanel(
                    shopX + (cellWidth + shopX) * i, shopY,
                    card,
                    i,
                    false
            );
            grid.addChild(panel);
        }

        // One snap point per card start except the last card, with at least one point at 0. For
        // example, four cards give 0, s and 2s, where s is cellWidth + shopX.
        float[] snapPoints = new float[Math.max(1, gridCount - 1)];
        for (int i = 0; i < snapPoints.length; i++) {
            snapPoints[i] = (cellWidth + shopX) * i;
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

    public static void selectPen(int itemType0) {
        // Static, so it uses the penIndex from the most recently built screen.
        GameState.selectShopEntry(itemType0, penIndex);
    }

    @Override
    public final int pollResult() {

        // Get the current result
        int result = super.pollResult();

        // Check for close result
        if (result == 99 || KeyInput.isReleased(4)) {

            // Remove the screen from the stack
            SceneManager.pop();

        }

        // onStep is not called from here, and its body is empty.
        return result;
    }

    @Override
    protected final void onStep(int result) {


    }

}
