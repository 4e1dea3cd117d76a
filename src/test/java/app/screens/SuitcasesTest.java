package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.frame.StateController;
import app.game.flow.GameFlow;
import app.game.scene2.BeatSequencer;
import app.game.scene2.HeaderBanner;
import app.geometry.Point;
import app.minigame.IslandRun;
import app.render.cache.SpriteCache;
import host.Host;
import host.ShadowGLES10;

/**
 * The airport suitcases (island tile 4, app/screens/GameScreen with app/game/flow/GameFlow): the
 * suitcases come in shuffled; two tapped one after the other swap places; a tap on the board checks
 * the order, costing a check when it is wrong; three orders put right win.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class SuitcasesTest {
    private IslandRun run;

    @After
    public void stop() {
        if (run != null)
            run.stop();
    }

    private static int state() {
        return (Integer) IslandRun.get(GameFlow.class, null, "state");
    }

    private static int[] order() {
        return (int[]) IslandRun.get(GameFlow.class, null, "order");
    }

    private static int checksLeft() {
        return (Integer) IslandRun.get(GameFlow.class, null, "movesLeft");
    }

    /** Taps the screen where hit holds for the game's point (screen plus SpriteCache's offset). */
    private void tapWhere(Predicate<Point> hit) {
        for (int y = 4; y < 316; y += 4)
            for (int x = 4; x < 476; x += 4)
                if (hit.test(new Point(x + SpriteCache.offsetX, y + SpriteCache.offsetY))) {
                    run.tap(x, y);
                    return;
                }
        throw new AssertionError("nothing to tap");
    }

    private void tapCase(int lane) {
        tapWhere(p -> BeatSequencer.findTouchedLane(p.x, p.y) == lane);
    }

    private void check() {
        run.until(app.game.scene2.SliderMenu::isReady, 300);
        tapWhere(p -> HeaderBanner.hitTest(p.x, p.y) && BeatSequencer.findTouchedLane(p.x, p.y) < 0);
    }

    private boolean ordered() {
        int[] order = order();
        for (int k = 0; k < order.length; k++)
            if (order[k] != k)
                return false;
        return true;
    }

    @Test
    public void threeOrdersPutRightWinWithTheScoreReportedAndTheIslandShown() throws Exception {
        run = new IslandRun();
        run.startGame(4);
        run.pick(0);
        for (int round = 0; round < 3; round++) {
            // the suitcases have rolled in
            run.until(() -> state() == 3 && BeatSequencer.isArmed()
                    && !((app.anim.curve.EasedValue) IslandRun.get(BeatSequencer.class, null, "headerSlide")).isChanging(), 1500);
            if (round == 0) {
                // checking a wrong order costs one of the easy pick's three checks
                if (ordered()) {
                    tapCase(0);
                    tapCase(1);
                }
                assertEquals(3, checksLeft());
                check();
                assertEquals(2, checksLeft());
            }
            // the suitcase standing at place k swaps with suitcase k, until each stands at its own place
            for (int k = 0; k < order().length; k++)
                if (order()[k] != k) {
                    tapCase(order()[k]);
                    tapCase(k);
                    // the two roll to their new places
                    run.frames(30);
                }
            assertTrue(ordered());
            check();
            assertEquals(4, state());
        }
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 3000);
        assertEquals(2, checksLeft());
        assertEquals(1, run.reportList().size());
        String report = run.reportList().get(0);
        assertTrue(report, report.contains("minigameId=4"));
        // three orders won at the easy pick are worth 60
        assertTrue(report, report.contains("wonAmount=60"));
    }
}
