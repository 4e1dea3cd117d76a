package app.game.battle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ellatec.soap.Reward;
import app.ui.screen.ScreenManager;
import app.ui.screen2.RewardScreen3;
import host.Host;
import host.ShadowGLES10;

/**
 * An event reward's page in the hotel. In a class of its own: a second HotelRun in one process
 * does not start from a new game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class EventRewardTest {
    @Test
    public void anEventRewardForALevelWithoutAnEventStillShowsAndCloses() throws Exception {
        HotelRun run = new HotelRun();
        try {
            // the stand-in's static data has an event reward for level 2 only
            Reward reward = new Reward();
            reward.rewardReasonId = 3;
            ScreenManager.push(new RewardScreen3("", reward));
            assertTrue(ScreenManager.peek() instanceof RewardScreen3);
            run.tapButton(99);
            assertFalse(ScreenManager.peek() instanceof RewardScreen3);
        } finally {
            run.stop();
        }
    }
}
