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
import app.ellatec.soap.ServerResponse;
import app.frame.StateController;
import app.game.world.view.AssetCache;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;
import stub.server.ServerLog;

/**
 * Visiting a friend's hotel and back: his hotel is shown, not to be built on, is liked by its like
 * button, and the exit sign leads back to the own hotel; visited again, it offers no like button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class VisitTest {
    @Test
    public void aFriendsHotelIsVisitedAndLeftByTheExitSign() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int me = dataSet.user.userId;
            String mine = dataSet.sessionId;
            // a friend: another player who accepts the player's request
            String his = HotelRun.await(ServiceConfig.sbvService.getSessionId("friend-device", "", "")).value;
            ServerResponse friend = HotelRun.serverWorld(his);
            HotelRun.await(ServiceConfig.sbvService.requestFriend(mine, friend.user.userId));
            HotelRun.await(ServiceConfig.sbvService.friendResponse(his, me, true));
            ServerLog log = new ServerLog(run.server, false);

            // the visit button of a friends-list row
            EventLog.requestExit(friend.user.userId);
            run.until(() -> EventLog.isDemoMode() && HotelRun.state() == 28, 1500);
            assertTrue(EventLog.isDemoMode());
            assertEquals(friend.user.userId, dataSet.user.userId);
            assertEquals(me, ServiceConfig.fallbackDataSet.user.userId);

            // his hotel: his floors and guests, no way to build
            assertEquals(friend.floorsConstructed.length, dataSet.floorsConstructed.length);
            run.tapWorld((x, y) -> {
                ItemSprite s = WorldMap.findPlayerAt(x, y);
                return s != null && s.getType() == 16;
            });
            assertTrue(ScreenManager.isEmpty());

            // his like button, confirmed, and the thanks closed
            run.until(() -> AssetCache.menuBackground.value > 240, 300);
            run.tapHud(AssetCache.buttonSprite::containsPoint);
            run.tapButton(10);
            run.tapButton(100);
            run.settle();
            assertTrue(ScreenManager.isEmpty());
            assertEquals(1, log.of("LikeUser").size());

            // home again through the exit sign of a visited hotel
            run.tapHud(AssetCache.titleSprite::containsPoint);
            run.until(() -> !EventLog.isDemoMode() && StateController.state == StateController.STATE_GAME && HotelRun.state() >= 3, 1500);
            assertFalse(EventLog.isDemoMode());
            assertEquals(me, dataSet.user.userId);
            run.toPlay();

            // visited again, the liked hotel shows no like button, and a tap where it stood sends no like
            EventLog.requestExit(friend.user.userId);
            run.until(() -> EventLog.isDemoMode() && HotelRun.state() == 28, 1500);
            run.until(() -> AssetCache.menuBackground.value > 240, 300);
            assertFalse(AssetCache.buttonSprite.visible);
            run.tapHud(AssetCache.buttonSprite::containsPoint);
            run.settle();
            assertTrue(ScreenManager.isEmpty());
            assertEquals(1, log.of("LikeUser").size());
        } finally {
            run.stop();
        }
    }
}
