package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.ui.screen.ScreenManager;
import app.ui.screen2.LevelScreen2;
import app.ui.screen2.ModeSelectScreen;
import host.Host;
import host.ShadowGLES10;
import stub.server.GameServer;

/**
 * The start against the server stand-in on this machine (setting game.server): check-in, device
 * login with its session, world and player status lead into the own hotel (state 2, game 0); its
 * exit button leads to the island (state 1), whose hotel tile leads back into the hotel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ServerPathTest {
    private Host host;
    private int frame;

    @Test
    public void signsInEntersTheHotelAndGoesToTheIslandAndBack() throws Exception {
        GameServer server = new GameServer();
        server.start(0);
        System.setProperty("game.server", "http://127.0.0.1:" + server.port() + "/");
        try {
            host = new Host(System.out);
            boolean loginScreen = false;
            while (frame < 1500 && StateController.state != StateController.STATE_GAME) {
                // the server stand-in's banner: its close button
                if (Host.bannerClose() != null)
                    input("tap:" + Host.bannerClose()[0] + "," + Host.bannerClose()[1]);
                step();
                loginScreen |= StateController.state == StateController.STATE_RESET;
            }
            assertTrue(loginScreen);
            assertEquals(StateController.STATE_GAME, StateController.state);
            assertEquals(0, StateController.level);
            assertNotNull(ServiceConfig.dataSet.sessionId);

            // The hotel opens with its story page; BACK closes it.
            run(() -> ScreenManager.peek() instanceof LevelScreen2);
            input("key:BACK");
            run(ScreenManager::isEmpty);
            // The exit button at the top right asks to leave; the right arrow confirms.
            input("tap:454,3");
            run(() -> ScreenManager.peek() instanceof ModeSelectScreen);
            input("tap:300,242");
            run(() -> StateController.state == StateController.STATE_ISLAND);

            run(() -> ScreenManager.peek() instanceof LevelScreen2);
            input("key:BACK");
            run(ScreenManager::isEmpty);
            // Tile 0 is the own hotel.
            input("tap:138,86");
            run(() -> StateController.state == StateController.STATE_GAME);
            assertEquals(0, StateController.level);
            host.finish();
        } finally {
            System.clearProperty("game.server");
            server.stop();
        }
    }

    private void step() {
        host.frame();
        frame++;
    }

    /** Gives the screen on top time to slide in, then delivers the input. */
    private void input(String item) {
        for (int i = 0; i < 20; i++)
            step();
        host.schedule(frame + ":" + item);
        for (int i = 0; i < 10; i++)
            step();
    }

    /** Runs frames until the condition holds, at most 300. */
    private void run(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            step();
        assertTrue(condition.getAsBoolean());
    }
}
