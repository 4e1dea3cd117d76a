package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ellatec.soap.ScoreRecord2;
import app.ellatec.soap.ServerResponse;
import app.game.world.view.SpellFactory;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.GuestListScreen;
import app.ui.screen2.VipGuestScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * Guests: they arrive on their own; a VIP is booked and paid for at the reception and checks in;
 * a guest tapped after his stay pays and is dismissed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class GuestTest {
    private static int vips(ScoreRecord2[] visits) {
        int n = 0;
        for (ScoreRecord2 visit : visits)
            if (dataSet.guests[visit.guestType].isVIP)
                n++;
        return n;
    }

    /** A guest whose stay is over, showing his takings, is at (x, y) (as WorldMap.hasMonsterAt looks). */
    private static boolean payingAt(int x, int y) {
        app.geometry.Point view = (app.geometry.Point) HotelRun.get(WorldMap.class, null, "viewOffset");
        app.geom.Rect2 box = new app.geom.Rect2(view.x + x - 25, view.y + y - 25, view.x + x + 25, view.y + y + 25);
        for (int i = 0; i < SpellFactory.entries.getSize(); i++) {
            RoomOverlay guest = (RoomOverlay) SpellFactory.entries.get(i);
            if (guest.intersects(box) && (Boolean) HotelRun.get(RoomOverlay.class, guest, "gotPayoff"))
                return true;
        }
        return false;
    }

    @Test
    public void aVipBookedAtTheReceptionChecksInAndATappedGuestLeaves() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int crowns = dataSet.currentCrowns;
            int rubies = dataSet.currentRubies;
            run.tapWorld((x, y) -> {
                ItemSprite s = WorldMap.findPlayerAt(x, y);
                return s != null && s.getType() == 22;
            });
            assertTrue(ScreenManager.peek() instanceof GuestListScreen);
            // the VIP, the only guest to be booked, is at the end of the list
            for (int i = 0; i < 8; i++)
                run.swipe(400, 150, 80, 150);
            run.tapButton(1);
            assertTrue(ScreenManager.peek() instanceof VipGuestScreen);
            run.tapButton(10);
            run.until(() -> vips(dataSet.guestsVisiting) > 0, 600);
            run.settle();
            assertEquals(1, vips(dataSet.guestsVisiting));
            assertEquals(crowns - 120, dataSet.currentCrowns);
            assertEquals(rubies - 1, dataSet.currentRubies);
            ServerResponse world = run.serverWorld();
            assertEquals(dataSet.guestsVisiting.length, world.guestsVisiting.length);
            assertEquals(crowns - 120, world.currentCrowns);

            // once his stay is over, a guest shows his takings; tapped, he pays and leaves, and the
            // server drops him
            run.until(() -> {
                for (int i = 0; i < SpellFactory.entries.getSize(); i++)
                    if ((Boolean) HotelRun.get(RoomOverlay.class, SpellFactory.entries.get(i), "gotPayoff"))
                        return true;
                return false;
            }, 6000);
            int guests = dataSet.guestsVisiting.length;
            // he may walk about: tapped well inside him
            run.tapWorld((x, y) -> payingAt(x - 20, y) && payingAt(x, y) && payingAt(x + 20, y));
            assertTrue(dataSet.guestsVisiting.length < guests);
            run.frames(120);
            run.settle();
            world = run.serverWorld();
            assertEquals(dataSet.guestsVisiting.length, world.guestsVisiting.length);
            assertTrue(world.currentCrowns > crowns - 120);
        } finally {
            run.stop();
        }
    }
}
