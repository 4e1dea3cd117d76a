package app.zoo.building;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.frame.StateController;
import app.minigame.IslandRun;
import app.minigame.MinigameManager;
import host.Host;
import host.ShadowGLES10;

/**
 * Entering the zoo while the server does not answer: its load is tried again and again, the zoo
 * stays open, and it comes up as soon as the server answers.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ZooLoadTest {
    @Test
    public void retriesItsLoadUntilTheServerAnswers() throws Exception {
        IslandRun run = new IslandRun();
        int port = run.server.port();
        try {
            run.server.stop();
            run.startGame(11);
            run.frames(200);
            assertFalse(Config.isLoaded);
            assertTrue(MinigameManager.isGameActive());
            run.server.start(port);
            run.until(() -> Config.isLoaded, 600);
            assertTrue(StateController.state == StateController.STATE_GAME && StateController.level == 11);
            assertFalse(run.log.of("ZooLoadEntities").isEmpty());
        } finally {
            run.stop();
        }
    }
}
