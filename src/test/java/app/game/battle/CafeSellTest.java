package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ellatec.soap.ServerResponse;
import app.game.world.view.SpellDispatcher;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ClaimScreen;
import host.Host;
import host.ShadowGLES10;
import stub.server.ServerLog;

/**
 * Selling: while a dish cooks, a tap only offers to skip its time; once its cooking time is up it is
 * ready by itself and is served. The cafe's guests eat it, each serving paid for, and the sales go
 * to the server ahead of the next dish bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class CafeSellTest {
    private static int mode(Furnace f) {
        return (Integer) HotelRun.get(Furnace.class, f, "mode");
    }

    @Test
    public void aDishReadyInItsTimeIsEatenByTheGuests() throws Exception {
        HotelRun run = new HotelRun();
        ServerLog log = new ServerLog(run.server, false);
        try {
            // the cheapest dish for the stove the cafe came with, made ready and put on the fire
            TeamMarker[] counter = new TeamMarker[1];
            run.tapWorldClear((x, y) -> (counter[0] = WorldMap.findGroundItemAt(x, y)) != null && !counter[0].isLeader() && WorldMap.findPlayerAt(x, y) == null);
            run.tapButton(1);
            run.tapButton(10);
            run.settle();
            Furnace dish = (Furnace) SpellDispatcher.effects.get(0);
            for (int step = 1; step <= 2; step++) {
                int want = step;
                run.tapWorldClear((x, y) -> WorldMap.findGroundItemAt(x, y) == counter[0] && WorldMap.findPlayerAt(x, y) == null);
                run.until(() -> mode(dish) == want && dish.isBusy(), 300);
            }
            assertEquals(2, mode(dish));
            run.settle();

            int rubies = dataSet.currentRubies;
            run.tapWorldClear((x, y) -> WorldMap.findGroundItemAt(x, y) == counter[0] && WorldMap.findPlayerAt(x, y) == null);
            assertTrue(ScreenManager.peek() instanceof ClaimScreen);
            run.tapButton(99);
            assertTrue(ScreenManager.isEmpty());
            assertEquals(2, mode(dish));

            run.until(() -> mode(dish) == 3 && dish.isBusy(), 3000);
            assertEquals(3, mode(dish));
            int crowns = dataSet.currentCrowns;
            run.tapWorldClear((x, y) -> WorldMap.findGroundItemAt(x, y) == counter[0] && WorldMap.findPlayerAt(x, y) == null);
            run.settle();
            run.until(() -> !dish.isAwaiting(), 300);
            assertEquals(4, mode(dish));
            assertEquals(rubies, dataSet.currentRubies);

            // the guests of the cafe eat it up, paying for each serving; the plate is cleared
            run.until(() -> SpellDispatcher.effects.getSize() == 0, 4500);
            assertEquals(0, SpellDispatcher.effects.getSize());
            assertEquals(0, dataSet.cafeFoodEntities.length);
            int takings = dataSet.cafeFoodTable[0].servings * dataSet.cafeFoodTable[0].crownPayment;
            assertEquals(crowns + takings, dataSet.currentCrowns);

            // the next dish bought sends the sales first
            run.tapWorldClear((x, y) -> WorldMap.findGroundItemAt(x, y) == counter[0] && WorldMap.findPlayerAt(x, y) == null);
            run.tapButton(1);
            run.tapButton(10);
            run.settle();
            assertFalse(log.of("SellFood2").isEmpty());
            ServerResponse world = run.serverWorld();
            assertEquals(dataSet.currentCrowns, world.currentCrowns);
            assertEquals(1, world.cafeFoodEntities.length);
            assertEquals(0, world.cafeFoodEntities[0].servingsLeft);
        } finally {
            run.stop();
        }
    }
}
