package app.game.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bridalix.screen.ConcertCooldownScreen;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.GameState;
import app.game.view3.GameScreen;
import app.ui.screen.ScreenManager;
import host.Host;
import host.ShadowGLES10;

/**
 * The concert cooldown: each concert takes one of the band's concerts; with none left the next
 * one brings a new set and starts the wait, and once that set is used up the band must wait, or
 * pay rubies for the time left, which starts the concert with a new set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BandCooldownTest {
    @Test
    public void concertsRunOutThenTheWaitIsBoughtOff() throws Exception {
        BandPlay band = new BandPlay();
        try {
            int retries = BridalixGame.board.settings.concertRetries;
            assertEquals(retries, BridalixGame.level.band.retriesLeft);
            int plays = 0;
            while (plays < 3 * retries && ScreenManager.isEmpty()) {
                BridalixGame.requestStage(0);
                if (!ScreenManager.isEmpty() && ScreenManager.peek() instanceof ConcertCooldownScreen)
                    break;
                if (plays == 0)
                    band.run.tapButton(99); // the first concert's story page
                band.run.until(() -> BandPlay.state() == 11, 600);
                plays++;
                // the concert that found none left brought a new set and started the wait
                if (plays == retries + 1) {
                    assertEquals(retries, BridalixGame.level.band.retriesLeft);
                    long wait = BridalixGame.level.band.cooldownTime - CurrencyTracker.getElapsedSeconds();
                    assertTrue(wait > BridalixGame.board.settings.concertCooldownTime - 5);
                }
                band.tap((x, y) -> GameScreen.hitsRightButton(x, y));
                band.settle();
                assertEquals(9, BandPlay.state());
            }
            assertEquals(2 * retries + 1, plays);
            assertTrue(ScreenManager.peek() instanceof ConcertCooldownScreen);
            GameState server = BandPlay.serverBand();
            assertEquals(0, server.band.retriesLeft);
            assertTrue(Math.abs(server.band.cooldownTime - BridalixGame.level.band.cooldownTime) <= 2);

            // the wait bought off with rubies
            int rubies = ServiceConfig.dataSet.currentRubies;
            int serverRubies = BandPlay.serverPlayer().currentRubies;
            long left = BridalixGame.level.band.cooldownTime - CurrencyTracker.getElapsedSeconds();
            int price = CurrencyTracker.computeDailyReward((int) left, BridalixGame.board.settings.buildTimeCostsItems);
            assertTrue(price > 0);
            band.run.tapButton(10);
            band.settle();
            assertTrue(BandPlay.state() == 10 || BandPlay.state() == 11);
            assertEquals(rubies - price, ServiceConfig.dataSet.currentRubies);
            assertEquals(serverRubies - price, BandPlay.serverPlayer().currentRubies);
            assertEquals(retries, BridalixGame.level.band.retriesLeft);
            assertEquals(retries, BandPlay.serverBand().band.retriesLeft);
        } finally {
            band.run.stop();
        }
    }
}
