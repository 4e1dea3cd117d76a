package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ellatec.soap.ServerResponse;
import app.ellatec.soap.TimedStatRecord;
import app.game.world.view.SpellDispatcher;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.CafeEarningsScreen;
import app.ui.screen2.CafeMenuScreen2;
import app.ui.screen2.CafePurchaseScreen;
import app.ui.screen2.CafeStoveScreen;
import app.ui.screen2.ClaimScreen;
import host.Host;
import host.ShadowGLES10;
import stub.server.Clock;

/**
 * The cafe's food: a stove bought for an empty counter, a dish bought for it from the menu, cooked,
 * its cooking time skipped, served to the buffet; guests eat from it while the player is away, and
 * the takings are shown when he comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class CafeFoodTest {
    private static int mode(Furnace f) {
        return (Integer) HotelRun.get(Furnace.class, f, "mode");
    }

    @Test
    public void aDishIsCookedServedAndEatenWhileAway() throws Exception {
        HotelRun run = new HotelRun();
        try {
            // a stove for the first empty counter on offer
            TeamMarker[] counter = new TeamMarker[1];
            run.tapWorldClear((x, y) -> (counter[0] = WorldMap.findGroundItemAt(x, y)) != null && counter[0].isAhead() && WorldMap.findPlayerAt(x, y) == null);
            assertTrue(ScreenManager.peek() instanceof CafeStoveScreen);
            int lane = counter[0].getLaneIndex();
            int crowns = dataSet.currentCrowns;
            int price = dataSet.cafeStoveTable[1].costCrown + dataSet.cafeStoveSlotPriceTable[lane - 1].costCrown;
            run.tapButton(10);
            run.settle();
            assertTrue(ScreenManager.isEmpty());
            assertEquals(crowns - price, dataSet.currentCrowns);
            ServerResponse world = run.serverWorld();
            assertEquals(crowns - price, world.currentCrowns);
            assertEquals(2, world.cafeStoveEntities.length);

            // the cheapest dish of the menu on it
            run.tapWorldClear((x, y) -> (counter[0] = WorldMap.findGroundItemAt(x, y)) != null && !counter[0].isLeader()
                    && counter[0].getLaneIndex() == lane && WorldMap.findPlayerAt(x, y) == null);
            assertTrue(ScreenManager.peek() instanceof CafeMenuScreen2);
            run.tapButton(1);
            assertTrue(ScreenManager.peek() instanceof CafePurchaseScreen);
            crowns = dataSet.currentCrowns;
            run.tapButton(10);
            run.settle();
            assertTrue(ScreenManager.isEmpty());
            assertEquals(1, SpellDispatcher.effects.getSize());
            Furnace dish = (Furnace) SpellDispatcher.effects.get(0);
            price = dataSet.cafeFoodTable[0].crownCost;
            assertEquals(crowns - price, dataSet.currentCrowns);
            world = run.serverWorld();
            assertEquals(crowns - price, world.currentCrowns);
            assertEquals(lane, world.cafeFoodEntities[0].placement);

            // tapped, it is made ready, then put on the fire; its time is skipped for rubies
            for (int step = 1; step <= 2; step++) {
                int want = step;
                run.tapWorldClear((x, y) -> WorldMap.findGroundItemAt(x, y) == counter[0] && WorldMap.findPlayerAt(x, y) == null);
                run.until(() -> mode(dish) == want && dish.isBusy(), 300);
                assertEquals(want, mode(dish));
            }
            run.settle();
            run.tapWorldClear((x, y) -> WorldMap.findGroundItemAt(x, y) == counter[0] && WorldMap.findPlayerAt(x, y) == null);
            assertTrue(ScreenManager.peek() instanceof ClaimScreen);
            int rubies = dataSet.currentRubies;
            run.tapButton(10);
            run.settle();
            run.until(() -> mode(dish) == 3 && dish.isBusy(), 300);
            assertEquals(3, mode(dish));
            assertTrue(dataSet.currentRubies < rubies);
            assertEquals(dataSet.currentRubies, run.serverWorld().currentRubies);

            // served: it goes to the buffet's first plate with all its servings (the cafe's guests
            // would eat it, so the player goes away at once)
            run.tapWorldClear((x, y) -> WorldMap.findGroundItemAt(x, y) == counter[0] && WorldMap.findPlayerAt(x, y) == null);
            run.until(() -> !dish.isAwaiting(), 300);
            assertEquals(4, mode(dish));
            int servings = dataSet.cafeFoodTable[0].servings;
            TimedStatRecord food = run.serverWorld().cafeFoodEntities[0];
            assertEquals(0, food.placement);
            assertEquals(servings, food.servingsLeft);
            assertEquals(0, dataSet.cafeFoodEntities[0].placement);
            assertEquals(servings, dataSet.cafeFoodEntities[0].servingsLeft);

            // away for two minutes, guests eat two servings; back, the takings are shown
            crowns = dataSet.currentCrowns;
            Clock.passForFood(run.server, 120);
            run.host.pause();
            run.frames(5);
            run.host.resume();
            run.until(() -> ScreenManager.peek() instanceof CafeEarningsScreen, 600);
            assertTrue(ScreenManager.peek() instanceof CafeEarningsScreen);
            int takings = 2 * dataSet.cafeFoodTable[0].crownPayment;
            assertEquals(crowns + takings, dataSet.currentCrowns);
            assertEquals(servings - 2, dataSet.cafeFoodEntities[0].servingsLeft);
            world = run.serverWorld();
            assertEquals(crowns + takings, world.currentCrowns);
            assertEquals(servings - 2, world.cafeFoodEntities[0].servingsLeft);
        } finally {
            run.stop();
        }
    }
}
