package app.game.maze;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.game.maze.logic.MazeLogic;
import app.minigame.IslandRun;
import game.tiles.TileGrid;
import host.Host;
import host.ShadowGLES10;

/**
 * Picross (island tile 8): three 6x6 pictures; a tap on a picture cell finds it, a tap on any other
 * cell costs one of five lives, once per cell. The third picture found ends the game with the
 * difficulty's time as its score.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class PicrossTest {
    private IslandRun run;

    private static int state() {
        return (Integer) IslandRun.get(MazeLogic.class, null, "state");
    }

    private static int lives() {
        return (Integer) IslandRun.get(MazeLogic.class, null, "lives");
    }

    private void tapCell(int cell) {
        run.tapWhere(p -> TileGrid.findTile(p) == cell);
    }

    @Test
    public void threePicturesFoundScoreTheTimeAndFiveWrongCellsScoreNothing() throws Exception {
        run = new IslandRun();
        run.startGame(8);
        run.pick(1);
        assertEquals(1, ServiceConfig.state);
        for (int picture = 0; picture < 3; picture++) {
            run.until(() -> state() == 3, 1500);
            int[] targets = (int[]) IslandRun.get(MazeLogic.class, null, "targets");
            if (picture == 0) {
                // a cell outside the picture costs one life, and only the first time
                int miss = 0;
                while (contains(targets, miss))
                    miss++;
                int cell = miss;
                int[] at = IslandRun.pointWhere(p -> TileGrid.findTile(p) == cell);
                run.tap(at[0], at[1]);
                assertEquals(4, lives());
                run.frames(60);
                run.tap(at[0], at[1]);
                assertEquals(4, lives());
            }
            for (int cell : targets)
                tapCell(cell);
            assertEquals(4, lives());
            // the next picture, or after the third the end
            int next = picture + 1;
            run.until(() -> IslandRun.get(MazeLogic.class, null, "stage").equals(next), 30);
        }
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 3000);
        assertEquals("[PlayedMinigame2 sessionID=" + ServiceConfig.dataSet.sessionId
                + " minigameId=8 difficulty=1 wonAmount=100 gameWon=true maxDifficult=false]", run.reports());

        // again from the island: five wrong cells end the game with no score
        run.log.calls.clear();
        run.startGame(8);
        run.pick(0);
        run.until(() -> state() == 3, 1500);
        int[] targets = (int[]) IslandRun.get(MazeLogic.class, null, "targets");
        for (int cell = 0, misses = 0; misses < 5; cell++) {
            if (contains(targets, cell))
                continue;
            tapCell(cell);
            misses++;
            assertEquals(5 - misses, lives());
        }
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 3000);
        assertEquals("[PlayedMinigame2 sessionID=" + ServiceConfig.dataSet.sessionId
                + " minigameId=8 difficulty=0 wonAmount=0 gameWon=false maxDifficult=false]", run.reports());
        run.stop();
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values)
            if (v == value)
                return true;
        return false;
    }
}
