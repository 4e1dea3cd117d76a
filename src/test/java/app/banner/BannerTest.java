package app.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import host.Host;
import host.ShadowGLES10;

/**
 * The banner before the login: the server's items list names one banner, for every locale,
 * its picture comes from the banner file host, and a tap on it opens its link in the browser
 * before the game goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BannerTest extends BannerRun {
    @Test
    public void aTapOnTheBannerOpensItsLinkAndTheGameGoesOn() throws Exception {
        showBanner();
        assertTrue("banner picture not shown", (Boolean) get("imageReady"));
        assertEquals(1, log.of("SelectItemInstances").size());
        assertTrue(log.of("SelectItemInstances").get(0).contains("itemName=BannerStjernehotelletAndroid"));
        frames(10);
        assertEquals(StateController.STATE_BANNER, StateController.state);

        tap(at("bannerX") + at("scaledWidth") / 2, at("bannerY") + at("scaledHeight") / 2);

        Intent page = shadowOf(host.activity()).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(LINK, page.getDataString());
        assertTrue(StateController.state != StateController.STATE_BANNER);
    }
}
