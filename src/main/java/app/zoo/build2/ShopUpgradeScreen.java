/*
 * Lists upgrade options for one shop as portrait cards in a horizontal scroll area. The
 * constructor finds the shop's LevelRecord and its reward level, then keeps every ShopDef of the
 * same category except the one at that level. It sorts them with unlocked entries first, locked
 * ones by rising requiredScore, and ties by requiredRubies, sortIndex and sortRank. Unlike
 * ShopListScreen, it rebuilds the list on every construction, storing it, the widest slot width
 * and the score level in static fields. selectShop passes a definition id and the static shopId to
 * Game.setUpgradeSlot.
 */
package app.zoo.build2;

import app.core.state.CurrencyLedger;
import app.core.state.ItemList.ObjectList;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.game.soap.LevelRecord;
import app.game.soap.ShopDef;
import app.game.stage.tile.PortraitCard;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;
import app.zoo.lot.Game;

public final class ShopUpgradeScreen extends Screen {

    public ShopUpgradeScreen(int shopId) {
        MusicSequencer.switchTrack(17, 0, true, true);
        MusicSequencer.stopMusic();
        initLayoutWithTitle(
                StringTable.getString(2949120));

        // The last record whose shopId matches is kept. If none matches, selectedItem keeps the
        // value from an earlier screen, and it is null before any match, so the category filter
        // below needs one.
        for( int i = 0; i < Game.GameData.levelRecords.length; i++ ) {
            if( Game.GameData.levelRecords[i].shopId == shopId )
                selectedItem = Game.GameData.levelRecords[i];
        }
        ShopUpgradeScreen.shopId = shopId;

        // The last matching reward wins. Without one, no level is left out (0 is never listed).
        selectedLevel = 0;
        for( int g = 0; g < Game.GameData.rewards.length; g++ ) {
            if( Game.GameData.rewards[g].shopId == shopId )
                selectedLevel = Game.GameData.rewards[g].level;
        }

        // wallet holds the level derived from the score, and it is compared with requiredScore
        // below.
        int wallet = CurrencyLedger.getLevelForScore(Game.GameData.stats.score);

        ShopDef[] original = Game.costs.shopDefs;
        ObjectList shop = new ObjectList(original.length);
        // Index 0 is skipped. Kept entries share selectedItem's category and have a level other
        // than selectedLevel.
        for( int c = 1; c < original.length; c++ ) {
            if( original[c].category == selectedItem.category && original[c].level != selectedLevel ) {
                shop.add(original[c]);
            }
        }

        // Same last-swap bubble sort as ShopListScreen: each pass stops at the previous pass's
        // last swap.
        for( int s = shop.getSize(); s > 0; ) {
            int z = 0;
            for( int c = 1; c < s; c++ ) {
                ShopDef c1 = (ShopDef)shop.get(c - 1);
                ShopDef c2 = (ShopDef)shop.get(c);

                boolean swap = false;	//bubble sort by costs
                if( c1.requiredScore > wallet && c2.requiredScore <= wallet ) {
                    swap = true;
                } else if( c1.requiredScore <= wallet && c2.requiredScore > wallet ) {
                    swap = false;
                } else if( c1.requiredScore > wallet && c2.requiredScore > wallet
                        && c1.requiredScore != c2.requiredScore ) {
                    swap = c1.requiredScore > c2.requiredScore;
                } else if( c1.requiredRubies > 0 || c2.requiredRubies > 0 ) {
                    swap = c1.requiredRubies > c2.requiredRubies;
                } else if( c1.sortIndex != c2.sortIndex ) {
                    swap = c1.sortIndex > c2.sortIndex;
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
        candidates = shop;
        int k = PortraitCard.getPortraitBaseWidth();
        for( int f = 0; f < candidates.getSize(); f++ ) {
            ShopDef c = (ShopDef)candidates.get(f);
            // Each slot is as wide as the widest card, and never below the portrait base width.
            k = Math.max(k, PortraitCard.sizeFor(c.category) + PortraitCard.getPortraitBaseWidth());
        }
        maxSlotWidth = k;
        lastRank = wallet;

        final int slotCount = candidates.getSize();

        final int w = PortraitCard.getPortraitBaseWidth();
        final int h = PortraitCard.getPortraitBaseHeight();
        // Here the area keeps no bottom margin, and S splits what two card heights leave into
        // three gaps.
        final int AH = designHeight - 48;
        final int S = (AH - (h * 2)) / 3;
        final int D = w / 6;

        itemGrid = new ScrollBar(
                8, 48, designWidth - 16, AH, (slotCount + 1) * (maxSlotWidth + D), false);
        for( int i = slotCount - 1; i >= 0; i-- ) {
            ShopDef current = (ShopDef)candidates.get(i);

            // Card i starts at x = i * (maxSlotWidth + D) + D and y = S.
            PortraitCard card = new PortraitCard(
                    (i * (maxSlotWidth + D)) + D,
                    S,
                    current,
                    false);
            itemGrid.addChild(card);
        }

        // Stops are spaced one slot apart, with slotCount - 1 of them and at least one at 0.
        float[] fa = new float[Math.max(1, slotCount - 1)];
        for( int i = 0; i < fa.length; i++ ) {
            fa[i] = i * (maxSlotWidth + D);
        }
        itemGrid.setStops(fa);
        addElement(itemGrid);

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
    private static ObjectList candidates = null;
    private static int maxSlotWidth = 0;

    ScrollBar itemGrid;
    private static int shopId;
    private static int selectedLevel;
    private static LevelRecord selectedItem;

    /**
     * shopId is static, so it is the id given to the most recent constructor.
     */
    public static void selectShop(int shopDefId) {
        Game.setUpgradeSlot(shopDefId, shopId);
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
     * Left empty; handleInput does not call it.
     */
    @Override
    protected final void onResult(int result) {}

}
