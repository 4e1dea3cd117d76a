package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.world.view.EntryHolder;
import app.game.world.view.HudLayout;
import app.sprite.AnimatedActor;
import host.Host;
import host.ShadowGLES10;
import stub.server.ServerLog;

/**
 * Walkers in the hotel: a tapped one tips at once, and the tip is sent to the server a moment
 * later (BundleFoundGift for the player's own hotel), which pays it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class WalkerTipTest {
    /** Waits for a walker and taps it, looking along to the building it stands in. */
    static void tapWalker(HotelRun run) {
        run.until(() -> EntryHolder.entries.getSize() > 0, 1500);
        AnimatedActor walker = (AnimatedActor) HotelRun.get(ScenePainter.class, EntryHolder.entries.get(0), "mainSprite");
        if (walker.getWorldPos().x >= HudLayout.getSlotPoint(0, (short) 1).x)
            for (int i = 0; i < 2; i++)
                run.swipe(360, 160, 120, 160);
        run.tapWorldAny((x, y) -> HotelRun.walkerAt(x, y) && !HotelRun.hud(x, y));
    }

    @Test
    public void aTappedWalkerTipsAndTheServerPaysTheTip() throws Exception {
        HotelRun run = new HotelRun();
        ServerLog log = new ServerLog(run.server, false);
        try {
            run.settle();
            int crowns = dataSet.currentCrowns;
            assertEquals(crowns, run.serverWorld().currentCrowns);
            tapWalker(run);
            assertEquals(crowns + dataSet.crownsPerGiftFound, dataSet.currentCrowns);
            run.until(() -> !log.of("BundleFoundGift").isEmpty(), 600);
            run.settle();
            assertEquals(List.of("BundleFoundGift sessionID=" + dataSet.sessionId + " toUserId=" + dataSet.user.userId + " amount=1"),
                    log.of("BundleFoundGift"));
            assertEquals(crowns + dataSet.crownsPerGiftFound, run.serverWorld().currentCrowns);
        } finally {
            run.stop();
        }
    }
}
