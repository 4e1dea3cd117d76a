package app.game.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.battle.GameWorld;
import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.minigame.IslandRun;
import app.player.state.PlayerStats;
import host.Host;
import host.ShadowGLES10;

/**
 * The platformer (island tile 10, app/game/play/LevelScreen with app/battle/GameWorld), on the
 * level of tools/assets/make_assets.py: ground from x 0 with a one-tile wall at x 256..272, stars
 * along the way and the goal at x 640. The arrow keys run, the action key jumps; reaching the goal
 * pays four coins a star.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class PlatformerTest {
    private static PlayerStats player() {
        Object cursor = IslandRun.get(GameWorld.class, LevelScreen.currentLevel, "cursor");
        return ((app.player.state.PlayerController) cursor).stats;
    }

    private static int x() {
        return player().pos.x >> 16;
    }

    @Test
    public void runAndJumpToTheGoalThenTheStarsAreReportedAndTheIslandIsBack() throws Exception {
        IslandRun run = new IslandRun();
        run.startGame(10);
        run.pick(0);
        run.until(() -> LevelScreen.state == 2, 600);
        run.frames(60);
        // the player stands on the ground path: it stops the fall
        assertEquals(160 << 16, player().pos.y);

        // a form change sets that form's fall speed and jump force; the change back restores them
        app.player.state.StateMachine forms = ((app.player.state.PlayerController)
                IslandRun.get(GameWorld.class, LevelScreen.currentLevel, "cursor")).stateMachine;
        forms.queueIfIdle(1);
        run.frames(5);
        assertEquals(200000, player().maxFallSpeed);
        assertEquals(64000, player().jumpForce);
        forms.queueIfIdle(0);
        run.frames(30);
        assertEquals(163000, player().maxFallSpeed);
        assertEquals(160 << 16, player().pos.y);
        int start = x();

        // running right, the wall stops the player short of it, on the ground
        run.hold("DPAD_RIGHT", 90);
        int stopped = x();
        assertTrue(start + " -> " + stopped, stopped > start && stopped < 256);
        run.hold("DPAD_RIGHT", 20);
        assertEquals(stopped, x());
        assertEquals(160 << 16, player().pos.y);

        // a jump clears it
        run.input("key:SPACE");
        run.hold("DPAD_RIGHT", 30);
        assertTrue("" + x(), x() > 272);
        run.hold("DPAD_RIGHT", 200);
        run.until(() -> LevelScreen.state == 4, 300);
        assertEquals(4, Progress.stage);
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 600);
        assertEquals("[PlayedMinigame2 sessionID=" + ServiceConfig.dataSet.sessionId
                + " minigameId=10 difficulty=0 wonAmount=16 gameWon=true maxDifficult=false]", run.reports());
        run.stop();
    }
}
