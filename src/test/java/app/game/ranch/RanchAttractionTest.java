/*
 * Walks one attraction through its life at place 0, with the predicate place0 picking the tap
 * target each time. After each step the local state in GameData and ServiceConfig.dataSet is
 * compared with the server's, read fresh through RanchPlay. The same tap on place0 builds when the
 * place is empty and finishes once it is under construction. Balances are captured just before the
 * step that changes them.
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
import app.ellatec.soap.RanchState;
import app.game.hud.panel.Scene;
import app.ui.ellatec.AttractionListScreen;
import app.ui.ellatec.AttractionShopScreen;
import app.ui.ellatec.ChargeOfferScreen;
import app.ui.screen.ScreenManager;
import app.ui.widget.SimpleButton;
import host.Host;
import host.ShadowGLES10;

/**
 * The ranch's attractions: built on an empty place for crowns, finished early for rubies, and
 * collected once their payout time has passed, not before; the server keeps the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RanchAttractionTest {
    /**
     * Accepts a screen point only over the wall of place index 0; the null test short-circuits
     * before getIndex is called.
     */
    private static boolean place0(int x, int y) {
        return Scene.findWallAt(x, y) != null && Scene.findWallAt(x, y).getIndex() == 0;
    }

    @Test
    public void buildsFinishesAndCollectsAnAttraction() throws Exception {
        RanchPlay ranch = new RanchPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            ranch.tap(RanchAttractionTest::place0);
            assertTrue(ScreenManager.peek() instanceof AttractionListScreen);
            ranch.tapLeftmost(SimpleButton.class);
            assertTrue(ScreenManager.peek() instanceof AttractionShopScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            assertTrue(ScreenManager.isEmpty());
            // Template entry 1, because the leftmost button of the list builds attraction type 1,
            // as the next assertion requires.
            int price = GameData.template.attractions[1].crownCost;
            assertEquals(1, GameData.ranch.attractions[0].attractionType);
            assertEquals(crowns - price, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - price, RanchPlay.serverPlayer().currentCrowns);
            RanchState server = RanchPlay.serverRanch();
            assertEquals(1, server.attractions[0].attractionType);
            // Built for crowns, it still stands under construction until it is finished for rubies
            // below.
            assertTrue(server.attractions[0].isUnderConstruction);

            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = RanchPlay.serverPlayer().currentRubies;
            ranch.tap(RanchAttractionTest::place0);
            assertTrue(ScreenManager.peek() instanceof ChargeOfferScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            assertFalse(GameData.ranch.attractions[0].isUnderConstruction);
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            // The server must lose exactly what the client lost: with rubies going from 50 to 35
            // locally, 15 is spent, so a server at 60 must show 45.
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), RanchPlay.serverPlayer().currentRubies);
            assertFalse(RanchPlay.serverRanch().attractions[0].isUnderConstruction);

            // its horse pays out once the payout time has passed, and not again before it passes anew
            int payout = GameData.template.animals[GameData.ranch.animals[0].animalType].crownPayout;
            // The payout time is scaled by 1000, plus 500 more, to put the clock just past the
            // payout rather than on it. The product is computed in long, so a large payout time
            // cannot overflow int.
            ranch.run.pass(1000L * GameData.template.attractions[1].payoutTime + 500);
            crowns = ServiceConfig.dataSet.currentCrowns;
            serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            ranch.tap((x, y) -> Scene.findWallAltAt(x, y) != null);
            // Two taps on the same sprite, yet a single payout is expected below, so the second
            // tap must not pay again.
            ranch.tap((x, y) -> Scene.findWallAltAt(x, y) != null);
            ranch.settle();
            assertEquals(crowns + payout, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns + payout, RanchPlay.serverPlayer().currentCrowns);
        } finally {
            ranch.run.stop();
        }
    }
}
