package app.zoo.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.AttractionStats;
import app.ellatec.soap.ZooCache;
import app.game.scene.layers.GameScene;
import app.ui.screen.ScreenManager;
import app.zoo.build.ZooLotScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * A new lot: bought at the zoo's end for crowns, its four places come only once its build time
 * has passed, which the player can skip for rubies; a new player buys a second lot after it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ZooLotTest {
    /** Taps the lot sign, which stands low at the end of the zoo, and buys the next lot. */
    private static void buyLot(ZooPlay zoo) {
        zoo.drag(0, -250);
        zoo.drag(0, -250);
        zoo.tap(GameScene::isWalkableAt);
        assertTrue(ScreenManager.peek() instanceof ZooLotScreen);
        zoo.run.tapButton(10);
        zoo.settle();
    }

    @Test
    public void buysALotAndSkipsItsBuildTime() throws Exception {
        ZooPlay zoo = new ZooPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            assertEquals(4, Config.zoo.attractions.length);
            buyLot(zoo);
            AttractionStats lot = Config.zooTemplate.lots[1];
            assertEquals(1, Config.zoo.lot.lotId);
            assertEquals(crowns - lot.crownCost, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - lot.crownCost, ZooPlay.serverPlayer().currentCrowns);
            ZooCache server = ZooPlay.serverZoo();
            assertEquals(1, server.lot.lotId);
            assertTrue(server.lot.finishTime > Config.zoo.lot.finishTime - 5);
            // the places of a lot being built are not there yet
            Config.refreshView();
            assertEquals(4, Config.zoo.attractions.length);

            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = ZooPlay.serverPlayer().currentRubies;
            zoo.tap(GameScene::isWalkableAt);
            assertTrue(ScreenManager.peek() instanceof ZooLotScreen);
            zoo.run.tapButton(10);
            zoo.settle();
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), ZooPlay.serverPlayer().currentRubies);
            assertEquals(8, Config.zoo.attractions.length);
            assertEquals(8, Config.zoo.shops.length);
            assertTrue(ZooPlay.serverZoo().lot.finishTime <= app.currency.tracking.CurrencyTracker.getElapsedSeconds() + 1);

            // a new player's crowns pay for the second lot too
            crowns = ServiceConfig.dataSet.currentCrowns;
            buyLot(zoo);
            assertEquals(2, Config.zoo.lot.lotId);
            assertEquals(crowns - Config.zooTemplate.lots[2].crownCost, ServiceConfig.dataSet.currentCrowns);
            assertEquals(2, ZooPlay.serverZoo().lot.lotId);
        } finally {
            zoo.run.stop();
        }
    }
}
