/*
 * Makes the player and a second session friends on the server, visits the friend's hotel and taps
 * a walker there. The tip is measured on fallbackDataSet, which holds the player's own balance
 * during the visit. The test then waits for the BundleFoundGift call and checks its exact text. It
 * also checks that the player's server balance grew by the tip and that the friend's reward list
 * shows the player as giver.
 */
package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static app.currency.tracking.ServiceConfig.fallbackDataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.RewardSummary;
import host.Host;
import host.ShadowGLES10;
import stub.server.ServerLog;

/**
 * A walker tapped in a friend's hotel: the tip goes to the player's own crowns, and the friend
 * finds a gift from him waiting (BundleFoundGift to the friend).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class WalkerGiftTest {
    @Test
    public void aWalkerTappedInAFriendsHotelLeavesHimAGift() throws Exception {
        HotelRun run = new HotelRun();
        ServerLog log = new ServerLog(run.server, false);
        try {
            int me = dataSet.user.userId;
            String mine = dataSet.sessionId;
            String his = HotelRun.await(ServiceConfig.sbvService.getSessionId("friend-device", "", "")).value;
            int friend = HotelRun.serverWorld(his).user.userId;
            HotelRun.await(ServiceConfig.sbvService.requestFriend(mine, friend));
            HotelRun.await(ServiceConfig.sbvService.friendResponse(his, me, true));
            EventLog.requestExit(friend);
            run.until(() -> EventLog.isDemoMode() && HotelRun.state() == 28, 1500);
            assertTrue(EventLog.isDemoMode());
            run.settle();
            // Before the tap, the local and server balances must agree, so the later difference on
            // both sides is the tip alone.
            int crowns = fallbackDataSet.currentCrowns;
            assertEquals(crowns, HotelRun.serverWorld(mine).currentCrowns);

            WalkerTipTest.tapWalker(run);
            // The tip is the local gain, for example 1000 before and 1010 after gives 10, and it
            // must be positive.
            int tip = fallbackDataSet.currentCrowns - crowns;
            assertTrue(tip > 0);
            run.until(() -> !log.of("BundleFoundGift").isEmpty(), 600);
            run.settle();
            // The call carries the player's session with the friend as recipient and amount 1, and
            // the server pays the same tip as the local gain.
            assertEquals(List.of("BundleFoundGift sessionID=" + mine + " toUserId=" + friend + " amount=1"), log.of("BundleFoundGift"));
            assertEquals(crowns + tip, HotelRun.serverWorld(mine).currentCrowns);
            // The friend's list, read through his own session, holds exactly one reward, given by
            // the player.
            RewardSummary gifts = (RewardSummary) HotelRun.await(ServiceConfig.sbvService.getRewardList(his, 1)).value;
            assertEquals(1, gifts.rewards.length);
            assertEquals(me, gifts.rewardGivers[0].userId);
        } finally {
            run.stop();
        }
    }
}
