package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.CurrencyTracker;
import app.game.world.view.WorldMap;
import app.minigame.MinigameManager;
import app.ui.screen.ScreenManager;
import app.ui.screen2.IconPickerScreen;
import app.ui.screen2.JukeboxMenuScreen;
import app.ui.screen2.ResultsScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * Level-up: a purchase that lifts the score over the next star threshold unlocks the game of the
 * new level, shows it, and nudges a player without a name to register.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class LevelUpTest {
    @Test
    public void aPurchaseOverTheThresholdUnlocksTheNextGame() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int level = CurrencyTracker.getLevelForXp(dataSet.user.score);
            int game = -1;
            for (int j = 0; j < dataSet.minigames.length; j++)
                if (dataSet.minigames[j].unlockLevel == level + 1)
                    game = dataSet.minigames[j].minigameId;
            assertFalse(MinigameManager.isLevelUnlocked(game));
            // the player has spent all but a little of what the next level needs
            int short_ = dataSet.starTable[level] - dataSet.user.score;
            Object world = HotelRun.get(stub.server.GameServer.class, run.server, "world");
            Object player = ((java.util.Map<?, ?>) HotelRun.get(world.getClass(), world, "players")).values().iterator().next();
            java.lang.reflect.Field spent = player.getClass().getDeclaredField("crownsSpent");
            spent.setAccessible(true);
            spent.setLong(player, (short_ - 1) * 10L);

            // a jukebox song bought now lifts the score over it
            run.tapWorld((x, y) -> {
                ItemSprite s = WorldMap.findPlayerAt(x, y);
                return s != null && s.getType() == 23;
            });
            assertTrue(ScreenManager.peek() instanceof JukeboxMenuScreen);
            run.tapButton(256, 1);
            run.frames(30);
            run.tapButton(10);
            run.settle();
            run.frames(30);
            assertEquals(level + 1, CurrencyTracker.getLevelForXp(dataSet.user.score));
            // the register nudge over the new game's page
            assertTrue(ScreenManager.peek() instanceof ResultsScreen);
            run.tapButton(99);
            assertTrue(ScreenManager.peek() instanceof IconPickerScreen);
            assertTrue(MinigameManager.isLevelUnlocked(game));
            // unlocked for nothing, on the server too
            run.settle();
            assertEquals(dataSet.currentCrowns, run.serverWorld().currentCrowns);
        } finally {
            run.stop();
        }
    }
}
