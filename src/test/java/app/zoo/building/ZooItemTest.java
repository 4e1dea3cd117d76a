/*
 * Builds attraction 0 and finishes it so its slot items appear, then buys the item with featureId
 * 1 for slot 0. It checks that the crowns spent locally match the server's drop and that the
 * server holds exactly one stored item. With crowns set to zero, it then finishes the new item's
 * build for rubies and checks the server's finish time.
 */
package app.zoo.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ZooCounters;
import app.ellatec.soap.ZooItem;
import app.game.scene.layers.GameScene;
import app.minigame.IslandRun;
import app.ui.inventory.slot.ItemCardMedium;
import app.ui.inventory.slot.ItemDetailSlot;
import app.ui.screen.ScreenManager;
import app.zoo.build.ShopScreen;
import app.zoo.build.ZooItemListScreen;
import app.zoo.build.ZooItemShopScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * Items of an attraction's slots: another item is bought for a slot (crowns), the one it replaces
 * goes to the store, and the new one's build time is finished early for rubies.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ZooItemTest {
    /**
     * Tap-target test: true where the entity under the point has type 0 and its spec's slotId is
     * 0.
     */
    private static boolean slot0(int x, int y) {
        DrawItem item = GameScene.findEntityAt(x, y);
        return item != null && item.getType() == 0 && item.getSpec().slotId == 0;
    }

    @Test
    public void buysAnItemForASlotAndFinishesIt() throws Exception {
        ZooPlay zoo = new ZooPlay();
        try {
            // Tapping place 0, taking the leftmost card and confirming builds the attraction.
            zoo.tap((x, y) -> GameScene.layerTwoAt(x, y) != null && GameScene.layerTwoAt(x, y).getZooIndex() == 0);
            zoo.tapLeftmost(ItemCardMedium.class);
            zoo.run.tapButton(10);
            // its items show once it is finished
            zoo.tap((x, y) -> GameScene.layerTwoAt(x, y) != null && GameScene.layerTwoAt(x, y).getZooIndex() == 0);
            zoo.run.tapButton(10);
            zoo.settle();

            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            zoo.tap(ZooItemTest::slot0);
            assertTrue(ScreenManager.peek() instanceof ZooItemListScreen);
            // Chooses, among the list's detail slots, the leftmost whose item data has featureId
            // 1.
            zoo.tapLeftmost(ItemDetailSlot.class, w -> ((ZooCounters) IslandRun.get(ItemDetailSlot.class, w, "itemData")).featureId == 1);
            assertTrue(ScreenManager.peek() instanceof ZooItemShopScreen);
            zoo.run.tapButton(10);
            zoo.settle();
            // The local drop is taken as the price, so the server must fall by exactly the same
            // amount.
            int spent = crowns - ServiceConfig.dataSet.currentCrowns;
            assertTrue(spent > 0);
            assertEquals(serverCrowns - spent, ZooPlay.serverPlayer().currentCrowns);
            int stored = 0;
            // The item in attraction 0, slot 0 must now be itemId 1, and items with a negative
            // attractionNr count as stored; exactly one, the replaced item, is expected.
            for (ZooItem item : ZooPlay.serverZoo().items) {
                if (item.attractionNr == 0 && item.slotId == 0)
                    assertEquals(1, item.itemId);
                stored += item.attractionNr < 0 ? 1 : 0;
            }
            assertEquals(1, stored);

            // the new item is being built: a tap offers to finish it for rubies, which a player
            // with no crowns left can still pay
            ServiceConfig.dataSet.currentCrowns = 0;
            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = ZooPlay.serverPlayer().currentRubies;
            zoo.tap(ZooItemTest::slot0);
            // This is the ShopScreen of app.zoo.build, the finish-for-rubies offer.
            assertTrue(ScreenManager.peek() instanceof ShopScreen);
            zoo.run.tapButton(10);
            zoo.settle();
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), ZooPlay.serverPlayer().currentRubies);
            // Allows one second of slack between the server's finish time and the elapsed seconds.
            for (ZooItem item : ZooPlay.serverZoo().items)
                if (item.attractionNr == 0 && item.slotId == 0)
                    assertTrue(item.finishTime <= app.currency.tracking.CurrencyTracker.getElapsedSeconds() + 1);
        } finally {
            zoo.run.stop();
        }
    }
}
