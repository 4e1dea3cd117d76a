/*
 * Drives the lobby safe through the touch interface and checks the server's crown balance. A tap
 * on the world item of type 15 opens the login screen. The enter helper submits one code at a time
 * and closes the dialog that answers it, so several codes can be tried in a row. A wrong code and
 * then the right one are compared against the balance read before the safe was opened.
 */
package app.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.world.view.WorldMap;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.LoginScreen;
import host.Host;
import host.ShadowGLES10;

/** The safe in the lobby: a wrong code is refused, the right one pays out once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class SafeTest {
    /**
     * Types the code between taps on buttons 100 and 98. It then waits, with a bound of 300, until
     * the top screen's private dialog field is set, and fails if it never is. Button 1 then closes
     * the dialog so the login screen is ready for another code.
     */
    private static void enter(HotelRun run, String code) {
        run.tapButton(100);
        run.type(code);
        run.tapButton(98);
        run.until(() -> HotelRun.get(Screen.class, ScreenManager.peek(), "dialog") != null, 300);
        assertNotNull(HotelRun.get(Screen.class, ScreenManager.peek(), "dialog"));
        run.tapButton(1);
    }

    @Test
    public void theRightCodeOpensTheSafe() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int crowns = run.serverWorld().currentCrowns;
            run.tapWorld((x, y) -> {
                ItemSprite s = WorldMap.findPlayerAt(x, y);
                return s != null && s.getType() == 15;
            });
            assertTrue(ScreenManager.peek() instanceof LoginScreen);
            enter(run, "4321");
            assertEquals(crowns, run.serverWorld().currentCrowns);
            enter(run, "1234");
            // The wrong code left the balance unchanged, so the same baseline serves here: the
            // right code adds exactly 100.
            assertEquals(crowns + 100, run.serverWorld().currentCrowns);
            assertTrue(ScreenManager.peek() instanceof LoginScreen);
        } finally {
            run.stop();
        }
    }
}
