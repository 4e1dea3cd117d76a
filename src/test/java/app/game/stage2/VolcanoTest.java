package app.game.stage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import app.game.stage.flow.StageFlow;
import app.game.stage.scene.Board;
import app.game.stage.scene.TowerPanel;
import app.geom.Rect2;
import app.minigame.IslandRun;
import app.render.cache.SpriteCache;
import app.view.camera.Viewport;
import host.Host;
import host.ShadowGLES10;

/**
 * The volcano towers (island tile 2, app/game/stage2/Stage with app/game/stage/flow/StageFlow):
 * coloured stones pass by; one dragged onto the tower of its colour fills the bar, onto another
 * tower it drains it; a full bar before the time runs out wins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class VolcanoTest {
    private IslandRun run;

    @After
    public void stop() {
        if (run != null)
            run.stop();
    }

    private static int phase() {
        return (Integer) IslandRun.get(StageFlow.class, null, "phase");
    }

    private static int budget() {
        return (Integer) IslandRun.get(StageFlow.class, null, "budget");
    }

    private static Rect2 screenOf(Viewport v) {
        return new Rect2(v.bounds.left - SpriteCache.offsetX, v.bounds.top - SpriteCache.offsetY, v.bounds.right - SpriteCache.offsetX,
                v.bounds.bottom - SpriteCache.offsetY);
    }

    /** A stone fully on screen and not over a tower, or -1. */
    private static int stone() {
        Viewport[] cells = (Viewport[]) IslandRun.get(Board.class, null, "cellSprites");
        for (int i = 0; i < cells.length; i++) {
            Rect2 r = screenOf(cells[i]);
            int x = (r.left + r.right) / 2;
            int y = (r.top + r.bottom) / 2;
            if (cells[i].visible && r.left > 8 && r.right < 440 && r.top > 8 && r.bottom < 312
                    && TowerPanel.towerAt(x + SpriteCache.offsetX, y + SpriteCache.offsetY) < 0)
                return i;
        }
        return -1;
    }

    /** Drags the stone onto the tower. */
    private void drop(int cell, int tower) {
        Rect2 from = screenOf(((Viewport[]) IslandRun.get(Board.class, null, "cellSprites"))[cell]);
        int x = (from.left + from.right) / 2;
        int y = (from.top + from.bottom) / 2;
        // the point of the tower nearest the screen's middle; the held stone sits Board.hitOffset
        // above the finger, and the tower is tested there
        int lift = Board.hitOffset(0, 0);
        int tx = -1;
        int ty = -1;
        for (int d = 0; tx < 0 && d < 480; d += 4)
            for (int py = 4; tx < 0 && py < 316; py += 4)
                for (int px : new int[] {240 - d, 240 + d})
                    if (tx < 0 && TowerPanel.towerAt(px + SpriteCache.offsetX, py + SpriteCache.offsetY - lift) == tower) {
                        tx = px;
                        ty = py;
                    }
        run.host.schedule(run.frame + ":down:" + x + "," + y + " " + (run.frame + 2) + ":move:" + (x + tx) / 2 + "," + (y + ty) / 2
                + " " + (run.frame + 4) + ":move:" + tx + "," + ty + " " + (run.frame + 6) + ":up:" + tx + "," + ty);
        run.frames(10);
    }

    @Test
    public void stonesOnTheirTowersFillTheBarAndWinWithTheScoreReportedAndTheIslandShown() throws Exception {
        run = new IslandRun();
        run.startGame(2);
        run.pick(0);
        // the first press of the process, held from the intro and let go over a tower once play has
        // begun, holds no stone: it neither changes the bar nor ends the round
        run.until(() -> phase() == 1, 1500);
        int[] at = IslandRun.pointWhere(p -> TowerPanel.towerAt(p.x, p.y - Board.hitOffset(0, 0)) == 0);
        run.host.schedule(run.frame + ":down:" + at[0] + "," + at[1]);
        run.until(() -> phase() == 2, 1500);
        int start = budget();
        run.host.schedule(run.frame + ":up:" + at[0] + "," + at[1]);
        run.frames(10);
        assertEquals(start, budget());
        assertEquals(2, phase());
        // a stone on its own tower fills the bar by a tenth
        run.until(() -> stone() >= 0, 600);
        int cell = stone();
        drop(cell, Board.cellColor(cell));
        assertEquals(start + 6553, budget());
        // on another tower it drains a twentieth
        run.until(() -> stone() >= 0, 600);
        cell = stone();
        drop(cell, (Board.cellColor(cell) + 1) % 3);
        assertEquals(start + 6553 - 3276, budget());
        // until the bar is full
        for (int i = 0; i < 3000 && phase() == 2; i++) {
            cell = stone();
            if (cell >= 0)
                drop(cell, Board.cellColor(cell));
            else
                run.frames(1);
        }
        // won (phase 3), not timed out (phase 4): the score is the easy pick's 60
        assertEquals(60, ((app.minigame.ScoreState) IslandRun.get(StageFlow.class, null, "view")).score);
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 3000);
        assertEquals(1, run.reportList().size());
        String report = run.reportList().get(0);
        assertTrue(report, report.contains("minigameId=2"));
        assertTrue(report, report.contains("wonAmount=60"));
    }
}
