package app.stage;

import static app.game.battle.HotelPlay.serverWorld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ServerResponse;
import app.frame.StateController;
import app.game.scene3.MenuPanel;
import app.minigame.IslandRun;
import app.stage.flow.StageFlow;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ModeSelectScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * The collector (island tile 13, no difficulty pick): the game asks the server when the next
 * payout is due; a tap on the chest once it is due may collect it. The game has no end of its
 * own: the quit overlay (the exit panel at the top) leaves it, or with cancel goes back to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class CollectorTest {
    private static int mode() {
        return (Integer) IslandRun.get(StageFlow.class, null, "mode");
    }

    @Test
    public void aDuePayoutIsCollectedAndTheQuitOverlayLeavesWithTheScoreReported() throws Exception {
        IslandRun run = new IslandRun();
        run.startGame(13);
        Object game = IslandRun.game();
        run.until(() -> mode() == 2, 1500);
        assertEquals(2, run.log.of("GetNextTimestamp").size());

        ServerResponse held = serverWorld(ServiceConfig.dataSet.sessionId);
        int rubies = ServiceConfig.dataSet.currentRubies;
        // a new player's first payout is due at once; a tap on the chest collects it at random, one time in four
        for (int i = 0; i < 40 && run.log.of("GetCollectorResult").isEmpty(); i++) {
            run.tapWhere(p -> MenuPanel.contains(p.x, p.y));
            run.until(() -> mode() == 2, 300);
        }
        assertEquals(1, run.log.of("GetCollectorResult").size());
        // paid in rubies, here and on the server
        ServerResponse paid = serverWorld(ServiceConfig.dataSet.sessionId);
        assertTrue(ServiceConfig.dataSet.currentRubies > rubies);
        assertEquals(held.currentRubies + ServiceConfig.dataSet.currentRubies - rubies, paid.currentRubies);
        assertEquals(held.currentCrowns, paid.currentCrowns);
        // the answer brought a new goal: the next payout, not yet due
        assertEquals(3, run.log.of("GetNextTimestamp").size());
        assertTrue(StageFlow.getGoalValue() > CurrencyTracker.getElapsedSeconds());

        // the exit panel opens the quit overlay; cancel goes back to the game
        run.tapWhere(p -> HudCounters.isPointInside(p.x, p.y));
        run.until(() -> ScreenManager.peek() instanceof ModeSelectScreen, 100);
        run.tapButton(99);
        run.until(ScreenManager::isEmpty, 100);
        run.frames(30);
        assertSame(game, IslandRun.game());
        assertEquals(2, mode());
        assertTrue(run.log.of("PlayedMinigame2").isEmpty());

        // confirm leaves it, reporting the score
        run.tapWhere(p -> HudCounters.isPointInside(p.x, p.y));
        run.until(() -> ScreenManager.peek() instanceof ModeSelectScreen, 100);
        run.tapButton(10);
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 600);
        assertEquals("[PlayedMinigame2 sessionID=" + ServiceConfig.dataSet.sessionId + " minigameId=13 difficulty=" + ServiceConfig.state
                + " wonAmount=0 gameWon=false maxDifficult=false]", run.reports());
        run.stop();
    }
}
