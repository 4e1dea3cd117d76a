package app.display.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.battle.HotelPlay;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ConfirmScreen;
import host.Host;
import host.ShadowGLES10;
import stub.server.GameServer;

/**
 * The version check at the start (ping): below the lowest client version that the server's
 * operators set at its console the game must be updated, below the newest it may be. The game
 * starts once a process, so the forced update has a class of its own (ForcedUpdateTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class UpdateTest {
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer();
        server.start(0);
        System.setProperty("game.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("game.server");
        server.stop();
    }

    /** Starts the game and waits for the update offer. */
    static HotelPlay startToOffer() {
        HotelPlay run = new HotelPlay() {
        };
        run.start();
        run.until(() -> ScreenManager.peek() instanceof ConfirmScreen, 1500);
        assertTrue(ScreenManager.peek() instanceof ConfirmScreen);
        return run;
    }

    @Test
    public void anOptionalUpdateBelowTheNewestVersionCanBeDeclinedAndTheGameGoesOnToTheHotel() throws Exception {
        // the operators' lines: malformed and unknown ones are answered with the usage and change nothing
        ByteArrayOutputStream answers = new ByteArrayOutputStream();
        server.console(new BufferedReader(new StringReader(
                "lowest 30\nlowest\nlowest 31x\nnewest\nreboot\nnews only a subject\nsetting MaxCrownsADay\nnewest 31\n")),
                new PrintStream(answers, true, "UTF-8"));
        String[] lines = answers.toString("UTF-8").split("\\R");
        assertEquals(8, lines.length);
        assertEquals("lowest client version 30", lines[0]);
        for (int i = 1; i < 7; i++)
            assertTrue(lines[i], lines[i].startsWith("usage: "));
        assertEquals("newest client version 31", lines[7]);

        // an offer, not a must: it can be declined
        HotelPlay run = startToOffer();
        try {
            run.tapButton(99);
            run.toHotel();
            assertFalse(run.host.exited());
            assertNull(run.host.nextIntent());
        } finally {
            run.host.finish();
        }
    }
}
