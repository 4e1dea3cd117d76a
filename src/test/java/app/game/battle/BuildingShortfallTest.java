package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import host.Host;
import host.ShadowGLES10;
import stub.server.ServerLog;

/** The second building offered to a player short of its price: not bought, the shop is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BuildingShortfallTest {
    @Test
    public void aBuildingThePlayerCannotPayIsNotBought() throws Exception {
        HotelRun run = new HotelRun();
        ServerLog log = new ServerLog(run.server, false);
        try {
            // fewer crowns than the second building costs (800)
            dataSet.currentCrowns = 799;
            int crowns = dataSet.currentCrowns;
            SecondBuildingTest.offer(run);
            run.tapButton(10);
            // a dialog says so, and its button leads to the shop
            run.tapButton(100);
            assertTrue(ScreenManager.peek() instanceof ShopScreen);
            run.settle();
            assertEquals(1, dataSet.buildingsConstructed.length);
            assertEquals(crowns, dataSet.currentCrowns);
            assertEquals(List.of(), log.of("BuildBuilding"));
            assertEquals(1, run.serverWorld().buildingsConstructed.length);
        } finally {
            run.stop();
        }
    }
}
