package app.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.fx.pool.SlotPool;
import app.frame.StateController;
import app.game.stage.StageController;
import app.geom.Rect2;
import app.minigame.IslandRun;
import app.render.cache.SpriteCache;
import app.view.camera.Viewport;
import host.Host;
import host.ShadowGLES10;

/**
 * Air mail (island tile 3, app/game/scene/GameScene with app/game/stage/StageController): letters
 * fly in; a letter dragged into the mailbox on the right scores, one let through or dropped
 * elsewhere costs a life; the game ends with the last life.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class AirMailTest {
    private IslandRun run;

    @After
    public void stop() {
        if (run != null)
            run.stop();
    }

    private static int phase() {
        return (Integer) IslandRun.get(StageController.class, null, "phase");
    }

    private static int lives() {
        return (Integer) IslandRun.get(StageController.class, null, "lives");
    }

    private static int score() {
        return ((app.minigame.ScoreState) IslandRun.get(StageController.class, null, "scoreState")).score;
    }

    /** A letter on screen, the player's own (SlotPool.ownerId) or another's, or -1. */
    private static int letter(boolean own) {
        Viewport[] sprites = (Viewport[]) IslandRun.get(SlotPool.class, null, "sprites");
        for (int i = sprites.length - 1; i >= 0; i--)
            if (sprites[i] != null && (sprites[i].currentIndex == SlotPool.ownerId) == own
                    && (sprites[i].bounds.top + sprites[i].bounds.bottom) / 2 - SpriteCache.offsetY < 280
                    && !app.fx.pool.Backdrop.background.bounds.contains((sprites[i].bounds.left + sprites[i].bounds.right) / 2, (sprites[i].bounds.top + sprites[i].bounds.bottom) / 2))
                return i;
        return -1;
    }

    /** Drags the letter from where it flies to the given screen point. */
    private void drag(int slot, int toX, int toY) {
        Rect2 b = ((Viewport[]) IslandRun.get(SlotPool.class, null, "sprites"))[slot].bounds;
        int x = (b.left + b.right) / 2 - SpriteCache.offsetX;
        int y = (b.top + b.bottom) / 2 - SpriteCache.offsetY;
        run.host.schedule(run.frame + ":down:" + x + "," + y + " " + (run.frame + 2) + ":move:" + (x + toX) / 2 + "," + (y + toY) / 2
                + " " + (run.frame + 4) + ":move:" + toX + "," + toY + " " + (run.frame + 6) + ":up:" + toX + "," + toY);
        run.frames(10);
    }

    @Test
    public void lettersPostedAndStampedScoreUntilTheLivesRunOutThenTheScoreIsReportedAndTheIslandShown() throws Exception {
        run = new IslandRun();
        run.startGame(3);
        run.pick(0);
        run.until(() -> phase() == 3, 1500);
        assertEquals(5, lives());
        // letters for others are posted into the mailbox (world 480..640 x 48..336) and stamped with
        // a tap on the stamp, which scores; the player's own letter dropped there costs a life
        boolean ownDropped = false;
        for (int i = 0; i < 3000 && !(ownDropped && score() > 0); i++) {
            int other = letter(false);
            int own = letter(true);
            if (other >= 0) {
                drag(other, 460, 160);
                Rect2 stamp = app.fx.pool.Backdrop.background.bounds;
                run.tap((stamp.left + stamp.right) / 2 - SpriteCache.offsetX, (stamp.top + stamp.bottom) / 2 - SpriteCache.offsetY);
            } else if (own >= 0 && !ownDropped) {
                int before = lives();
                drag(own, 460, 160);
                assertEquals(before - 1, lives());
                ownDropped = true;
            } else {
                run.frames(1);
            }
        }
        assertTrue(ownDropped);
        // each stamp scores the easy pick's 4
        assertEquals(0, score() % 4);
        int scored = score();
        assertTrue(scored > 0);
        // every letter let through costs a life, and the last life ends the game
        run.until(() -> phase() >= 4, 6000);
        assertEquals(0, lives());
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 3000);
        assertEquals(1, run.reportList().size());
        String report = run.reportList().get(0);
        assertTrue(report, report.contains("minigameId=3"));
        assertTrue(report, report.contains("wonAmount=" + scored));
    }
}
