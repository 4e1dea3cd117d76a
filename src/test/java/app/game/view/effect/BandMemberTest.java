package app.game.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.AccountMember;
import app.ellatec.soap.GameState;
import app.bridalix.screen.MemberBuildScreen;
import app.game.view3.CellRegistry;
import app.game.view3.WorldView;
import app.minigame.IslandRun;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * A new band member: a tap on an empty place of the stage offers the member, who costs crowns
 * and joins with the instrument he plays; the server keeps the same band. One the player cannot
 * pay for is refused with a note and costs nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BandMemberTest {
    @Test
    public void buildsABandMember() throws Exception {
        BandPlay band = new BandPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = BandPlay.serverPlayer().currentCrowns;
            int links = BridalixGame.level.accounts.length;
            band.tap((x, y) -> WorldView.findCellAt(x, y) != null && WorldView.findCellAt(x, y).kind == 1);
            assertTrue(ScreenManager.peek() instanceof MemberBuildScreen);
            band.run.tapButton(10);
            band.settle();
            int price = BridalixGame.board.members[1].crownCost;
            // his place on the stage now holds him: a tap there opens his outfit
            assertTrue(((EffectLayer) CellRegistry.cellList.get(1)).renderer.isPlayerSide());
            assertEquals(crowns - price, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - price, BandPlay.serverPlayer().currentCrowns);
            // he plays the instrument he comes with
            AccountMember joined = BridalixGame.level.accounts[links];
            assertEquals(1, joined.memberId);
            assertEquals(BridalixGame.board.members[1].defaultInstrument, joined.accId);
            GameState server = BandPlay.serverBand();
            assertTrue(server.band.isMember1);
            assertEquals(links + 1, server.accounts.length);
            assertEquals(joined.accId, server.accounts[links].accId);

            // one the crowns left do not pay for: the shortage note, nothing spent or sent
            ServiceConfig.dataSet.currentCrowns = BridalixGame.board.members[3].crownCost - 1;
            int left = ServiceConfig.dataSet.currentCrowns;
            band.tap((x, y) -> WorldView.findCellAt(x, y) != null && WorldView.findCellAt(x, y).kind == 3);
            band.run.tapButton(10);
            band.settle();
            assertTrue(IslandRun.get(Screen.class, ScreenManager.peek(), "dialog") != null);
            assertFalse(((EffectLayer) CellRegistry.cellList.get(3)).renderer.isPlayerSide());
            assertEquals(left, ServiceConfig.dataSet.currentCrowns);
            assertEquals(1, band.run.log.of("PopstarsBuildMember").size());
        } finally {
            band.run.stop();
        }
    }
}
