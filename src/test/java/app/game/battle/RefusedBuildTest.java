package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ServerResponse;
import app.frame.StateController;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ItemTypeScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * A floor the server refuses (the player's crowns were spent meanwhile elsewhere): the game signs
 * in again and shows the hotel as the server holds it, the local deduction and floor gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RefusedBuildTest {
    @Test
    public void aRefusedFloorIsUndoneByReloadingTheHotel() throws Exception {
        HotelRun run = new HotelRun();
        try {
            // the same player spends on the server from elsewhere: floors, more than his crowns pay for
            for (int i = 0; i < 4; i++)
                HotelRun.await(ServiceConfig.hotelService.buildFloorRequest(dataSet.sessionId, 2, 0));
            ServerResponse server = run.serverWorld();
            assertTrue(server.currentCrowns < dataSet.currentCrowns);

            run.tapWorld((x, y) -> {
                ItemSprite s = WorldMap.findPlayerAt(x, y);
                return s != null && s.getType() == 16;
            });
            assertTrue(ScreenManager.peek() instanceof ItemTypeScreen);
            run.tapButton(1);
            run.tapButton(10);
            run.until(() -> StateController.state == StateController.STATE_RESET, 600);
            assertEquals(StateController.STATE_RESET, StateController.state);
            run.until(() -> StateController.state == StateController.STATE_GAME && HotelRun.state() >= 2, 3000);
            run.toPlay();
            assertEquals(server.currentCrowns, dataSet.currentCrowns);
            assertEquals(server.floorsConstructed.length, dataSet.floorsConstructed.length);
        } finally {
            run.stop();
        }
    }
}
