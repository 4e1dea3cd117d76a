package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ellatec.soap.ServerResponse;
import app.game.world.view.HudPanel;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ItemTypeScreen;
import app.ui.screen2.TextConfirmScreen;
import host.Host;
import host.ShadowGLES10;
import stub.server.ServerLog;

/**
 * The own hotel: building floors on the site above the top floor (the first of a guest type free,
 * the second paid, a pet floor with its pet), and edit mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class HotelBuildTest {
    private static int built(ServerResponse world) {
        int n = 0;
        for (int i = 0; i < world.floorsConstructed.length; i++)
            if (world.floorsConstructed[i].floorType > 1)
                n++;
        return n;
    }

    /** The build arrow of the site above the top floor. */
    static boolean site(int x, int y) {
        ItemSprite s = WorldMap.findPlayerAt(x, y);
        return s != null && s.getType() == 16;
    }

    @Test
    public void aFloorIsBuiltOnTheSiteAndEditModeReplacesOne() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int floors = built(dataSet);
            int crowns = dataSet.currentCrowns;
            ServerLog log = new ServerLog(run.server, false);
            // the build arrow on the site floor opens the list of floor types; the first floor of a
            // guest type is free (FreeFloors), the second paid: the list's second floor type, twice
            for (int i = 0; i < 2; i++) {
                run.tapWorld(HotelBuildTest::site);
                run.tapButton(1, 1);
                run.tapButton(10);
                run.settle();
                assertEquals(floors + 1 + i, built(dataSet));
                assertEquals(i == 0, dataSet.currentCrowns == crowns);
            }
            assertEquals(2, log.of("BuildFloor2").size());
            // the guest capacity counts the built floors only, as when the hotel is loaded
            assertEquals(dataSet.basisNrOfGuests + dataSet.guestIncrementPerFloor * built(dataSet),
                    (int) (Integer) HotelPlay.get(EventLog.class, null, "maxSlots"));

            // a pet floor comes with a pet: BuildPetFloor2 alone builds the floor with it, the third
            // of the visit, on the site the view reaches as it reached the others
            crowns = dataSet.currentCrowns;
            int pets = dataSet.petEntities.length;
            PetTest.buyPet(run);
            assertEquals(2, log.of("BuildFloor2").size());
            assertEquals(1, log.of("BuildPetFloor2").size());
            assertEquals(floors + 3, built(dataSet));
            assertEquals(pets + 1, dataSet.petEntities.length);
            assertTrue(dataSet.currentCrowns < crowns);
            ServerResponse world = run.serverWorld();
            assertEquals(floors + 3, built(world));
            assertEquals(pets + 1, world.petEntities.length);
            assertEquals(dataSet.currentCrowns, world.currentCrowns);
            // all stand, and the crowns agree, after the hotel is left for the island and entered again
            // by its tile
            crowns = dataSet.currentCrowns;
            run.toIsland();
            run.tap(138, 86);
            run.toHotel();
            assertEquals(floors + 3, built(dataSet));
            assertEquals(crowns, dataSet.currentCrowns);

            // edit mode: the HUD's dock button explains it, OK enters it, a tapped floor gets a new type
            run.tapHud(HudPanel::hitTestDock);
            assertTrue(ScreenManager.peek() instanceof TextConfirmScreen);
            run.tapButton(98);
            run.until(ScreenManager::isEmpty, 100);
            assertEquals(27, HotelRun.state());
            run.tapWorld((x, y) -> WorldMap.screenToTile(x, y) != null && WorldMap.findPlayerAt(x, y) == null);
            assertEquals(28, HotelRun.state());
            assertTrue(ScreenManager.peek() instanceof ItemTypeScreen);
            crowns = dataSet.currentCrowns;
            run.tapButton(1);
            run.tapButton(10);
            run.settle();
            assertTrue(dataSet.currentCrowns < crowns);
            assertEquals(dataSet.currentCrowns, run.serverWorld().currentCrowns);
        } finally {
            run.stop();
        }
    }
}
