package app.game.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.battle.stage.LevelScene;
import app.bridalix.screen.BandResultScreen;
import app.bridalix.screen.BridalixItemScreen;
import app.bridalix.screen.ConcertPurchaseScreen;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ConcertData;
import app.ellatec.soap.GameState;
import app.ellatec.soap.ScoreRecord3;
import app.game.view3.WorldView;
import app.minigame.IslandRun;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * Stage items: a tap on a stage item offers the others of its kind; a new one is bought for
 * crowns and stands on the slot while it is built, and a tap on it then finishes it for rubies;
 * what is spent counts towards the band's score.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BandItemTest {
    @Test
    public void buildsAStageItemAndFinishesIt() throws Exception {
        BandPlay band = new BandPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = BandPlay.serverPlayer().currentCrowns;
            band.tap((x, y) -> WorldView.findActorAt(x, y) != null);
            assertTrue(ScreenManager.peek() instanceof BandResultScreen);
            band.tapIn(LevelScene.class, w -> true, 1);
            assertTrue(ScreenManager.peek() instanceof BridalixItemScreen);
            ConcertData item = (ConcertData) IslandRun.get(BridalixItemScreen.class, ScreenManager.peek(), "item");
            assertTrue(item.crownCost > 0 && item.buildTime > 0);
            // the game's clock follows the host's frames, behind the server's by what frames overran their step
            long behind = System.currentTimeMillis() / 1000L - CurrencyTracker.getElapsedSeconds();
            band.run.tapButton(10);
            band.settle();
            assertTrue(ScreenManager.isEmpty());
            assertEquals(crowns - item.crownCost, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - item.crownCost, BandPlay.serverPlayer().currentCrowns);
            // the new item stands on its slot, built in value1 seconds, on the server as well
            ScoreRecord3 built = null;
            for (ScoreRecord3 r : BridalixGame.level.items)
                if (r.itemType == item.type && r.itemId == item.featureId && r.slotId >= 0)
                    built = r;
            assertTrue(built != null);
            // an answer sets the game's clock to the server's, on by what it was behind
            long left = built.timestamp - CurrencyTracker.getElapsedSeconds();
            assertTrue(left > item.buildTime - 5 - behind && left <= item.buildTime);
            GameState server = BandPlay.serverBand();
            ScoreRecord3 serverItem = null;
            for (ScoreRecord3 r : server.items)
                if (r.slotId == built.slotId)
                    serverItem = r;
            assertEquals(item.featureId, serverItem.itemId);
            assertTrue(Math.abs(serverItem.timestamp - built.timestamp - behind) <= 2);

            // while it is built, a tap on it offers to finish it for rubies
            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = BandPlay.serverPlayer().currentRubies;
            band.tap((x, y) -> WorldView.findActorAt(x, y) != null && WorldView.findActorAt(x, y).isRunningLow());
            assertTrue(ScreenManager.peek() instanceof ConcertPurchaseScreen);
            int price = (Integer) IslandRun.get(ConcertPurchaseScreen.class, ScreenManager.peek(), "cost");
            assertTrue(price > 0);
            band.run.tapButton(10);
            band.settle();
            assertEquals(rubies - price, ServiceConfig.dataSet.currentRubies);
            assertEquals(serverRubies - price, BandPlay.serverPlayer().currentRubies);
            for (ScoreRecord3 r : BandPlay.serverBand().items)
                if (r.slotId == built.slotId)
                    assertEquals(0, r.timestamp);
            band.run.frames(5);
            assertTrue(!actorRunning());
            // both spends count towards the band's score, as the server counts them
            assertTrue(BridalixGame.level.score > 0);
            assertEquals(BandPlay.serverBand().score, BridalixGame.level.score);
        } finally {
            band.run.stop();
        }
    }

    private static boolean actorRunning() {
        for (EffectSprite s : app.game.view3.ActorList.toActorArray())
            if (s.isRunningLow())
                return true;
        return false;
    }
}
