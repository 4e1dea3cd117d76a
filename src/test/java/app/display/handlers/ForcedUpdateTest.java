/*
 * Shares UpdateTest's server setup and its startToOffer helper, but first sets the lowest client
 * version to 31, above the version 30 that the client posts, so the update becomes a must.
 * Confirming the offer with button 10 must make the host exit and hand out a view intent for the
 * store's app page.
 */
package app.display.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.battle.HotelPlay;
import host.Host;
import host.ShadowGLES10;

/** The version check at the start (UpdateTest), below the lowest client version: the update is a must. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ForcedUpdateTest {
    @BeforeClass
    public static void startServer() throws Exception {
        UpdateTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UpdateTest.stopServer();
    }

    @Test
    public void theForcedUpdateBelowTheLowestVersionOpensTheStoreAndExitsOnConfirm() throws Exception {
        assertEquals("lowest client version 31", UpdateTest.server.command("lowest 31"));
        HotelPlay run = UpdateTest.startToOffer();
        // finish runs in finally, so the host is released even when an assert fails.
        try {
            run.tapButton(10);
            run.until(run.host::exited, 300);
            assertTrue(run.host.exited());
            Intent store = run.host.nextIntent();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().contains("/store/apps/details?id="));
        } finally {
            run.host.finish();
        }
    }
}
