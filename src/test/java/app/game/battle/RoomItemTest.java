package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.collections.ObjectList;
import app.ellatec.soap.ServerResponse;
import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.HotelItemScreen;
import app.ui.screen2.ItemGridScreen;
import app.ui.screen2.UpgradeScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * Room items: an empty slot offers the items it takes; one bought is paid for and built, and its
 * build time can be skipped for rubies by the day price shared out over the time left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RoomItemTest {
    private static int unplaced() {
        return ((ObjectList) HotelPlay.get(EventLog.class, null, "pendingEvents")).getSize();
    }

    @Test
    public void anItemBoughtForAnEmptySlotIsPaidAndBuilt() throws Exception {
        HotelRun run = new HotelRun();
        try {
            int crowns = dataSet.currentCrowns;
            int rubies = dataSet.currentRubies;
            int unplaced = unplaced();
            ItemSprite[] slot = new ItemSprite[1];
            run.tapWorld((x, y) -> {
                ItemSprite s = WorldMap.findPlayerAt(x, y);
                slot[0] = s;
                return s != null && s.getType() == 14;
            });
            assertTrue(ScreenManager.peek() instanceof ItemGridScreen);
            run.tapButton(1);
            assertTrue(ScreenManager.peek() instanceof HotelItemScreen);
            run.tapButton(10);
            run.settle();
            assertTrue(ScreenManager.isEmpty());
            int type = slot[0].getType();
            assertTrue(type != 14);
            // the empty slot's placeholder does not go to the unplaced items
            assertEquals(unplaced, unplaced());
            // the lobby's slots take types 1 and 2; the stand-in prices type t at 50 t crowns, type 2 also at a ruby
            int price = 50 * type;
            int rubyPrice = type == 2 ? 1 : 0;
            assertEquals(crowns - price, dataSet.currentCrowns);
            assertEquals(rubies - rubyPrice, dataSet.currentRubies);
            ServerResponse world = run.serverWorld();
            assertEquals(crowns - price, world.currentCrowns);
            assertEquals(rubies - rubyPrice, world.currentRubies);

            // while it is being built, a tap offers to skip the build time for rubies
            assertTrue(slot[0].getRemainingTime() > 0);
            rubies = dataSet.currentRubies;
            int skip = app.currency.tracking.CurrencyTracker.getDailyPayout((int) slot[0].getRemainingTime());
            run.tapWorld((x, y) -> WorldMap.findPlayerAt(x, y) == slot[0]);
            assertTrue(ScreenManager.peek() instanceof UpgradeScreen);
            run.tapButton(10);
            run.settle();
            assertTrue(ScreenManager.isEmpty());
            assertEquals(0, slot[0].getRemainingTime());
            assertEquals(rubies - skip, dataSet.currentRubies);
            assertEquals(rubies - skip, run.serverWorld().currentRubies);
        } finally {
            run.stop();
        }
    }
}
