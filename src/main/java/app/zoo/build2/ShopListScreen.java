/*
 * Lists buildable shops as large cards in a horizontal scroll area. The constructor recomputes the
 * ordered list only when none exists yet or the player's score level has changed. It keeps the
 * list and the widest slot width in static fields shared by later instances. selectShop, called
 * from ShopBuildScreen, passes a shop type and the index stored by the last constructor to
 * Game.setShopSlot. handleInput pops on code 99 or a release of key 4.
 */
package app.zoo.build2;

import app.core.state.CurrencyLedger;
import app.core.state.ItemList.ObjectList;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.game.soap.ShopCosts;
import app.game.stage.tile.LargeCard;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;
import app.zoo.lot.Game;

public final class ShopListScreen extends Screen {

    public ShopListScreen(int shopType) {
        MusicSequencer.switchTrack(14, 0, true, true);
        MusicSequencer.stopMusic();
        initLayoutWithTitle(
                StringTable.getString(2949120));
        // The constructor argument becomes the static selectedIndex, which selectShop reads later.
        selectedIndex = shopType;

        int scoreLevel = CurrencyLedger.getLevelForScore(Game.GameData.stats.score);

        if( sortedShops == null || scoreLevel != lastRank ) {
            ShopCosts[] original = Game.costs.shopCosts;
            ObjectList shop = new ObjectList(original.length);
            // The loop starts at 1, so entry 0 of shopCosts is never listed.
            for( int c = 1; c < original.length; c++ ) {
                shop.add(original[c]);
            }

            // Bubble sort in which each pass records the position of its last swap. The next pass
            // stops there, and the loop ends after a pass with no swap.
            for( int s = shop.getSize(); s > 0; ) {
                int z = 0;
                for( int c = 1; c < s; c++ ) {
                    ShopCosts c1 = (ShopCosts)shop.get(c - 1);
                    ShopCosts c2 = (ShopCosts)shop.get(c);

                    boolean swap = false;	//bubble sort by costs
                    // Shops whose requiredScore is within the level come first. At level 5, a shop
                    // needing 7 placed before one needing 3 is swapped; 3 before 7 stays.
                    if( c1.requiredScore > scoreLevel && c2.requiredScore <= scoreLevel ) {
                        swap = true;
                    } else if( c1.requiredScore <= scoreLevel && c2.requiredScore > scoreLevel ) {
                        swap = false;
                    } else if( c1.requiredScore > scoreLevel && c2.requiredScore > scoreLevel
                            && c1.requiredScore != c2.requiredScore ) {
                        swap = c1.requiredScore > c2.requiredScore;
                    } else if( c1.wood > 0 || c2.wood > 0 ) {
                        swap = c1.wood > c2.wood;
                    } else if( c1.coins != c2.coins ) {
                        swap = c1.coins > c2.coins;
                    } else {
                        swap = c1.sortRank > c2.sortRank;
                    }

                    if( swap ) {
                        shop.set(c - 1, c2);
                        shop.set(c, c1);
                        z = c;
                    }
                }
                s = z;
            }
            sortedShops = shop;
            int k = LargeCard.getLargeBaseWidth();
            for( int f = 0; f < sortedShops.getSize(); f++ ) {
                ShopCosts c = (ShopCosts)sortedShops.get(f);
                // Every slot is as wide as the widest card, and never narrower than the base
                // width.
                k = Math.max(k, LargeCard.sizeFor(c.shopType) + LargeCard.getLargeBaseWidth());
            }
            maxSlotWidth = k;
        }
        lastRank = scoreLevel;

        int AH = designHeight - 48 - 8;
        // S is one of three equal gaps left by two card heights; every card sits at y = S.
        int S = (AH - (LargeCard.getLargeBaseHeight() * 2)) / 3;
        int D = LargeCard.getLargeBaseWidth() / 6;

        final int slotCount = sortedShops.getSize();
        shopGrid = new ScrollBar(
                8, 56, designWidth - 16, AH, (slotCount + 1) * (maxSlotWidth + D), false);
        for( int i = slotCount - 1; i >= 0; i-- ) {
            ShopCosts current = (ShopCosts)sortedShops.get(i);
            // Card i starts at x = D + i * (maxSlotWidth + D).
            LargeCard card = new LargeCard(
                    D + (i * (maxSlotWidth + D)),
                    S,
                    current,
                    i,
                    false);
            shopGrid.addChild(card);
        }

        // One stop per slot step, except for the last card. With 4 shops the stops are 0, one step
        // and two steps; with 0 or 1 shops there is a single stop at 0.
        float[] fa = new float[Math.max(1, slotCount - 1)];
        for( int i = 0; i < fa.length; i++ )
            fa[i] = i * (maxSlotWidth + D);

        shopGrid.setStops(fa);
        addElement(shopGrid);

        addElement(new ImageButton(
                4857,
                designWidth + (designWidth / 16),
                designHeight / 2,
                false));

        AnimatedCard Back = new AnimatedCard(false, 4662, designWidth, 0);
        Back.setAction(1, 99);//go back
        addElement(Back);
    }

    private static int lastRank = 0;
    private static ObjectList sortedShops = null;
    private static int maxSlotWidth = 0;
    ScrollBar shopGrid;
    private static int selectedIndex;

    public static void selectShop(int shopType) {
        Game.setShopSlot(shopType, selectedIndex);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();

        if( result == 99 || KeyState.wasJustReleased(4) ) {
            ScreenManager.pop();
        }

        return result;
    }

    /**
     * Left empty; handleInput here never calls onResult.
     */
    @Override
    protected final void onResult(int result) {}

}
