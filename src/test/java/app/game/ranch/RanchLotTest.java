package app.game.ranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.hud.panel.Scene;
import app.ui.ellatec.ConstructionScreen;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * A new lot of the ranch: bought at its end for crowns, its four places come only once its build
 * time has passed, which the player can skip for rubies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RanchLotTest {
    @Test
    public void buysALotAndSkipsItsBuildTime() throws Exception {
        RanchPlay ranch = new RanchPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            assertEquals(4, GameData.ranch.attractions.length);
            // the lot sign stands low at the end of the ranch
            ranch.drag(0, -250);
            ranch.drag(0, -250);
            ranch.tap(Scene::isWalkable);
            assertTrue(ScreenManager.peek() instanceof ConstructionScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            int price = GameData.template.lots[1].crownCost;
            assertEquals(1, GameData.ranch.lot.lotId);
            assertEquals(crowns - price, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - price, RanchPlay.serverPlayer().currentCrowns);
            assertEquals(1, RanchPlay.serverRanch().lot.lotId);
            // the places of a lot being built are not there yet
            GameData.refresh();
            assertEquals(4, GameData.ranch.attractions.length);

            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = RanchPlay.serverPlayer().currentRubies;
            ranch.tap(Scene::isWalkable);
            assertTrue(ScreenManager.peek() instanceof ConstructionScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), RanchPlay.serverPlayer().currentRubies);
            assertEquals(8, GameData.ranch.attractions.length);
            assertEquals(8, GameData.ranch.shops.length);
            assertTrue(RanchPlay.serverRanch().lot.timestamp <= CurrencyTracker.getElapsedSeconds() + 1);
        } finally {
            ranch.run.stop();
        }
    }
}
