/*
 * Points game.server at a port that was bound and then closed, so every request fails, and then
 * steps the host frame by frame. It records each distinct state until the login state appears
 * within 50 frames and requires exactly splash, banner, login. It then reads GameScreen's private
 * static statusText by reflection each frame, up to 300 frames, until the network error shows.
 * Finally it checks that this text equals string table entry 131078 and that the game is still on
 * the login screen.
 */
package app.display.handlers;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import app.util.StringTable;
import host.Host;
import host.ShadowGLES10;

/**
 * The start on the placeholder data (tools/assets/make_assets.py) while no server answers:
 * GameState.initialize, the banner (state 5), then the login screen (state 0) with the string
 * table's error text. GameScreenTest covers its retries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class OfflineStartTest {
    @Test
    public void bannerGivesWayToTheLoginScreenWhichShowsTheErrorText() throws Exception {
        // Opening and closing a socket on port 0 gives a free port number that nothing listens on
        // once the try block ends.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("game.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            Host host = new Host(System.out);
            ArrayList<Integer> states = new ArrayList<Integer>();
            for (int frame = 0; frame < 50 && StateController.state != StateController.STATE_RESET; frame++) {
                host.frame();
                // A state is appended only when it changes, so a state held for many frames is
                // listed once.
                if (states.isEmpty() || states.get(states.size() - 1) != StateController.state)
                    states.add(StateController.state);
            }
            assertEquals(Arrays.asList(StateController.STATE_SPLASH, StateController.STATE_BANNER, StateController.STATE_RESET), states);

            // statusText is private, so the test reaches it by reflection; get(null) works because
            // the field is static.
            Field status = GameScreen.class.getDeclaredField("statusText");
            status.setAccessible(true);
            for (int frame = 0; frame < 300 && !"Network error".equals(status.get(null)); frame++)
                host.frame();
            assertEquals("Network error", status.get(null));
            assertEquals(status.get(null), StringTable.getString(131078));
            assertEquals(StateController.STATE_RESET, StateController.state);
        } finally {
            System.clearProperty("game.server");
        }
    }
}
