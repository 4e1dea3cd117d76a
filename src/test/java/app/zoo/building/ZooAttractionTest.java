package app.zoo.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ZooCache;
import app.game.scene.layers.GameScene;
import app.ui.inventory.slot.ItemCardMedium;
import app.ui.screen.ScreenManager;
import app.zoo.build.ZooAttractionScreen;
import app.zoo.build.ZooExhibitListScreen;
import app.zoo.build.ZooUpgradeScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * The zoo's attractions: a tap on an empty place builds one (paid in crowns, on the server too),
 * a tap while it is being built finishes it for rubies, and once it is finished its animals pay
 * out each time its payout time has passed, not before.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ZooAttractionTest {
    @Test
    public void buildsFinishesAndCollectsAnAttraction() throws Exception {
        ZooPlay zoo = new ZooPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            int serverRubies = ZooPlay.serverPlayer().currentRubies;
            zoo.tap((x, y) -> GameScene.layerTwoAt(x, y) != null && GameScene.layerTwoAt(x, y).getZooIndex() == 0);
            assertTrue(ScreenManager.peek() instanceof ZooExhibitListScreen);
            zoo.tapLeftmost(ItemCardMedium.class);
            assertTrue(ScreenManager.peek() instanceof ZooAttractionScreen);
            zoo.run.tapButton(10);
            zoo.settle();
            assertTrue(ScreenManager.isEmpty());
            int price = Config.zooTemplate.attractions[1].crownCost;
            assertEquals(1, Config.zoo.attractions[0].attractionType);
            assertEquals(crowns - price, ServiceConfig.dataSet.currentCrowns);
            ZooCache server = ZooPlay.serverZoo();
            assertEquals(1, server.attractions[0].attractionType);
            assertTrue(server.attractions[0].isUnderConstruction);
            assertEquals(serverCrowns - price, ZooPlay.serverPlayer().currentCrowns);

            // finishing the build costs rubies for the time left
            zoo.tap((x, y) -> GameScene.layerTwoAt(x, y) != null && GameScene.layerTwoAt(x, y).getZooIndex() == 0);
            assertTrue(ScreenManager.peek() instanceof ZooUpgradeScreen);
            zoo.run.tapButton(10);
            zoo.settle();
            assertFalse(Config.zoo.attractions[0].isUnderConstruction);
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            assertFalse(ZooPlay.serverZoo().attractions[0].isUnderConstruction);
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), ZooPlay.serverPlayer().currentRubies);

            // its animal pays out once the payout time has passed, and then not again until it has
            // passed anew
            int payout = Config.zooTemplate.animals[Config.zoo.animals[0].animalType].crownPayout;
            zoo.run.pass(1000L * Config.zooTemplate.attractions[1].payoutTime + 500);
            crowns = ServiceConfig.dataSet.currentCrowns;
            serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            zoo.tap((x, y) -> GameScene.layerOneBAt(x, y) != null);
            zoo.tap((x, y) -> GameScene.layerOneBAt(x, y) != null);
            zoo.settle();
            assertEquals(crowns + payout, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns + payout, ZooPlay.serverPlayer().currentCrowns);
        } finally {
            zoo.run.stop();
        }
    }
}
