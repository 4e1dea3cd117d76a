/*
 * Builds an attraction at place 0 and confirms it has horses on both sides. It then taps the left
 * HUD button and the place, and checks that the attraction type, its horses and the server's
 * records for attraction number 0 are gone while crowns stay unchanged. The connected flag is set
 * before the ranch is entered and cleared in finally.
 */
package app.game.ranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.RanchState;
import app.game.hud.panel.HudScreen;
import app.game.hud.panel.Scene;
import app.ui.screen.ScreenManager;
import app.ui.widget.SimpleButton;
import host.Host;
import host.ShadowGLES10;

/**
 * Selling an attraction: the left HUD button, then a tap on a built attraction, takes it and its
 * horses away, on the server too, and pays nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RanchSellTest {
    private static boolean place0(int x, int y) {
        return Scene.findWallAt(x, y) != null && Scene.findWallAt(x, y).getIndex() == 0;
    }

    @Test
    public void sellsAnAttraction() throws Exception {
        // the left HUD button shows only with this flag, which nothing in the game sets
        ServiceConfig.connected = true;
        // Declared outside try so the finally block can stop the run; it stays null if the
        // constructor throws, hence the null check there.
        RanchPlay ranch = null;
        try {
            ranch = new RanchPlay();
            ranch.tap(RanchSellTest::place0);
            ranch.tapLeftmost(SimpleButton.class);
            ranch.run.tapButton(10);
            ranch.settle();
            assertEquals(1, GameData.ranch.attractions[0].attractionType);
            assertTrue(Arrays.stream(GameData.ranch.animals).anyMatch(a -> a.attractionNr == 0));
            assertTrue(Arrays.stream(RanchPlay.serverRanch().animals).anyMatch(a -> a.attractionNr == 0));

            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            ranch.run.tapWhere(p -> HudScreen.isOverLeftButton(p.x, p.y));
            ranch.tap(RanchSellTest::place0);
            ranch.settle();
            assertTrue(ScreenManager.isEmpty());
            // Locally the place stays in the list with type 0; on the server no attraction with
            // number 0 remains.
            assertEquals(0, GameData.ranch.attractions[0].attractionType);
            assertTrue(Arrays.stream(GameData.ranch.animals).noneMatch(a -> a.attractionNr == 0));
            RanchState server = RanchPlay.serverRanch();
            assertTrue(Arrays.stream(server.attractions).noneMatch(a -> a.attractionNr == 0));
            assertTrue(Arrays.stream(server.animals).noneMatch(a -> a.attractionNr == 0));
            assertEquals(crowns, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns, RanchPlay.serverPlayer().currentCrowns);
        } finally {
            // Reset even on failure, so the static flag does not carry into later tests.
            ServiceConfig.connected = false;
            if (ranch != null)
                ranch.run.stop();
        }
    }
}
