/*
 * Drives the account screen with taps and typed text and checks each result twice: in the game's
 * local user data and in the server's record, read through ScreenRun.world. openAccount clears the
 * local name and then walks from the main menu through SettingsScreen to CreateAccountScreen, so
 * each test starts from the same screen. Server calls run asynchronously, so the tests either wait
 * with until or run a fixed number of frames before they read the log. Each test stops its run in
 * finally, which empties the screen stack for the next test.
 */
package app.ui.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ServerResponse;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * Creating the account from the settings: the name is registered first, then the e-mail and
 * code (a cancelled entry keeps what was typed); an empty name is refused before anything is sent; and the e-mail opt-in, after its legal
 * text is accepted, is sent when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class AccountTest {
    /**
     * Runs once after all tests of the class, so every test shares the one server that the first
     * ScreenRun started; it also clears the game.server property that the constructor set.
     */
    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    /**
     * Returns a run with CreateAccountScreen on top; the caller owns it and must call stop, as
     * each test does in finally.
     */
    private static ScreenRun openAccount() throws Exception {
        ScreenRun run = new ScreenRun();
        // a new player has no name (the game's statics keep the last test's)
        ServiceConfig.dataSet.user.userName = "";
        run.openMenu();
        // waitFor checks the top screen after its frames run out and throws an AssertionError if
        // it is not SettingsScreen, so a wrong tap fails here rather than at a later step.
        run.tapButton(106);
        run.waitFor(SettingsScreen.class);
        run.tapButton(102);
        run.waitFor(CreateAccountScreen.class);
        return run;
    }

    @Test
    public void theNameThenTheEmailAndCodeAreRegistered() throws Exception {
        ScreenRun run = openAccount();
        try {
            run.tapButton(100);
            run.type("Ida");
            // a second look at the name, cancelled, keeps it
            run.tapButton(100);
            run.cancel();
            run.tapButton(101);
            run.type("ida@mail.example");
            run.tapButton(102);
            run.type("code12");
            // This tap sends the entries; the replies arrive asynchronously, so the test waits
            // until ResourceRewardScreen is on top, with a bound of 600, instead of checking at
            // once.
            run.tapButton(98);
            run.until(() -> ScreenManager.peek() instanceof ResourceRewardScreen, 600);
            // until only stops waiting when its bound runs out, so this assertion is what reports
            // a reward screen that never came.
            assertTrue(ScreenManager.peek() instanceof ResourceRewardScreen);
            assertEquals("Ida", ServiceConfig.dataSet.user.userName);
            assertEquals("ida@mail.example", ServiceConfig.dataSet.user.email);
            // The server's record shows the values were really sent and not only stored locally;
            // the typed code ends up in the phone field.
            ServerResponse world = ScreenRun.world(ServiceConfig.dataSet.sessionId);
            assertEquals("Ida", world.user.userName);
            assertEquals("ida@mail.example", world.user.email);
            assertEquals("code12", world.user.phone);
        } finally {
            run.stop();
        }
    }

    @Test
    public void withAnEmptyNameNothingIsSent() throws Exception {
        ScreenRun run = openAccount();
        try {
            // The log is shared by every test of the class, so earlier calls may already be in it;
            // the test compares counts taken before the taps rather than expecting the lists to be
            // empty.
            int names = ScreenRun.log.of("SetPlayerName").size();
            int data = ScreenRun.log.of("SetPlayerData").size();
            run.tapButton(100);
            run.type("");
            run.tapButton(98);
            // A non-null dialog field on the top screen is the refusal shown to the player.
            assertNotNull(ScreenRun.get(app.ui.screen.Screen.class, ScreenManager.peek(), "dialog"));
            // Sixty frames give any asynchronous send time to reach the log before the counts are
            // compared.
            run.frames(60);
            assertEquals(names, ScreenRun.log.of("SetPlayerName").size());
            assertEquals(data, ScreenRun.log.of("SetPlayerData").size());
        } finally {
            run.stop();
        }
    }

    @Test
    public void theOptInAcceptedAfterItsLegalTextIsSentOnClose() throws Exception {
        ScreenRun run = openAccount();
        try {
            // Both opt-in flags are cleared so the tap below leads to a MenuScreen first; the
            // later tap on CreateAccountScreen then closes it, and the setEmailAllowed call must
            // follow.
            ServiceConfig.dataSet.user.emailAllowed = false;
            ServiceConfig.dataSet.user.wasEmailEverAllowed = false;
            run.tapButton(103);
            run.waitFor(MenuScreen.class);
            run.tapButton(98);
            run.waitFor(CreateAccountScreen.class);
            run.tapButton(99);
            run.until(() -> !ScreenRun.log.of("setEmailAllowed").isEmpty(), 300);
            // The logged call is passed as the message, so a failure shows what was sent; endsWith
            // checks that its last parameter is true.
            assertTrue(ScreenRun.log.of("setEmailAllowed").get(0), ScreenRun.log.of("setEmailAllowed").get(0).endsWith("=true"));
            assertTrue(ScreenRun.world(ServiceConfig.dataSet.sessionId).user.emailAllowed);
        } finally {
            run.stop();
        }
    }
}
