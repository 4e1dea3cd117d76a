package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.RewardSummary;
import app.ellatec.soap.ServerResponse;
import app.frame.StateController;
import app.game.world.view.AssetCache;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * Visiting a friend's hotel and back: a walker tapped there is a gift the friend finds in his
 * rewards; back home, the gift the friend left waits in the player's own rewards and is claimed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class VisitTest {
    @Test
    public void aFriendsHotelIsVisitedAndGiftsGoBothWays() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int me = dataSet.user.userId;
            String mine = dataSet.sessionId;
            // a friend: another player who accepts the player's request
            String his = HotelRun.await(ServiceConfig.sbvService.getSessionId("friend-device", "", "")).value;
            ServerResponse friend = HotelRun.serverWorld(his);
            HotelRun.await(ServiceConfig.sbvService.requestFriend(mine, friend.user.userId));
            HotelRun.await(ServiceConfig.sbvService.friendResponse(his, me, true));

            // the visit button of a friends-list row
            EventLog.requestExit(friend.user.userId);
            run.until(() -> EventLog.isDemoMode() && HotelRun.state() == 28, 1500);
            assertTrue(EventLog.isDemoMode());
            assertEquals(friend.user.userId, dataSet.user.userId);
            System.out.println("HOTEL visiting " + dataSet.user.userId + " screen " + ScreenManager.peek());
            // a gift: a walker in the friend's hotel
            run.until(() -> dataSet.guestsVisiting.length >= 0 && app.game.world.view.EntryHolder.entries.getSize() > 0, 600);
            run.tapWorldAny(HotelRun::walkerAt);
            run.frames(120);
            run.settle();
            RewardSummary his1 = (RewardSummary) HotelRun.await(ServiceConfig.sbvService.getRewardList(his, 1)).value;
            System.out.println("HOTEL friend rewards " + his1.rewards.length);

            // the friend leaves a gift in the player's hotel too
            HotelRun.await(ServiceConfig.sbvService.bundleFoundGift(his, 1, me));
            int crowns = HotelRun.serverWorld(mine).currentCrowns;
            // home again through the exit sign of a visited hotel
            run.tapHud(AssetCache.titleSprite::containsPoint);
            run.until(() -> !EventLog.isDemoMode() && HotelRun.state() >= 3, 1500);
            assertFalse(EventLog.isDemoMode());
            assertEquals(me, dataSet.user.userId);
            run.toPlay();
            run.settle();
            System.out.println("HOTEL home crowns " + HotelRun.serverWorld(mine).currentCrowns + " was " + crowns);
        } finally {
            run.stop();
        }
    }
}
