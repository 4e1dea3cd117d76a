package app.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * (which the start prints) before the game goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BannerTest extends BannerRun {
    @Test
    public void aTapOnTheBannerOpensItsLinkAndTheGameGoesOn() throws Exception {
        showBanner();
        assertTrue("banner picture not shown", (Boolean) get("imageReady"));
        assertEquals(1, log.of("SelectItemInstances").size());
        assertTrue(log.of("SelectItemInstances").get(0).contains("itemName=Banner"));
        frames(10);
        assertEquals(StateController.STATE_BANNER, StateController.state);

        tap(at("bannerX") + at("scaledWidth") / 2, at("bannerY") + at("scaledHeight") / 2);

        assertTrue(printed.toString().contains(": intent " + Intent.ACTION_VIEW + " " + LINK + System.lineSeparator()));
        assertTrue(StateController.state != StateController.STATE_BANNER);
    }
}
