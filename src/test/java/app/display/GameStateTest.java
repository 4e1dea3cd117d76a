package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.minigame.IslandRun;
import host.Host;
import host.ShadowGLES10;

/**
 * The background refresh (every 1025 ticks, and on the first tick after a resume): the game asks
 * for the cache hash and reloads the static data when it has changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class GameStateTest {
    @Test
    public void aStaticDataChangeAtTheConsoleIsLoadedOnTheNextRefresh() throws Exception {
        IslandRun run = new IslandRun();
        try {
            assertTrue(run.log.of("LoadStaticData2").isEmpty());
            // an unchanged hash loads nothing
            run.host.pause();
            run.frames(2);
            run.host.resume();
            int asked = run.log.of("GetCacheHash").size();
            run.until(() -> run.log.of("GetCacheHash").size() > asked && (Integer) IslandRun.get(GameState.class, null, "pendingFetchId") < 0, 300);
            assertEquals(-1, IslandRun.get(GameState.class, null, "pendingActionId"));
            assertTrue(run.log.of("LoadStaticData2").isEmpty());

            // the operators lower the crowns a player may buy a day
            assertTrue(run.server.command("setting MaxCrownsADay 5000").startsWith("MaxCrownsADay 5000"));
            run.host.pause();
            run.frames(2);
            run.host.resume();
            run.until(() -> ServiceConfig.dataSet.maxCrownsADay == 5000, 300);
            assertEquals(1, run.log.of("LoadStaticData2").size());
            // and the game goes on: a minigame starts from the island
            run.startGame(0);
            assertFalse(run.host.exited());
            assertEquals(StateController.STATE_GAME, StateController.state);
        } finally {
            run.stop();
        }
    }
}
