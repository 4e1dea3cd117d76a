package app.game.yacht;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.HudCounters;
import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.game.overlay.CompassDial;
import app.game.overlay.MenuLayer;
import app.game.yacht.minigame.RouletteGame;
import app.game.yacht.minigame.YachtMiniGame;
import app.minigame.IslandRun;
import app.render.cache.SpriteCache;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ResultScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * The yacht roulette (island tile 14): each round names a multiplication; the dial is turned by
 * dragging its ring to the tick with the product, and a tap on its centre answers. Three right
 * answers win the roulette, which asks the server for the reward and shows it; when the misses
 * use up the attempts, the roulette starts over without a reward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class YachtTest {
    private IslandRun run;

    private static int field(Class<?> type, String name) {
        return (Integer) IslandRun.get(type, null, name);
    }

    /** The dial tick that holds the product of the current question. */
    private static int answerTick() {
        int[] values = (int[]) IslandRun.get(RouletteGame.class, null, "values");
        int[] multipliers = (int[]) IslandRun.get(RouletteGame.class, null, "multipliers");
        int current = field(RouletteGame.class, "current");
        for (int i = 0; i < values.length; i++)
            if (values[i] * multipliers[i] == values[current] * multipliers[current])
                return i;
        throw new AssertionError();
    }

    private int[] screen(double degrees, int radius) {
        return new int[] {CompassDial.CENTER_X - SpriteCache.offsetX + (int) (radius * Math.sin(Math.toRadians(degrees))),
                CompassDial.CENTER_Y - SpriteCache.offsetY - (int) (radius * Math.cos(Math.toRadians(degrees)))};
    }

    /** Drags the ring round, 30 degrees at a time, until the dial selects the tick. */
    private void turnTo(int tick) {
        for (int step = 0; step < 24 && CompassDial.selectedTickIndex() != tick; step++) {
            StringBuilder drag = new StringBuilder();
            for (int i = 0; i <= 3; i++) {
                int[] p = screen(step * 30 + i * 10, 90);
                drag.append(run.frame + 2 * i).append(i == 0 ? ":down:" : ":move:").append(p[0]).append(',').append(p[1]).append(' ');
            }
            int[] end = screen(step * 30 + 30, 90);
            drag.append(run.frame + 8).append(":up:").append(end[0]).append(',').append(end[1]);
            run.host.schedule(drag.toString());
            run.frames(30);
        }
        assertEquals(tick, CompassDial.selectedTickIndex());
    }

    private void answer() {
        int[] centre = screen(0, 0);
        run.tap(centre[0], centre[1]);
    }

    @Test
    public void threeRightAnswersWinTheRewardAndSixMissesWinNothing() throws Exception {
        run = new IslandRun();
        run.startGame(14);
        run.pick(0);
        run.until(() -> field(YachtMiniGame.class, "state") == 1, 1500);
        run.tapWhere(p -> MenuLayer.hitTest(p.x, p.y));
        run.until(() -> field(RouletteGame.class, "phase") == 3, 600);
        assertEquals(6, YachtMiniGame.getRemaining());

        // a wrong tick costs one of the six attempts and asks the same question again
        int question = field(RouletteGame.class, "current");
        turnTo((answerTick() + 4) % 8);
        answer();
        run.until(() -> field(RouletteGame.class, "phase") == 3, 600);
        assertEquals(5, YachtMiniGame.getRemaining());
        assertEquals(question, field(RouletteGame.class, "current"));

        for (int round = 1; round <= 3; round++) {
            run.until(() -> field(RouletteGame.class, "phase") == 3, 600);
            turnTo(answerTick());
            answer();
            int wins = round;
            run.until(() -> field(RouletteGame.class, "wins") == wins, 100);
        }
        // the reward comes from the server and is shown
        run.until(() -> ScreenManager.peek() instanceof ResultScreen, 600);
        assertEquals("[PlayedMinigame2 sessionID=" + ServiceConfig.dataSet.sessionId
                + " minigameId=14 difficulty=0 wonAmount=100 gameWon=true maxDifficult=false]", run.reports());
        run.tapButton(99);
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 600);
        // the reward request was the report: the end sends no second one
        assertEquals(1, run.log.of("PlayedMinigame2").size());

        // again from the island: six misses use up the attempts, which asks for no reward and
        // starts over; the quit overlay then reports no win
        run.log.calls.clear();
        run.startGame(14);
        run.pick(0);
        run.until(() -> field(YachtMiniGame.class, "state") == 1, 1500);
        run.tapWhere(p -> MenuLayer.hitTest(p.x, p.y));
        for (int miss = 1; miss <= 6; miss++) {
            run.until(() -> field(RouletteGame.class, "phase") == 3, 600);
            if (CompassDial.selectedTickIndex() == answerTick())
                turnTo((answerTick() + 1) % 8);
            answer();
            run.frames(30);
        }
        run.until(() -> field(YachtMiniGame.class, "state") == 1, 600);
        assertEquals(6, YachtMiniGame.getRemaining());
        assertEquals(0, field(RouletteGame.class, "wins"));
        run.tapWhere(p -> HudCounters.isPointInside(p.x, p.y));
        run.tapButton(10);
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 600);
        assertEquals("[PlayedMinigame2 sessionID=" + ServiceConfig.dataSet.sessionId
                + " minigameId=14 difficulty=0 wonAmount=0 gameWon=false maxDifficult=false]", run.reports());
        run.stop();
    }
}
