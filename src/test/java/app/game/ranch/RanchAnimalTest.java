/*
 * Drives one ranch session through the screens a player sees, checking after each purchase that
 * the local currency in ServiceConfig.dataSet and GameData agrees with the server's copies read
 * through RanchPlay. An attraction is built on place 0 first, since the horse offer comes from
 * that attraction's decoration. The stall and horse are then bought in one pass of screens, and
 * the growth is finished in a second pass. Every balance is captured before the taps that spend
 * it.
 */
package app.game.ranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.AnimalInfo;
import app.ellatec.soap.RanchState;
import app.game.hud.panel.Scene;
import app.ui.ellatec.AnimalShopScreen;
import app.ui.ellatec.ChargeConfirmScreen;
import app.ui.ellatec.LotGridScreen;
import app.ui.ellatec.NestScreen;
import app.ui.screen.ScreenManager;
import app.ui.widget.SimpleButton;
import game.ui.cards.EquipmentCardPanel;
import host.Host;
import host.ShadowGLES10;

/**
 * Stalls and horses: the next horse of an attraction grows in a stall, which the player buys
 * first; the horse costs crowns, and finishing its growth for rubies frees the stall again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RanchAnimalTest {
    @Test
    public void buysAStallAndAHorseAndFinishesItsGrowth() throws Exception {
        // Constructing RanchPlay enters the ranch; the finally block stops the run even when an
        // assertion fails, so a failing test does not leave it going.
        RanchPlay ranch = new RanchPlay();
        try {
            // Builds an attraction at place 0 the same way RanchAttractionTest does; without it
            // the decoration tapped below has no horse to offer.
            ranch.tap((x, y) -> Scene.findWallAt(x, y) != null && Scene.findWallAt(x, y).getIndex() == 0);
            ranch.tapLeftmost(SimpleButton.class);
            ranch.run.tapButton(10);
            ranch.settle();

            // the attraction's horse offers the next horse, which needs a stall
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            // Read before buying, so the expected crown spend below uses the horse that was
            // offered, not one that follows it.
            AnimalInfo next = GameData.findNextUpgrade(0);
            ranch.tap((x, y) -> Scene.findDecorAt(x, y) != null);
            ranch.run.tapButton(99);
            assertTrue(ScreenManager.peek() instanceof LotGridScreen);
            ranch.tapLeftmost(SimpleButton.class);
            assertTrue(ScreenManager.peek() instanceof NestScreen);
            // the stall's own card on the buy screen takes no tap: a second buy screen would buy it twice
            Object nest = ScreenManager.peek();
            ranch.tapLeftmost(EquipmentCardPanel.class);
            // The same screen instance still on top shows that the card tap opened nothing.
            assertSame(nest, ScreenManager.peek());
            ranch.run.tapButton(10);
            ranch.tapLeftmost(SimpleButton.class);
            assertTrue(ScreenManager.peek() instanceof AnimalShopScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            assertTrue(ScreenManager.isEmpty());
            // The spend is the first stall's price plus the horse's: a stall of 100 and a horse of
            // 40, taken from 1000 crowns, leave 860, locally and on the server alike.
            int spent = GameData.template.nests[0].crownCost + next.crownCost;
            assertEquals(crowns - spent, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - spent, RanchPlay.serverPlayer().currentCrowns);
            RanchState server = RanchPlay.serverRanch();
            assertEquals(1, server.nests.length);
            assertEquals(0, server.nests[0].attractionNr);
            assertEquals(next.type, server.nests[0].animalType);
            // The test expects the new horse at index 1, after the horse the built attraction
            // already has.
            assertEquals(next.type, server.animals[1].animalType);

            // the growing horse finishes for rubies and leaves its stall
            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = RanchPlay.serverPlayer().currentRubies;
            ranch.tap((x, y) -> Scene.findDecorAt(x, y) != null);
            ranch.tapLeftmost(SimpleButton.class);
            assertTrue(ScreenManager.peek() instanceof ChargeConfirmScreen);
            ranch.run.tapButton(10);
            ranch.settle();
            // The ruby price is not computed here, so the local check only asks for a drop; the
            // server line below then requires the server to drop by that same amount.
            assertTrue(ServiceConfig.dataSet.currentRubies < rubies);
            // -1 marks the stall as free again, locally and on the server.
            assertEquals(-1, GameData.ranch.nests[0].attractionNr);
            server = RanchPlay.serverRanch();
            assertEquals(-1, server.nests[0].attractionNr);
            assertTrue(server.animals[1].isDelivered);
            assertEquals(serverRubies - (rubies - ServiceConfig.dataSet.currentRubies), RanchPlay.serverPlayer().currentRubies);
        } finally {
            ranch.run.stop();
        }
    }
}
