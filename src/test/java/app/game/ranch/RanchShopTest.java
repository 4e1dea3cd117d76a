/*
 * Takes shop place 0 through building, finishing, collecting and restocking, with shop0 choosing
 * the tap target each time. The result of that one tap depends on the shop's state: the build
 * screens when empty, the ruby offer while under construction, a payout once due, and the restock
 * list before the next payout. Each step's local crowns or rubies and GameData.ranch are compared
 * with the server's, read through RanchPlay just after.
 */
package app.game.ranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.PointInfo;
import app.ellatec.soap.RanchState;
import app.ellatec.soap.ShopData;
import app.game.hud.panel.Scene;
import app.minigame.IslandRun;
import app.ui.ellatec.ExchangeScreen;
import app.ui.ellatec.HorseListScreen;
import app.ui.ellatec.ShopDetailScreen;
import app.ui.ellatec.ShopItemScreen;
import app.ui.ellatec.ShopListScreen;
import app.ui.screen.ScreenManager;
import game.ui.cards.ItemResultPanel;
import game.ui.cards.StatResultPanel;
import host.Host;
import host.ShadowGLES10;

/**
 * The ranch's shops: built on an empty shop place for crowns, finished early for rubies,
 * collected once what they sell has paid out, and given another item to sell, the old one kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RanchShopTest {
    /**
     * True only over a shop whose id is 0; the null test short-circuits before getShopId is
     * called.
     */
    private static boolean shop0(int x, int y) {
        return Scene.findItemAt(x, y) != null && Scene.findItemAt(x, y).getShopId() == 0;
    }

    @Test
    public void buildsFinishesCollectsAndRestocksAShop() throws Exception {
        RanchPlay ranch = new RanchPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            ranch.tap(RanchShopTest::shop0);
            // the first visit explains shops
            ranch.run.tapButton(99);
            assertTrue(ScreenManager.peek() instanceof HorseListScreen);
            ranch.tapLeftmost(StatResultPanel.class);
            assertTrue(ScreenManager.peek() instanceof ShopItemScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            // The shop type comes from what the leftmost panel built, so the price is looked up by
            // it rather than fixed.
            int type = GameData.ranch.shops[0].shopType;
            int price = GameData.template.shops[type].crownCost;
            assertTrue(type > 0 && GameData.ranch.shops[0].isUnderConstruction);
            assertEquals(crowns - price, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - price, RanchPlay.serverPlayer().currentCrowns);
            RanchState server = RanchPlay.serverRanch();
            assertEquals(type, server.shops[0].shopType);
            // Building brings one item to sell, which the payout step below reads.
            assertEquals(1, server.shopItems.length);

            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = RanchPlay.serverPlayer().currentRubies;
            // The same target now opens the ruby offer, since the shop is still under
            // construction.
            ranch.tap(RanchShopTest::shop0);
            assertTrue(ScreenManager.peek() instanceof ExchangeScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            assertFalse(GameData.ranch.shops[0].isUnderConstruction);
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), RanchPlay.serverPlayer().currentRubies);
            assertFalse(RanchPlay.serverRanch().shops[0].isUnderConstruction);

            ShopData sold = GameData.template.shopItems[GameData.ranch.shopItems[0].itemType];
            // Scaled by 1000, plus 500, in long arithmetic, so the clock lands just past the
            // item's payout time.
            ranch.run.pass(1000L * sold.payoutTime + 500);
            crowns = ServiceConfig.dataSet.currentCrowns;
            serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            ranch.tap(RanchShopTest::shop0);
            ranch.settle();
            assertEquals(crowns + sold.crownPayout, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns + sold.crownPayout, RanchPlay.serverPlayer().currentCrowns);

            // before it has paid out again, a tap opens what it can sell instead
            crowns = ServiceConfig.dataSet.currentCrowns;
            serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            ranch.tap(RanchShopTest::shop0);
            assertTrue(ScreenManager.peek() instanceof ShopListScreen);
            // Skips the item already sold, so the restock adds a second kind.
            ranch.tapLeftmost(ItemResultPanel.class, w -> ((ShopData) IslandRun.get(ItemResultPanel.class, w, "data")).type != sold.type);
            assertTrue(ScreenManager.peek() instanceof ShopDetailScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            // A negative difference is the restock price; the server must drop by the same amount.
            int restock = ServiceConfig.dataSet.currentCrowns - crowns;
            assertTrue(restock < 0);
            assertEquals(serverCrowns + restock, RanchPlay.serverPlayer().currentCrowns);
            server = RanchPlay.serverRanch();
            for (PointInfo item : server.shopItems)
                assertEquals(item.itemType == sold.type ? -1 : 0, item.shopNr);
            assertEquals(2, server.shopItems.length);
            // Both sides now hold the two items, the old one kept rather than removed.
            assertEquals(2, GameData.ranch.shopItems.length);
        } finally {
            ranch.run.stop();
        }
    }
}
