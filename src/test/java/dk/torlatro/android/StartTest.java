package dk.torlatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import app.minigame.IslandRun;
import host.Host;
import host.ShadowGLES10;

/**
 * The start: PMActivity's GL view runs its first frames through GameState.initialize() into the
 * banner and on to the login screen; after a pause the Activity builds a new GL view that resumes the game
 * behind the busy ticker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class StartTest {
    @Test
    public void startsIntoTheFirstStateAndResumesOnANewView() {
        Host host = new Host(System.out);
        assertSame(host.activity(), PMActivity.instance);
        boolean sawBanner = false;
        for (int i = 0; i < 30 && StateController.state != StateController.STATE_RESET; i++) {
            host.frame();
            sawBanner |= StateController.state == StateController.STATE_BANNER;
        }
        // GameState.initialize() sets the banner as the first state; with no banner it goes on to
        // the login screen.
        assertTrue(sawBanner);
        assertEquals(StateController.STATE_RESET, StateController.state);

        PMGLSurface first = host.surface();
        host.pause();
        host.frame();
        host.resume();
        boolean tickerShown = false;
        for (int i = 0; i < 60 && !(tickerShown && !PMActivity.instance.isTickerShown()); i++) {
            host.frame();
            tickerShown |= PMActivity.instance.isTickerShown();
        }
        assertNotSame(first, host.surface());
        assertFalse(first.isAttachedToWindow());
        assertTrue(tickerShown);
        assertFalse(PMActivity.instance.isTickerShown());
        assertEquals(StateController.STATE_RESET, StateController.state);
        host.finish();
    }

    /** A field of the game's GL view (app.render2.GameSurface). */
    private static Object field(PMGLSurface surface, String name) {
        return IslandRun.get(surface.getClass(), surface, name);
    }

    private static boolean rebuildPosted(PMGLSurface surface) {
        return (Boolean) field(surface, "frameDelayed");
    }

    @Test
    public void resumesOnANewViewAfterASecondPauseWithinTheRebuildDelay() {
        Host host = new Host(System.out);
        // running (GL view state 3) in the first game state
        for (int i = 0; i < 30 && (host.surface() == null || !field(host.surface(), "state").equals(3)
                || StateController.state != StateController.STATE_RESET); i++)
            host.frame();
        PMGLSurface first = host.surface();
        host.pause();
        host.frame();
        host.resume();
        // the first drawable frame posts the rebuild for 500 ms later; the Activity is paused again
        // before it runs
        for (int i = 0; i < 10 && !rebuildPosted(first); i++)
            host.frame();
        assertTrue(rebuildPosted(first));
        host.pause();
        for (int i = 0; i < 20; i++)
            host.frame();
        host.resume();
        boolean tickerShown = false;
        for (int i = 0; i < 90 && !(tickerShown && !PMActivity.instance.isTickerShown()); i++) {
            host.frame();
            tickerShown |= PMActivity.instance.isTickerShown();
        }
        assertNotSame(first, host.surface());
        assertTrue(tickerShown);
        assertFalse(PMActivity.instance.isTickerShown());
        assertEquals(StateController.STATE_RESET, StateController.state);
        host.finish();
    }
}
