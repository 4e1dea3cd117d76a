package app.game.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import app.minigame.IslandRun;
import host.Host;
import host.ShadowGLES10;
import stub.server.Faults;

/**
 * What failed server answers leave when the band opens: a failed load of the band is asked
 * again until it comes; a failed load of the stage's data ends the band, back on the island.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BandLoadTest {
    @Test
    public void failedLoadsAreRetriedOrEndTheBand() throws Exception {
        IslandRun run = new IslandRun();
        try {
            Faults.failNext(run.server, "PopstarsLoadEntities", 2);
            Faults.failNext(run.server, "PopstarsLoadCache", 1);
            run.startGame(12);
            run.until(BridalixGame::isGameOver, 600);
            // the log holds the answered calls: the third load of the band came, the stage's data did not
            assertEquals(1, run.log.of("PopstarsLoadEntities").size());
            assertEquals(0, run.log.of("PopstarsLoadCache").size());
            assertTrue(BridalixGame.level != null && BridalixGame.board == null && !BridalixGame.boardActive);
            run.until(() -> StateController.state == StateController.STATE_ISLAND, 600);
        } finally {
            run.stop();
        }
    }
}
