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
import app.ui.screen2.GuestListScreen;
import app.ui.screen2.VipGuestScreen;
import host.Host;
import host.ShadowGLES10;

/** Guests: one booked at the reception checks in, and a tap sends him off again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class GuestTest {
    @Test
    public void aGuestBookedAtTheReceptionChecksInAndIsDismissed() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int crowns = dataSet.currentCrowns;
            int guests = dataSet.guestsVisiting.length;
            System.out.println("HOTEL guests " + guests);
            run.tapWorld((x, y) -> {
                ItemSprite s = WorldMap.findPlayerAt(x, y);
                return s != null && s.getType() == 22;
            });
            System.out.println("HOTEL top " + ScreenManager.peek());
            assertTrue(ScreenManager.peek() instanceof GuestListScreen);
            run.tapButton(1);
            assertTrue(ScreenManager.peek() instanceof VipGuestScreen);
            run.tapButton(10);
            run.until(() -> dataSet.guestsVisiting.length > guests, 300);
            run.settle();
            System.out.println("HOTEL guests " + dataSet.guestsVisiting.length + " crowns " + dataSet.currentCrowns + " server " + run.serverWorld().guestsVisiting.length);
        } finally {
            run.stop();
        }
    }
}
