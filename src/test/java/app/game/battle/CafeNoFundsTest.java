package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.world.view.WorldMap;
import app.ui.screen.ScreenManager;
import app.ui.screen2.CafeMenuScreen2;
import app.ui.screen2.CafePurchaseScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * The cafe's no-funds dialog (CafeFoodTest buys the dish; a hotel run takes a JVM of its own): its
 * answer closes the purchase screen only, even when the back key goes up on the same poll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class CafeNoFundsTest {
    @Test
    public void theBackKeyAsTheNoFundsDialogAnswersLeavesTheMenuOpen() throws Exception {
        HotelRun run = new HotelRun();
        try {
            TeamMarker[] counter = new TeamMarker[1];
            run.tapWorldClear((x, y) -> (counter[0] = WorldMap.findGroundItemAt(x, y)) != null && counter[0].isAhead() && WorldMap.findPlayerAt(x, y) == null);
            int lane = counter[0].getLaneIndex();
            run.tapButton(10);
            run.settle();
            run.tapWorldClear((x, y) -> (counter[0] = WorldMap.findGroundItemAt(x, y)) != null && !counter[0].isLeader()
                    && counter[0].getLaneIndex() == lane && WorldMap.findPlayerAt(x, y) == null);
            run.tapButton(1);
            assertTrue(ScreenManager.peek() instanceof CafePurchaseScreen);
            dataSet.currentCrowns = dataSet.cafeFoodTable[0].crownCost - 1;
            run.tapButton(10);
            // the back key is let go just as the dialog's tapped button answers
            run.host.schedule((run.frame + 3) + ":key:BACK");
            run.tapButton(100);
            assertTrue(ScreenManager.peek() instanceof CafeMenuScreen2);
        } finally {
            run.stop();
        }
    }
}
