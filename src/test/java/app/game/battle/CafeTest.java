/*
 * Starts a hotel run and taps the cafe's cook twice: the first tap collects his payment, and the
 * test checks the new crown total both in the local data set and in the server's copy of the
 * world; the second tap opens the hiring list, where the next cook in the table is bought and the
 * price is checked the same way.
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
import app.ui.screen2.CafeSortScreen;
import app.ui.screen2.ItemDetailScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * The cafe: the cook's takings are collected when his time is up; tapped again, he offers the
 * cooks to hire, and one bought takes his place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class CafeTest {
    @Test
    public void theCookIsPaidThenOffersCooksToHire() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int crowns = dataSet.currentCrowns;
            // The takings come from the table's first cook, so the cafe must start with that cook
            // and with his time already up.
            int takings = dataSet.cafeCookTable[0].crownPayment;
            run.tapWorld((x, y) -> WorldMap.findNpcAt(x, y) != null);
            run.settle();
            // Collecting opens no screen; only the second tap does.
            assertTrue(ScreenManager.isEmpty());
            assertEquals(crowns + takings, dataSet.currentCrowns);
            assertEquals(crowns + takings, run.serverWorld().currentCrowns);
            run.tapWorld((x, y) -> WorldMap.findNpcAt(x, y) != null);
            assertTrue(ScreenManager.peek() instanceof CafeSortScreen);
            // Crowns are read again after the payment so that only the cook's price is counted in
            // the checks below.
            crowns = dataSet.currentCrowns;
            int price = dataSet.cafeCookTable[1].costCrown;
            run.tapButton(1, 1);
            assertTrue(ScreenManager.peek() instanceof ItemDetailScreen);
            run.tapButton(10);
            run.settle();
            assertTrue(ScreenManager.isEmpty());
            assertEquals(crowns - price, dataSet.currentCrowns);
            ServerResponse world = run.serverWorld();
            assertEquals(crowns - price, world.currentCrowns);
            // One cook entity is left, and its id of 1 matches the table entry whose price was
            // paid.
            assertEquals(1, world.cafeCookEntities.length);
            assertEquals(1, world.cafeCookEntities[0].cookId);
        } finally {
            // Called in finally so that the run is stopped even when an assertion fails.
            run.stop();
        }
    }
}
