/*
 * Works the friends list's search and invite screens and the likes list against the shared server.
 * Other players are made on the server with ScreenRun.player, named with setPlayerName where a
 * search must find them. The tests check both the calls in the log and the other player's server
 * record, read with ScreenRun.world. openFriends completes the profile before it opens the menu,
 * then waits for LevelSelectScreen, where the first two tests begin. Each run is stopped in
 * finally.
 */
package app.ui.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.UserProfile;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * From the friends list: finding a player by name and sending him a friend request, inviting a
 * friend by e-mail (only a valid address is sent), and the list of the players one likes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class PlayerSearchTest {
    /**
     * Stops the server shared by the class's tests after the last one has run.
     */
    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    /**
     * The profile is set both locally and on the server before the menu opens, because
     * completeProfile awaits both calls.
     */
    private static ScreenRun openFriends() throws Exception {
        ScreenRun run = new ScreenRun();
        ScreenRun.completeProfile();
        run.openMenu();
        run.tapButton(101);
        run.waitFor(LevelSelectScreen.class);
        return run;
    }

    @Test
    public void aPlayerFoundByNameGetsAFriendRequest() throws Exception {
        ScreenRun run = openFriends();
        try {
            // player returns the new player's session; the name is awaited on the server before
            // the search, or the search could miss her.
            String eva = ScreenRun.player("Eva");
            ScreenRun.await(ServiceConfig.sbvService.setPlayerName(eva, "Eva"));
            // The id comes from Eva's server record so it can be matched against the logged
            // RequestFriend call.
            int evaId = ScreenRun.world(eva).userId;
            run.tapButton(97);
            run.waitFor(ProfileScreen.class);
            run.tapButton(100);
            run.type("Eva");
            run.tapButton(98);
            run.waitFor(ServerListScreen.class);
            // fetchTask returns to null when the search has finished; twenty more frames then run
            // before the tap on the result.
            run.until(() -> ScreenRun.get(ServerListScreen.class, ScreenManager.peek(), "fetchTask") == null, 300);
            run.frames(20);
            assertTrue(ScreenRun.log.of("SearchUserSorted").get(0).contains("=Eva"));
            run.tapButton(98);
            run.until(() -> !ScreenRun.log.of("RequestFriend").isEmpty(), 300);
            // The request is checked on Eva's side: exactly one, and it comes from the game's
            // player.
            UserProfile[] requests = ScreenRun.world(eva).friendRequests;
            assertEquals(1, requests.length);
            assertEquals(ServiceConfig.dataSet.userId, requests[0].userId);
            assertTrue(ScreenRun.log.of("RequestFriend").get(0).contains("=" + evaId));
        } finally {
            run.stop();
        }
    }

    @Test
    public void onlyAValidAddressIsInvited() throws Exception {
        ScreenRun run = openFriends();
        try {
            run.tapButton(98);
            run.waitFor(SearchScreen.class);
            run.tapButton(100);
            run.type("no-address");
            run.tapButton(98);
            // An address without the mail form is refused on the device: after sixty frames the
            // log still has no invite call.
            run.frames(60);
            assertTrue(ScreenRun.log.of("inviteEmailSend").isEmpty());

            // The same field is used again; a valid address is sent and the game then returns to
            // LevelSelectScreen.
            run.tapButton(100);
            run.type("gus@mail.example");
            run.tapButton(98);
            run.until(() -> !ScreenRun.log.of("inviteEmailSend").isEmpty(), 300);
            assertTrue(ScreenRun.log.of("inviteEmailSend").get(0).contains("gus@mail.example"));
            run.until(() -> ScreenManager.peek() instanceof LevelSelectScreen, 300);
        } finally {
            run.stop();
        }
    }

    @Test
    public void theLikesListShowsThePlayersOneLikes() throws Exception {
        // Not built with openFriends: the like is sent before the profile is set, and a different
        // menu tap opens the likes list.
        ScreenRun run = new ScreenRun();
        try {
            int fiaId = ScreenRun.world(ScreenRun.player("Fia")).userId;
            // The like is awaited so the server holds it before the screen asks for the list.
            ScreenRun.await(ServiceConfig.sbvService.likeUser(ServiceConfig.dataSet.sessionId, fiaId));
            ScreenRun.completeProfile();
            run.openMenu();
            run.tapButton(105);
            run.waitFor(PetListScreen2.class);
            // pets is read with no instance, so it is a static field; it stays null until the list
            // arrives.
            run.until(() -> ScreenRun.get(PetListScreen2.class, null, "pets") != null, 300);
            UserProfile[] liked = (UserProfile[]) ScreenRun.get(PetListScreen2.class, null, "pets");
            assertEquals(1, liked.length);
            assertEquals(fiaId, liked[0].userId);
        } finally {
            run.stop();
        }
    }
}
