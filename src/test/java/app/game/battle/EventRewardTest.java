package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ellatec.soap.Reward;
import app.ui.draw.ObjectList;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.RewardScreen3;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.Widget;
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

            // the level 2 event gives 100 crowns: shown with the crown icon, added as crowns on close
            int crowns = dataSet.currentCrowns, sapphires = dataSet.currentSapphires;
            reward.rewardReasonId = 2;
            ScreenManager.push(new RewardScreen3("", reward));
            ObjectList shown = (ObjectList) HotelRun.get(Widget.class, HotelRun.get(Screen.class, ScreenManager.peek(), "layout"), "children");
            for (int i = 1; i < shown.size(); i++)
                if (shown.get(i) instanceof TextButton && "100".equals(((TextButton) shown.get(i)).label))
                    assertEquals(4603, HotelRun.get(Icon.class, shown.get(i - 1), "iconId"));
            run.tapButton(99);
            assertEquals(crowns + 100, dataSet.currentCrowns);
            assertEquals(sapphires, dataSet.currentSapphires);
        } finally {
            run.stop();
        }
    }
}
