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
    @Rule
    public TestName name = new TestName();

    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    /** The hotel in play, a player who asks to be the game player's friend, the friends list open. */
    private ScreenRun openWithRequestFrom(String other) throws Exception {
        ScreenRun run = new ScreenRun();
        String session = ScreenRun.player(other + " " + name.getMethodName());
        ScreenRun.await(ServiceConfig.sbvService.requestFriend(session, ServiceConfig.dataSet.userId));
        ScreenRun.completeProfile();
        run.openMenu();
        run.tapButton(101);
        run.waitFor(LevelSelectScreen.class);
        run.until(() -> ServiceConfig.dataSet.friendRequests.length > 0, 300);
        run.frames(20);
        return run;
    }

    @Test
    public void aFriendsRowLeadsToAVisitOfHisHotel() throws Exception {
        ScreenRun run = openWithRequestFrom("Di");
        try {
            int di = ServiceConfig.dataSet.friendRequests[0].userId;
            run.tapButton(1);
            run.until(() -> ServiceConfig.dataSet.friends.length == 1, 300);
            run.frames(20);
            run.tapButton(3);
            assertTrue(ScreenManager.isEmpty());
            run.until(() -> StateController.state == StateController.STATE_MUSIC, 600);
            run.until(() -> StateController.state == StateController.STATE_GAME, 600);
            assertEquals(di, ServiceConfig.dataSet.userId);
            assertTrue(ScreenRun.log.of("LoadFriendworld").get(0).contains("=" + di));
        } finally {
            run.stop();
        }
    }
}
