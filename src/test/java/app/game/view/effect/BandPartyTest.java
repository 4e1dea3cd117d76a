/*
 * Opens the party panel and, for each of its two choices, checks that the slot screen targets the
 * slot holding that kind and offers exactly the other items of that kind. The server's band is
 * loaded once before the loop, and both passes compare against that snapshot. After each pass,
 * button 99 returns to the panel, so the next choice starts from the same screen.
 */
package app.game.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bridalix.screen.BandResultScreen;
import app.bridalix.screen.PartyScreen;
import app.collections.ObjectList;
import app.ellatec.soap.ConcertData;
import app.ellatec.soap.GameState;
import app.ellatec.soap.ScoreRecord3;
import app.game.view3.GameScreen;
import app.game.view3.WorldView;
import app.minigame.IslandRun;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * The party panel: a tap on it offers the stage's two kinds of items (top panel kind 2, bottom
 * panel kind 1); each opens the stage slot of its kind with the items of that kind other than the
 * one the server keeps on the slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BandPartyTest {
    @Test
    public void partyPanelOpensTheSlotOfEachKind() throws Exception {
        BandPlay band = new BandPlay();
        try {
            // Leaves out the menu, play and left buttons, so the first visible point tapped lands
            // on the panel and not on a control.
            band.tap((x, y) -> WorldView.isVisibleAt(x, y) && !GameScreen.hitsMenuButton(x, y)
                    && !GameScreen.hitsPlayButton(x, y) && !GameScreen.hitsLeftButton(x, y));
            band.run.until(() -> ScreenManager.peek() instanceof PartyScreen, 60);
            GameState server = BandPlay.serverBand();
            for (int choice = 10; choice <= 11; choice++) {
                // Turns the button result into the kind: choice 10 gives kind 2 (top panel),
                // choice 11 gives kind 1 (bottom panel).
                int kind = 12 - choice;
                band.run.tapButton(choice);
                band.run.until(() -> ScreenManager.peek() instanceof BandResultScreen, 60);
                // If several records match, the last one wins; if none matches, onSlot stays null
                // and the next assertion fails on it.
                ScoreRecord3 onSlot = null;
                for (ScoreRecord3 r : server.items)
                    if (r.itemType == kind && r.slotId >= 0)
                        onSlot = r;
                // a choice made here goes to that slot
                assertEquals(onSlot.slotId, (int) (Integer) IslandRun.get(BandResultScreen.class, null, "setupId"));
                ObjectList offered = (ObjectList) IslandRun.get(BandResultScreen.class, ScreenManager.peek(), "members");
                int others = 0;
                for (ConcertData item : BridalixGame.board.items)
                    if (item.type == kind && item.featureId != onSlot.itemId)
                        others++;
                // Stops the size check from passing when nothing at all is offered.
                assertTrue(others > 0);
                assertEquals(others, offered.getSize());
                // The size check alone would let wrong items through; this loop checks the kind
                // and the id of each offered item.
                for (int i = 0; i < offered.getSize(); i++) {
                    ConcertData item = (ConcertData) offered.get(i);
                    assertTrue(item.type == kind && item.featureId != onSlot.itemId);
                }
                band.run.tapButton(99);
                // Waiting for the panel makes the next pass's tap hit the panel's buttons.
                band.run.until(() -> ScreenManager.peek() instanceof PartyScreen, 60);
            }
        } finally {
            band.run.stop();
        }
    }
}
