package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import app.game.layout.ButtonLayout;
import app.game.logic.GameLogic;
import app.game.widgets.MeterPanel;
import app.geom.Rect2;
import app.minigame.IslandRun;
import app.minigame.ScoreState;
import app.render.cache.SpriteCache;
import host.Host;
import host.ShadowGLES10;

/**
 * The ice-cream memory game (island tile 6, app/game/GameScene with app/game/logic/GameLogic): an
 * order is shown, and the player drags its scoops (keys 0..7) and its cone (slots 8..10) onto the
 * counter in that order; a wrong one starts the order over; after two minutes the order then open
 * ends the round.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class IceCreamTest {
    private IslandRun run;

    @After
    public void stop() {
        if (run != null)
            run.stop();
    }

    private static int phase() {
        return (Integer) IslandRun.get(GameLogic.class, null, "activityFlag");
    }

    private static int[] order() {
        return (int[]) IslandRun.get(GameLogic.class, null, "numericGuesses");
    }

    private static int[] served() {
        return (int[]) IslandRun.get(GameLogic.class, null, "pinnedScores");
    }

    /** Drags key or slot zone b onto the counter. */
    private void serve(int b) {
        Rect2 from = ((Rect2[]) IslandRun.get(ButtonLayout.class, null, "buttons"))[b];
        int x = (from.left + from.right) / 2 - SpriteCache.offsetX;
        int y = (from.top + from.bottom) / 2 - SpriteCache.offsetY;
        int tx = -1;
        int ty = -1;
        for (int py = 4; tx < 0 && py < 316; py += 4)
            for (int px = 4; tx < 0 && px < 476; px += 4)
                if (MeterPanel.isHit(px + SpriteCache.offsetX, py + SpriteCache.offsetY)) {
                    tx = px + 8;
                    ty = py + 8;
                }
        run.host.schedule(run.frame + ":down:" + x + "," + y + " " + (run.frame + 2) + ":move:" + (x + tx) / 2 + "," + (y + ty) / 2
                + " " + (run.frame + 4) + ":move:" + tx + "," + ty + " " + (run.frame + 6) + ":up:" + tx + "," + ty);
        run.frames(10);
    }

    @Test
    public void anOrderServedScoresAndTheRoundEndsWithTheScoreReportedAndTheIslandShown() throws Exception {
        run = new IslandRun();
        run.startGame(6);
        run.pick(0);
        run.until(() -> phase() == 3, 1500);
        int[] order = order();
        // a wrong first scoop leaves the order unserved
        serve(order[0] == 0 ? 1 : 0);
        assertEquals(0, served().length);
        // the first scoops right are kept
        serve(order[0]);
        assertEquals(1, served().length);
        for (int i = 1; i < order.length; i++)
            serve(order[i]);
        // served: the easy pick's 8 a scoop
        ScoreState score = (ScoreState) IslandRun.get(GameLogic.class, null, "scoreSink");
        assertEquals((order.length - 1) * 8, score.score);
        // orders keep coming until the two-minute round is up; the one open then ends it once served
        for (int i = 0; i < 6000 && !GameLogic.isFinished(); i++) {
            if (phase() == 3 && served().length == 0)
                for (int b : order())
                    serve(b);
            else
                run.frames(1);
        }
        assertTrue(GameLogic.isFinished());
        int scored = score.score;
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 3000);
        assertEquals(1, run.reportList().size());
        String report = run.reportList().get(0);
        assertTrue(report, report.contains("minigameId=6"));
        assertTrue(report, report.contains("wonAmount=" + scored));
    }
}
