/*
 * Sells the attraction at zoo index 0 through ZooPlay taps. First it builds one there, so there is
 * something to sell, and checks that animals sit on attraction 0 both locally and on the server.
 * It then records crowns, takes the left HUD button and taps the place. It expects the attraction,
 * its animals and its server copies gone, and crowns unchanged on both sides.
 */
package app.zoo.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ZooCache;
import app.game.scene.layers.GameScene;
import app.game.scene.layers.GameScreen;
import app.ui.inventory.slot.ItemCardMedium;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * Selling an attraction: the left HUD button, then a tap on a built attraction, takes it and its
 * animals away, on the server too, and pays nothing.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ZooSellTest {
    /**
     * Matches a point whose layer-two object is the zoo place with index 0; the null check must
     * come first, since layerTwoAt returns null where nothing is.
     */
    private static boolean place0(int x, int y) {
        return GameScene.layerTwoAt(x, y) != null && GameScene.layerTwoAt(x, y).getZooIndex() == 0;
    }

    @Test
    public void sellsAnAttraction() throws Exception {
        // the left HUD button shows only with this flag, which nothing in the game sets
        ServiceConfig.connected = true;
        // Declared outside the try so the finally can skip stop() when the constructor throws.
        ZooPlay zoo = null;
        try {
            zoo = new ZooPlay();
            zoo.tap(ZooSellTest::place0);
            zoo.tapLeftmost(ItemCardMedium.class);
            zoo.run.tapButton(10);
            zoo.settle();
            assertEquals(1, Config.zoo.attractions[0].attractionType);
            assertTrue(Arrays.stream(Config.zoo.animals).anyMatch(a -> a.attractionNr == 0));
            assertTrue(Arrays.stream(ZooPlay.serverZoo().animals).anyMatch(a -> a.attractionNr == 0));

            // Taken just before the sale, so the later equality proves the sale paid nothing.
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            zoo.run.tapWhere(p -> GameScreen.isLeftHit(p.x, p.y));
            zoo.tap(ZooSellTest::place0);
            zoo.settle();
            // No screen is left open: the tap in sell mode removes the attraction directly.
            assertTrue(ScreenManager.isEmpty());
            // Type 1 after building becomes 0 once sold.
            assertEquals(0, Config.zoo.attractions[0].attractionType);
            assertTrue(Arrays.stream(Config.zoo.animals).noneMatch(a -> a.attractionNr == 0));
            ZooCache server = ZooPlay.serverZoo();
            assertTrue(Arrays.stream(server.attractions).noneMatch(a -> a.attractionNr == 0));
            assertTrue(Arrays.stream(server.animals).noneMatch(a -> a.attractionNr == 0));
            assertEquals(crowns, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns, ZooPlay.serverPlayer().currentCrowns);
        } finally {
            // Resets the static flag set above whether or not the test passed.
            ServiceConfig.connected = false;
            if (zoo != null)
                zoo.run.stop();
        }
    }
}
