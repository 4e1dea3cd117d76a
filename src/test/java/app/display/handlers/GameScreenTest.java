package app.display.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import host.Host;

/**
 * The login screen (state 0) without a server: it keeps retrying, and BACK works once it has
 * failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class GameScreenTest {
    @Test
    public void offlineTheLoginScreenRetriesAndBackLeavesAfterTheFirstFailure() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("game.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            Host host = new Host(System.out);
            int frame = 0;
            for (; frame < 300 && StateController.state != StateController.STATE_RESET; frame++)
                host.frame();
            assertEquals(StateController.STATE_RESET, StateController.state);
            // enter it afresh, as CurrencyTracker.reset does for a new login
            StateController.setTarget(StateController.STATE_RESET, 1);
            host.frame();
            frame++;

            // before the first answer has been polled, BACK does nothing
            host.schedule((frame + 1) + ":key:BACK");
            for (int i = 0; i < 5; i++, frame++)
                host.frame();
            assertFalse(host.exited());

            // the answers are polled every 2 s; after the failure BACK leaves the game
            for (int i = 0; i < 10 && !host.exited(); i++) {
                host.schedule((frame + 30) + ":key:BACK");
                for (int j = 0; j < 40 && !host.exited(); j++, frame++)
                    host.frame();
            }
            assertTrue(host.exited());
            assertEquals(-1, StateController.state);
        } finally {
            System.clearProperty("game.server");
        }
    }
}
