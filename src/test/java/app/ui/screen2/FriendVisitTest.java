/*
 * Accepts a pending friend request on the friends list, then taps the new friend's row and follows
 * the game's state until it plays that friend's hotel. ScreenRun.openWithRequestFrom sets up the
 * request from a player named after the test method.
 */
package app.ui.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * A visit from the friends list: a friend's row closes the screens and the game loads the
 * friend's hotel in its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class FriendVisitTest {
    /**
     * The method name makes the requesting player's name unique on the server that the class's
     * tests share.
     */
    @Rule
    public TestName name = new TestName();

    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    @Test
    public void aFriendsRowLeadsToAVisitOfHisHotel() throws Exception {
        ScreenRun run = ScreenRun.openWithRequestFrom("Di " + name.getMethodName());
        try {
            // The id is read while the request is still listed, before accepting it.
            int di = ServiceConfig.dataSet.friendRequests[0].userId;
            run.tapButton(1);
            run.until(() -> ServiceConfig.dataSet.friends.length == 1, 300);
            run.frames(20);
            run.tapButton(3);
            // The stack must be empty right after the tap, before any frame runs.
            assertTrue(ScreenManager.isEmpty());
            // The load passes through STATE_MUSIC before it reaches STATE_GAME; waiting for each
            // in turn checks both.
            run.until(() -> StateController.state == StateController.STATE_MUSIC, 600);
            run.until(() -> StateController.state == StateController.STATE_GAME, 600);
            // Once the hotel is loaded, dataSet.userId holds the friend's id rather than the
            // player's.
            assertEquals(di, ServiceConfig.dataSet.userId);
            assertTrue(ScreenRun.log.of("LoadFriendworld").get(0).contains("=" + di));
        } finally {
            run.stop();
        }
    }
}
