/*
 * Buys one accessory for the band leader through the wardrobe, then checks that the local game and
 * the server both charge the crowns and record it. BandPlay opens the band and drives every tap,
 * and settle waits for the queued requests before anything is compared. The crown balances and the
 * count of account entries are read first, so each later check is measured against that starting
 * point.
 */
package app.game.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bridalix.screen.BandScreen;
import app.bridalix.screen.TeamConfirmScreen;
import app.bridalix.screen.UnitSelectScreen;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.AccountMember;
import app.ellatec.soap.GameState;
import app.ellatec.soap.MinigameResult;
import app.game.view3.WorldView;
import app.minigame.IslandRun;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ClassButton;
import app.ui.screen2.EmblemButton;
import host.Host;
import host.ShadowGLES10;

/**
 * Accessories: a tap on the band leader opens his wardrobe; an accessory of one kind is chosen,
 * confirmed and bought for crowns, and he wears it, on the server as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BandAccessoryTest {
    @Test
    public void buysAnAccessoryForTheLeader() throws Exception {
        BandPlay band = new BandPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = BandPlay.serverPlayer().currentCrowns;
            // The purchase appends one AccountMember, so this count is the index where the new
            // entry must appear, both locally and on the server.
            int links = BridalixGame.level.accounts.length;
            // BandPlay.tap drags the view along the stage until some point hits a cell of kind 0,
            // then taps it.
            band.tap((x, y) -> WorldView.findCellAt(x, y) != null && WorldView.findCellAt(x, y).kind == 0);
            // the first visit shows the wardrobe's story page over it
            band.run.tapButton(99);
            assertTrue(ScreenManager.peek() instanceof UnitSelectScreen);
            // accessories of kind 1
            band.tapIn(EmblemButton.class, w -> (Integer) IslandRun.get(EmblemButton.class, w, "kind") == 1, 256);
            band.run.until(() -> ScreenManager.peek() instanceof BandScreen, 60);
            // Any ClassButton passes, so the first one found in the depth-first walk of the layout
            // is tapped; selectedIndex then shows which entry of board.accounts that was.
            band.tapIn(ClassButton.class, w -> true, 256);
            int chosen = (Integer) IslandRun.get(BandScreen.class, null, "selectedIndex");
            MinigameResult accessory = BridalixGame.board.accounts[chosen];
            assertEquals(1, accessory.type);
            assertTrue(accessory.crownCost > 0);
            // Result 10 is pressed twice: the first press opens the confirmation and the second
            // confirms the purchase.
            band.run.tapButton(10);
            assertTrue(ScreenManager.peek() instanceof TeamConfirmScreen);
            band.run.tapButton(10);
            // Waits until CurrencyTracker's queue is empty, so the server checks below see the
            // purchase.
            band.settle();
            assertTrue(ScreenManager.peek() instanceof UnitSelectScreen);
            AccountMember worn = BridalixGame.level.accounts[links];
            assertEquals(chosen, worn.accId);
            assertEquals(0, worn.memberId);
            assertEquals(crowns - accessory.crownCost, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - accessory.crownCost, BandPlay.serverPlayer().currentCrowns);
            // Loaded afresh from the server, not from the local copy.
            GameState server = BandPlay.serverBand();
            assertEquals(links + 1, server.accounts.length);
            assertEquals(chosen, server.accounts[links].accId);
            assertEquals(0, server.accounts[links].memberId);
        } finally {
            // Runs in finally so a failed assertion still stops the run.
            band.run.stop();
        }
    }
}
