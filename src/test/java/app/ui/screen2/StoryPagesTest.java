package app.ui.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.SaveData;
import app.frame.StateController;
import app.minigame.IslandRun;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * The story pages: the first visit of the hotel and of the island each opens a picture story;
 * next turns its pages up to the last, close ends it, and the saved flag keeps it from showing
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class StoryPagesTest {
    private static int page() {
        return (Integer) IslandRun.get(LevelScreen2.class, ScreenManager.peek(), "stageIndex");
    }

    @Test
    public void theIslandStoryIsReadToItsLastPageAndNotShownOnTheNextVisit() throws Exception {
        // past the hotel's story, on the island with its story open
        IslandRun run = new IslandRun(true);
        assertTrue(ScreenManager.peek() instanceof LevelScreen2);
        assertTrue(SaveData.getFlag(3));
        // six pages; next is gone on the last
        for (int i = 1; i < 6; i++) {
            run.tapButton(100);
            assertEquals(i, page());
        }
        try {
            run.tapButton(100);
            throw new IllegalStateException("next on the last page");
        } catch (AssertionError expected) {
            assertEquals(5, page());
        }
        run.tapButton(99);
        run.until(ScreenManager::isEmpty, 100);

        // into the hotel (tile 0) and out again: neither story comes back
        run.startGame(0);
        run.frames(300);
        assertTrue(ScreenManager.isEmpty());
        run.input("tap:454,3");
        run.tapButton(10);
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 300);
        run.frames(100);
        assertTrue(ScreenManager.isEmpty());
        run.stop();
    }
}
