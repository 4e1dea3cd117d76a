/*
 * Buys the second building from its build arrow and builds a floor on it, checking the local data
 * set and the server's copy alike. tapArrow finds an arrow by type and flags, and offer uses it to
 * step through the info page to the purchase screen. The test then buys with button 10, which
 * leads straight to the item type screen. Buttons 1 and 10 there choose and confirm a floor.
 */
package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ellatec.soap.ServerResponse;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.BuildingPurchaseScreen;
import app.ui.screen2.ItemTypeScreen;
import app.ui.screen2.LevelScreen2;
import host.Host;
import host.ShadowGLES10;

/**
 * The second building: its build arrow offers it for sale (after a page about it); once bought a
 * floor is built on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class SecondBuildingTest {
    /**
     * Counts the given building's floor records whose floorType is above 1, so records of type 0
     * or 1 are left out. For example, records of types 1, 2 and 3 on building 1 give 2. It takes
     * both the local dataSet and a world fetched from the server.
     */
    private static int floors(ServerResponse world, int building) {
        int n = 0;
        for (int i = 0; i < world.floorsConstructed.length; i++)
            if (world.floorsConstructed[i].buildingId == building && world.floorsConstructed[i].floorType > 1)
                n++;
        return n;
    }

    /** Taps the build arrow of a building (0 or 1); the second stands right of the first. */
    static void tapArrow(HotelRun run, int building) {
        // For building 1 the view is first swiped left from x 360 to 120 so that the second
        // building's arrow is in reach. Building 0's arrow is tapped where it already stands.
        if (building == 1)
            run.swipe(360, 160, 120, 160);
        run.tapWorld((x, y) -> {
            ItemSprite s = WorldMap.findPlayerAt(x, y);
            // Both arrows are items of type 16, and only their flags, equal to the building index,
            // tell them apart.
            return s != null && s.getType() == 16 && s.getFlags() == building;
        });
    }

    /** Taps the second building's arrow: a page tells of it first, then the building is offered. */
    static void offer(HotelRun run) {
        tapArrow(run, 1);
        run.until(() -> ScreenManager.peek() instanceof LevelScreen2, 200);
        assertTrue(ScreenManager.peek() instanceof LevelScreen2);
        run.tapButton(99);
        run.until(() -> ScreenManager.peek() instanceof BuildingPurchaseScreen, 200);
        assertTrue(ScreenManager.peek() instanceof BuildingPurchaseScreen);
    }

    @Test
    public void theSecondBuildingIsBoughtAndAFloorBuiltOnIt() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int crowns = dataSet.currentCrowns;
            int rubies = dataSet.currentRubies;
            assertEquals(1, dataSet.buildingsConstructed.length);
            offer(run);
            run.tapButton(10);
            assertTrue(ScreenManager.peek() instanceof ItemTypeScreen);
            // The purchase is deducted locally at once, 800 crowns and 10 rubies, before any floor
            // is chosen.
            assertEquals(crowns - 800, dataSet.currentCrowns);
            assertEquals(rubies - 10, dataSet.currentRubies);
            run.tapButton(1);
            run.tapButton(10);
            run.settle();
            assertTrue(ScreenManager.isEmpty());
            assertEquals(2, dataSet.buildingsConstructed.length);
            assertEquals(2, floors(dataSet, 1));
            ServerResponse world = run.serverWorld();
            assertEquals(2, world.buildingsConstructed.length);
            assertEquals(2, floors(world, 1));
            // Server crowns are matched to the local value rather than to a computed sum, because
            // the test never prices the floor. Rubies must still show only the purchase's 10.
            assertEquals(dataSet.currentCrowns, world.currentCrowns);
            assertEquals(rubies - 10, world.currentRubies);
        } finally {
            run.stop();
        }
    }
}
