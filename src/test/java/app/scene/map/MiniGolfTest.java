package app.scene.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.game.hud.GameScreen;
import app.game.hud.MeterPanel;
import app.game.hud.SlotGroup;
import app.game.state2.CellTable;
import app.game.state2.PathFollower;
import app.game.state2.StateMachine;
import app.geometry.Point;
import app.minigame.IslandRun;
import app.util.EvtaNex;
import host.Host;
import host.ShadowGLES10;

/**
 * Mini golf (island tile 5, app/game/state2/StateMachine), on the course of
 * tools/assets/make_assets.py: tee left, hole right, walls around. A tap picks a player slot and
 * the button starts nine holes; each shot is aimed at the hole, the first meter stop turns the aim,
 * the second sets the power, and the ball rolls until it drops in or stops. Nine holes played end
 * the game with its fixed score.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class MiniGolfTest {
    private IslandRun run;

    private static int state() {
        return StateMachine.getState();
    }

    private static int field(Class<?> type, String name) {
        return (Integer) IslandRun.get(type, null, name);
    }

    /** Pixels the ball rolls when the power meter stops at value: each step it moves by its speed, which then drops by a fixed amount. */
    private static int roll(int value) {
        int low = field(StateMachine.class, "scaleLow");
        int speed = low + EvtaNex.mulFixed(StateMachine.scaleHigh - low, value);
        int drop = field(PathFollower.class, "speed") * MapScene.scrollStep;
        int pixels = speed;
        for (speed -= drop; speed >= field(PathFollower.class, "minRemaining"); speed -= drop)
            pixels += speed;
        return pixels >> 16;
    }

    /** Stops the sweeping meter (a tap anywhere) once its value passes at. */
    private void stopMeter(IntPredicate at) {
        int before = state();
        run.until(() -> at.test(MeterPanel.getProgress()), 600);
        run.tap(240, 150);
        assertTrue(state() != before);
    }

    /** A shot with the aim meter at its middle (straight at the hole) and the power meter where the ball rolls min to max pixels. */
    private void shoot(int min, int max) {
        run.until(() -> state() == 3, 1500);
        run.tapWhere(p -> MeterPanel.isCenterTapped(p.x, p.y));
        stopMeter(v -> Math.abs(v - 32768) < 6000);
        stopMeter(v -> roll(v) >= min && roll(v) <= max);
        run.until(() -> state() != 6, 1500);
    }

    private static int toHole() {
        Point ball = (Point) IslandRun.get(PathFollower.class, null, "position");
        Point hole = (Point) IslandRun.get(PathFollower.class, null, "target");
        return (int) Math.hypot((hole.x - ball.x) >> 16, (hole.y - ball.y) >> 16);
    }

    @Test
    public void nineHolesPlayedReportTheScoreAndTheIslandIsBack() throws Exception {
        run = new IslandRun();
        run.startGame(5);
        run.pick(0);
        // one player slot, then the button
        run.until(() -> state() == 1 && SlotGroup.isSettled() && !GameScreen.isBusy(), 1500);
        run.tapWhere(p -> GameScreen.mapPoint(p.x, p.y) == 0);
        run.tapWhere(p -> GameScreen.hitTest(p.x, p.y));
        assertEquals(2, state());
        int[] card = CellTable.cellGrid[0];

        for (int hole = 0; hole < 9; hole++) {
            if (hole == 0) {
                // a weak shot stops short and the ball is aimed again from where it lies
                int before = toHole();
                shoot(10, 20);
                assertEquals(3, state());
                assertTrue(before + " -> " + toHole(), toHole() <= before - 5 && toHole() >= before - 25);
            }
            int d = toHole();
            shoot(d - 5, d + 40);
            assertEquals(7, state());
            run.until(() -> state() == 8, 600);
            run.until(() -> {
                if (state() == 8 && !GameScreen.isBusy())
                    run.tap(240, 150);
                return state() != 8;
            }, 600);
        }
        // the score card holds each hole's strokes: two on the first, one on the others
        assertEquals("[2, 1, 1, 1, 1, 1, 1, 1, 1]", Arrays.toString(card));
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 1500);
        assertEquals("[PlayedMinigame2 sessionID=" + ServiceConfig.dataSet.sessionId
                + " minigameId=5 difficulty=0 wonAmount=2000 gameWon=true maxDifficult=false]", run.reports());
        run.stop();
    }
}
