package app.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.ui.screen.ScreenManager;
import app.ui.screen2.MinigameMenu;
import host.Host;
import host.ShadowGLES10;

/**
 * A locked island tile (MinigameManager.isLevelUnlocked) opens the unlock menu; paying there
 * (MinigameManager.unlockLevel) unlocks the game on the server (UnlockMinigame), and the next tap
 * on the tile starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class UnlockTest {
    private IslandRun run;

    @After
    public void stop() {
        if (run != null)
            run.stop();
    }

    @Test
    public void aNewPlayerBuysALockedGameInTheUnlockMenuThenItStarts() throws Exception {
        run = new IslandRun();
        // game 13 (1300 crowns), still locked for this player, on the server and in the list the
        // island fetched: his starting crowns pay for it
        final int id = 13;
        Object world = IslandRun.get(run.server.getClass(), run.server, "world");
        for (Object player : ((Map<?, ?>) IslandRun.get(world.getClass(), world, "players")).values())
            ((Set<?>) IslandRun.get(player.getClass(), player, "minigamesUnlocked")).remove(id);
        ServiceConfig.dataSet.minigameUnlocked[id].enabled = false;
        assertFalse(MinigameManager.isLevelUnlocked(id));
        int crowns = ServiceConfig.dataSet.currentCrowns;
        int price = ServiceConfig.dataSet.crownMinigamePrice[id];

        run.tapTile(id);
        run.until(() -> ScreenManager.peek() instanceof MinigameMenu, 300);
        assertEquals(StateController.STATE_ISLAND, StateController.state);
        // the menu's buy button (result 10)
        run.tapButton(10);
        run.until(ScreenManager::isEmpty, 300);
        run.frames(60);
        assertTrue(MinigameManager.isLevelUnlocked(id));
        assertEquals(crowns - price, ServiceConfig.dataSet.currentCrowns);
        // one request for each currency the price asks
        assertFalse(run.log.of("UnlockMinigame").isEmpty());
        for (String call : run.log.of("UnlockMinigame"))
            assertTrue(call, call.contains("minigameId=" + id));

        run.startGame(id);
    }
}
