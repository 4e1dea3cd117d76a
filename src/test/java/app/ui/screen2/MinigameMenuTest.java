package app.ui.screen2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * The unlock menu of a locked island game refuses the purchase when the player lacks its price:
 * it says so and sends nothing (the paid purchase is app.minigame.UnlockTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class MinigameMenuTest {
    /** A game a new player has locked. */
    private static final int GAME = 3;

    @AfterClass
    public static void stopServer() {
        ScreenRun.stopServer();
    }

    @Test
    public void aLockedGameWithoutItsPriceIsRefused() throws Exception {
        ScreenRun run = new ScreenRun();
        try {
            run.toIsland();
            assertFalse(ServiceConfig.dataSet.minigameUnlocked[GAME].enabled);
            ServiceConfig.dataSet.currentCrowns = ServiceConfig.dataSet.crownMinigamePrice[GAME] - 1;
            run.tapTile(GAME);
            run.waitFor(MinigameMenu.class);
            run.tapButton(10);
            assertNotNull(ScreenRun.get(Screen.class, ScreenManager.peek(), "dialog"));
            run.frames(30);
            assertTrue(ScreenRun.log.of("UnlockMinigame").isEmpty());
            assertFalse(ServiceConfig.dataSet.minigameUnlocked[GAME].enabled);
        } finally {
            run.stop();
        }
    }
}
