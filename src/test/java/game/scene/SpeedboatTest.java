package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.geom.Rect2;
import app.minigame.IslandRun;
import app.minigame.MinigameManager;
import app.render.cache.SpriteCache;
import app.view.camera.Viewport;
import game.actor.HitTester;
import game.actor.SpriteModel;
import game.input.TouchFlags;
import game.level.LevelLogic;
import host.Host;
import host.ShadowGLES10;

/**
 * The speedboat (island tile 9): the boat is steered left and right by the touch pads at the
 * bottom corners or the arrow keys; the run ends at the finish line, which multiplies the points by
 * four, or when the lives are gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class SpeedboatTest {
    @Test
    public void steeredToTheEndItsScoreIsReportedAndTheIslandIsBack() throws Exception {
        IslandRun run = new IslandRun();
        run.startGame(9);
        run.pick(0);
        run.until(() -> LevelLogic.getState() == 1, 1500);

        // holding the left pad steers left
        Rect2 pad = (Rect2) IslandRun.get(Viewport.class, HitTester.hitBoxA, "bounds");
        int x = (pad.left + pad.right) / 2 - SpriteCache.offsetX;
        int y = (pad.top + pad.bottom) / 2 - SpriteCache.offsetY;
        int start = SpriteModel.getSpeed();
        run.host.schedule(run.frame + ":down:" + x + "," + y + " " + (run.frame + 30) + ":up:" + x + "," + y);
        run.frames(40);
        int left = SpriteModel.getSpeed();
        assertTrue(start + " -> " + left, left < start);
        // the right arrow key steers right
        for (int i = 0; i < 10; i++)
            run.input("key:DPAD_RIGHT");
        assertTrue(left + " -> " + SpriteModel.getSpeed(), SpriteModel.getSpeed() > left);
        // a finger slid from the left pad onto the right one and lifted steers no more
        Rect2 right = (Rect2) IslandRun.get(Viewport.class, HitTester.hitBoxB, "bounds");
        int x1 = (right.left + right.right) / 2 - SpriteCache.offsetX;
        int y1 = (right.top + right.bottom) / 2 - SpriteCache.offsetY;
        run.host.schedule(run.frame + ":down:" + x + "," + y);
        for (int i = 1; i <= 10; i++)
            run.host.schedule((run.frame + i) + ":move:" + (x + (x1 - x) * i / 10) + "," + (y + (y1 - y) * i / 10));
        run.host.schedule((run.frame + 12) + ":up:" + x1 + "," + y1);
        run.frames(14);
        assertFalse(TouchFlags.touchLeftHeld || TouchFlags.touchRightHeld);

        run.until(() -> LevelLogic.getState() >= 3, 4000);
        int lives = (Integer) IslandRun.get(LevelLogic.class, null, "lives");
        int points = (Integer) IslandRun.get(LevelLogic.class, null, "totalScore");
        // the finish line (state 4) multiplies the points; running out of lives (state 3) keeps them
        int score = LevelLogic.getState() == 4 ? points * 4 : points;
        assertEquals(lives > 0 ? 4 : 3, LevelLogic.getState());
        // after the closing music the level waits a second before it finishes
        run.until(() -> LevelLogic.getState() == 5, 600);
        run.pass(500);
        assertEquals(5, LevelLogic.getState());
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 600);
        assertEquals("[PlayedMinigame2 sessionID=" + ServiceConfig.dataSet.sessionId + " minigameId=9 difficulty=0 wonAmount=" + score
                + " gameWon=" + (score > 0) + " maxDifficult=false]", run.reports());
        run.stop();
    }
}
