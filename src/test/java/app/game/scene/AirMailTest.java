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

    /** The flying letter that is not the player's own (ownerId), or -1. */
    private static int letter(boolean own) {
        Viewport[] sprites = (Viewport[]) IslandRun.get(SlotPool.class, null, "sprites");
        for (int i = sprites.length - 1; i >= 0; i--)
            if (sprites[i] != null && (sprites[i].currentIndex == SlotPool.ownerId) == own)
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
    public void lettersPostedScoreUntilTheLivesRunOutThenTheScoreIsReportedAndTheIslandShown() throws Exception {
        run = new IslandRun();
        run.startGame(3);
        run.pick(0);
        run.until(() -> phase() == 3, 1500);
        assertEquals(5, lives());
        // posts two letters into the mailbox (world 480..640 x 48..336, screen 400..560 x 16..304)
        int posted = 0;
        for (int i = 0; i < 2000 && posted < 2; i++) {
            int slot = letter(false);
            if (slot >= 0) {
                drag(slot, 460, 160);
                posted++;
            } else {
                run.frames(1);
            }
        }
        assertEquals(2, posted);
        assertEquals(5, lives());
        // then lets every letter fly by until the lives are gone
        run.until(() -> phase() >= 4, 6000);
        assertEquals(0, lives());
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 3000);
        assertEquals(1, run.log.of("PlayedMinigame2").size());
        assertTrue(run.log.of("PlayedMinigame2").get(0).contains("minigameId=3"));
    }

    @Test
    public void anOwnLetterDroppedIntoTheMailboxCostsALife() throws Exception {
        run = new IslandRun();
        run.startGame(3);
        run.pick(0);
        run.until(() -> phase() == 3, 1500);
        run.until(() -> letter(true) >= 0, 3000);
        int before = lives();
        drag(letter(true), 460, 160);
        assertEquals(before - 1, lives());
    }
}
