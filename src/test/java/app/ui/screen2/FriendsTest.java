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
import app.ui.draw.ObjectList;
import app.ui.screen.ScreenManager;
import app.ui.widget.Widget;
import host.Host;
import host.ShadowGLES10;

/**
 * The friends list from the main menu: a friend request is accepted or declined from its row, the
 * player's own row is listed beside it, the sort tab reloads the list, and a friend is removed
 * after a confirmation. (The visit from a friend's row is FriendVisitTest: it leaves the game in
 * the friend's hotel.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class FriendsTest {
    @Rule
    public TestName name = new TestName();

    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    @Test
    public void aRequestAcceptedMakesAFriendWhomTheSortTabListsAndWhoCanBeRemoved() throws Exception {
        ScreenRun run = ScreenRun.openWithRequestFrom("Bo " + name.getMethodName());
        try {
            assertEquals(1, ServiceConfig.dataSet.friendRequests.length);
            int bo = ServiceConfig.dataSet.friendRequests[0].userId;
            run.tapButton(1);
            run.until(() -> ServiceConfig.dataSet.friends.length == 1, 300);
            assertEquals(bo, ServiceConfig.dataSet.friends[0].userId);
            assertEquals(0, ServiceConfig.dataSet.friendRequests.length);
            java.util.List<String> answers = ScreenRun.log.of("FriendResponse");
            assertTrue(answers.get(answers.size() - 1).contains("accept=true"));

            // the list is opened again, with its sort tabs
            run.tapButton(99);
            run.waitFor(MainMenuScreen.class);
            run.tapButton(101);
            run.waitFor(LevelSelectScreen.class);
            // the list is fetched in both orders when it opens; the tab shows the second
            run.until(() -> ScreenRun.log.of("GetFriendsListSorted").stream().anyMatch(c -> c.endsWith("=1")), 300);
            assertTrue(ScreenRun.log.of("GetFriendsListSorted").stream().anyMatch(c -> c.endsWith("=1")));
            run.tapButton(103);
            assertEquals(1, ScreenRun.get(LevelSelectScreen.class, ScreenManager.peek(), "mode"));
            assertEquals(bo, ServiceConfig.dataSet.friends[0].userId);

            run.tapButton(4);
            run.tapButton(101);
            run.until(() -> ServiceConfig.dataSet.friends.length == 0, 300);
            assertTrue(ScreenRun.log.of("DeleteFriend").get(0).contains("=" + bo));
            assertEquals(0, ScreenRun.world(ServiceConfig.dataSet.sessionId).friends.length);
        } finally {
            run.stop();
        }
    }

    @Test
    public void aRequestDeclinedLeavesNoFriend() throws Exception {
        ScreenRun run = ScreenRun.openWithRequestFrom("Cy " + name.getMethodName());
        try {
            run.tapButton(2);
            run.until(() -> ServiceConfig.dataSet.friendRequests.length == 0, 300);
            assertEquals(0, ServiceConfig.dataSet.friends.length);
            assertEquals(0, ScreenRun.world(ServiceConfig.dataSet.sessionId).friends.length);
        } finally {
            run.stop();
        }
    }

    @Test
    public void withARequestPendingThePlayersOwnRowIsListed() throws Exception {
        ScreenRun run = ScreenRun.openWithRequestFrom("Di " + name.getMethodName());
        try {
            Object list = ScreenRun.get(LevelSelectScreen.class, ScreenManager.peek(), "itemList");
            ObjectList rows = (ObjectList) ScreenRun.get(Widget.class, list, "children");
            int own = 0;
            for (int i = 0; i < rows.size(); i++)
                if (rows.get(i) instanceof ItemRow && (int) ScreenRun.get(ItemRow.class, rows.get(i), "itemId") == -1)
                    own++;
            // declined again first, so the other cases find only their own request
            run.tapButton(2);
            run.until(() -> ServiceConfig.dataSet.friendRequests.length == 0, 300);
            assertEquals(1, own);
        } finally {
            run.stop();
        }
    }
}
