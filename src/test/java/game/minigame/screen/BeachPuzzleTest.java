package game.minigame.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import app.minigame.IslandRun;
import app.render.cache.SpriteCache;
import app.scene.entity.ActorPool;
import app.scene.flow.LevelFlow;
import host.Host;
import host.ShadowGLES10;

/**
 * The beach puzzle (island tile 7): the picture's tiles start out of place; a tap picks a tile, a
 * tap on another swaps the two, and once every tile is home the game ends with the difficulty's
 * score.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BeachPuzzleTest {
    private IslandRun run;

    private static int[] order() {
        return (int[]) IslandRun.get(LevelFlow.class, null, "order");
    }

    /** Taps the middle of slot index on the 4-wide grid (TouchInput's cells). */
    private void tapSlot(int index) {
        int rowStep = (Integer) IslandRun.get(app.scene.input.TouchInput.class, null, "rowStep");
        int x = ActorPool.originX + (index % 4) * 64 + 32 - SpriteCache.offsetX;
        int y = ActorPool.originY + (index / 4) * rowStep + rowStep / 2 - SpriteCache.offsetY;
        run.tap(x, y);
    }

    @Test
    public void swappingEveryTileHomeEndsTheGameWithItsScoreReportedAndTheIslandBack() throws Exception {
        run = new IslandRun();
        run.startGame(7);
        run.pick(0);
        run.until(() -> IslandRun.get(LevelFlow.class, null, "phase").equals(2), 1500);
        int[] start = order().clone();
        assertEquals(12, start.length);

        // a second tap on the picked tile puts it back without a swap
        tapSlot(0);
        tapSlot(0);
        assertArrayEquals(start, order());

        for (int i = 0; i < order().length; i++) {
            if (order()[i] == i)
                continue;
            int home = 0;
            while (order()[home] != i)
                home++;
            tapSlot(i);
            tapSlot(home);
            assertEquals(i, order()[i]);
            // a tile in its home slot is not picked again
            tapSlot(i);
            assertEquals(-1, IslandRun.get(LevelFlow.class, null, "pendingIndex"));
        }
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 3000);
        assertEquals("[PlayedMinigame2 sessionID=" + app.currency.tracking.ServiceConfig.dataSet.sessionId
                + " minigameId=7 difficulty=0 wonAmount=60 gameWon=true maxDifficult=false]", run.reports());
        run.stop();
    }
}
