package app.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import host.Host;
import host.ShadowGLES10;

/** The banner's close button: the game goes on without opening the link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BannerCloseTest extends BannerRun {
    @Test
    public void theCloseButtonLeavesWithoutOpeningTheLink() throws Exception {
        showBanner();
        assertEquals(StateController.STATE_BANNER, StateController.state);

        // tap runs frames until the state leaves the banner, at most 300, then two more.
        tap(Host.bannerClose()[0], Host.bannerClose()[1]);

        assertTrue(StateController.state != StateController.STATE_BANNER);
        assertTrue((Boolean) get("bannerClicked"));
        assertNull(host.nextIntent());
    }
}
