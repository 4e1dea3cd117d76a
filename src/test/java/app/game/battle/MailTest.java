package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.MailMessage;
import app.ellatec.soap.RewardSummary;
import app.ellatec.soap.ServerResponse;
import app.frame.StateController;
import app.ui.screen.ScreenManager;
import app.ui.screen2.HelpPagesScreen;
import app.ui.screen2.RewardScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * What waits on entering the hotel: the news pages, then the rewards (a friend's gifts), which
 * closing their page claims.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class MailTest {
    @Test
    public void newsAndAFriendsGiftsWaitOnTheNextVisit() throws Exception {
        HotelRun run = new HotelRun();
        try {
            String mine = dataSet.sessionId;
            // another player finds three gifts in the player's hotel
            String his = HotelRun.await(ServiceConfig.sbvService.getSessionId("friend-device", "", "")).value;
            HotelRun.await(ServiceConfig.sbvService.bundleFoundGift(his, dataSet.user.userId, 3));

            // out to the island by the exit button and its confirm arrow, and in again by tile 0
            run.tap(454, 3);
            run.frames(40);
            run.tap(300, 242);
            run.until(() -> StateController.state == StateController.STATE_ISLAND, 600);
            run.until(() -> !ScreenManager.isEmpty(), 100);
            run.frames(40);
            run.key("BACK"); // the island's story page
            run.until(ScreenManager::isEmpty, 100);
            run.frames(20);
            // the game's makers put up a news page at the server's console
            assertEquals("news posted: Summer party", run.server.command("news Summer party|Balloons on the island|1"));
            run.tap(138, 86);
            run.until(() -> StateController.state == StateController.STATE_GAME && HotelRun.state() >= 3, 1500);
            // the news first, once
            run.until(() -> ScreenManager.peek() instanceof HelpPagesScreen, 1500);
            assertTrue(ScreenManager.peek() instanceof HelpPagesScreen);
            assertEquals("Summer party", ((MailMessage) HotelRun.get(EventLog.class, null, "eventList")).subject[0]);
            run.tapButton(99);
            assertEquals(0, ((MailMessage) HotelRun.await(ServiceConfig.sbvService.getMessageList(mine, 4)).value).subject.length);
            run.until(() -> ScreenManager.peek() instanceof RewardScreen, 1500);
            assertTrue(ScreenManager.peek() instanceof RewardScreen);

            int crowns = run.serverWorld().currentCrowns;
            run.tapButton(99);
            run.toPlay();
            run.settle();
            ServerResponse world = run.serverWorld();
            assertEquals(crowns + 30, world.currentCrowns);
            assertEquals(world.currentCrowns, dataSet.currentCrowns);
            // claimed once: nothing is left to claim
            assertEquals(0, ((RewardSummary) HotelRun.await(ServiceConfig.sbvService.getRewardList(mine, 1)).value).rewards.length);
        } finally {
            run.stop();
        }
    }
}
