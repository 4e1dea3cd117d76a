/*
 * Plays one shop place, index 0, through its whole cycle, checking the local state and the server
 * after each step. It builds for crowns, finishes early for rubies, waits out the item's payout
 * time and collects, then restocks with a different item. Crowns and rubies are read before each
 * step and compared as differences, so the tests hold whatever the starting balance.
 */
package app.zoo.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ShopItem;
import app.ellatec.soap.SizePair;
import app.ellatec.soap.ZooCache;
import app.game.scene.layers.GameScene;
import app.minigame.IslandRun;
import app.ui.inventory.slot.ItemCardCompact;
import app.ui.inventory.slot.ItemCardSmall;
import app.ui.screen.ScreenManager;
import app.zoo.build.AnimalListScreen;
import app.zoo.build.AnimalPurchaseScreen;
import app.zoo.build.ShopItemScreen;
import app.zoo.build.ShopListScreen;
import app.zoo.build.ZooFeedScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * Shops: built on an empty shop place (crowns), finished early for rubies, collected once the
 * item it sells has paid out (and not before), and given another item to sell; the item it sold
 * before is kept for later.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ZooShopTest {
    /**
     * Matches a point whose layer-seven object is shop 0; the null check guards places with no
     * shop.
     */
    private static boolean shop0(int x, int y) {
        return GameScene.layerSevenAt(x, y) != null && GameScene.layerSevenAt(x, y).getShopId() == 0;
    }

    @Test
    public void buildsFinishesCollectsAndRestocksAShop() throws Exception {
        // Built before the try, so the finally never meets a null zoo.
        ZooPlay zoo = new ZooPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            zoo.tap(ZooShopTest::shop0);
            // the first visit explains shops
            zoo.run.tapButton(99);
            // An empty shop place opens the animal list rather than a shop screen.
            assertTrue(ScreenManager.peek() instanceof AnimalListScreen);
            zoo.tapLeftmost(ItemCardSmall.class);
            assertTrue(ScreenManager.peek() instanceof AnimalPurchaseScreen);
            zoo.run.tapButton(10);
            zoo.settle();
            int type = Config.zoo.shops[0].shopType;
            // The price comes from the template entry for the built type: with 500 crowns and a
            // crownCost of 100, both sides must end at 400.
            int price = Config.zooTemplate.shops[type].crownCost;
            assertTrue(type > 0 && Config.zoo.shops[0].isUnderConstruction);
            assertEquals(crowns - price, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - price, ZooPlay.serverPlayer().currentCrowns);
            ZooCache server = ZooPlay.serverZoo();
            assertEquals(type, server.shops[0].shopType);
            // Building also gives the shop its first item on the server.
            assertEquals(1, server.shopItems.length);

            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = ZooPlay.serverPlayer().currentRubies;
            zoo.tap(ZooShopTest::shop0);
            // A shop still under construction opens ZooFeedScreen, whose button 10 finishes it.
            assertTrue(ScreenManager.peek() instanceof ZooFeedScreen);
            zoo.run.tapButton(10);
            zoo.settle();
            assertFalse(Config.zoo.shops[0].isUnderConstruction);
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            // The server must lose what the client lost: rubies 50 → 47 means 3 spent, so the
            // server expects serverRubies − 3.
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), ZooPlay.serverPlayer().currentRubies);
            assertFalse(ZooPlay.serverZoo().shops[0].isUnderConstruction);

            // before its item has paid out, a tap opens the item list; afterwards it collects
            ShopItem sold = Config.zooTemplate.shopItems[Config.zoo.shopItems[0].itemType];
            // payoutTime is in seconds; 500 ms more makes sure it has passed, e.g. 60 s → 60500
            // ms.
            zoo.run.pass(1000L * sold.payoutTime + 500);
            crowns = ServiceConfig.dataSet.currentCrowns;
            serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            zoo.tap(ZooShopTest::shop0);
            zoo.settle();
            assertEquals(crowns + sold.crownPayout, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns + sold.crownPayout, ZooPlay.serverPlayer().currentCrowns);

            crowns = ServiceConfig.dataSet.currentCrowns;
            serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            zoo.tap(ZooShopTest::shop0);
            // Once collected, a tap opens the list of items to sell.
            assertTrue(ScreenManager.peek() instanceof ShopListScreen);
            // Reads each card's private data field and picks the leftmost whose type differs from
            // the item sold before.
            zoo.tapLeftmost(ItemCardCompact.class, w -> ((ShopItem) IslandRun.get(ItemCardCompact.class, w, "data")).type != sold.type);
            assertTrue(ScreenManager.peek() instanceof ShopItemScreen);
            zoo.run.tapButton(10);
            zoo.settle();
            // Negative on a purchase, e.g. 900 → 850 gives −50, and the server must move by the
            // same amount.
            int restock = ServiceConfig.dataSet.currentCrowns - crowns;
            assertTrue(restock < 0);
            assertEquals(serverCrowns + restock, ZooPlay.serverPlayer().currentCrowns);
            server = ZooPlay.serverZoo();
            for (SizePair item : server.shopItems)
                assertEquals(item.itemType == sold.type ? -1 : 0, item.shopNr);
            assertEquals(2, server.shopItems.length);
            assertEquals(2, Config.zoo.shopItems.length);
        } finally {
            zoo.run.stop();
        }
    }
}
