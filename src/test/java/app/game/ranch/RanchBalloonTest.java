/*
 * Computes the expected crown reward from the ranch level before tapping. It then checks that one
 * roaming-horse tap adds exactly that to both the local and the server balance and logs one found
 * event.
 */
package app.game.ranch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import host.Host;
import host.ShadowGLES10;

/**
 * The horses that roam the ranch: a tap on one pays crowns, more at a higher ranch level, and the
 * server pays the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class RanchBalloonTest {
    @Test
    public void aTappedRoamingHorsePaysCrowns() throws Exception {
        RanchPlay ranch = new RanchPlay();
        try {
            int level = CurrencyTracker.getTimeLevel(GameData.ranch.lot.score);
            // The reward grows with level but stays below balloonVariable plus 1, truncated to
            // int: at level 0 it is 1; with a variable of 20 at level 10 it is 20 * 0.5 + 1 = 11.
            int coins = (int) (GameData.template.settings.balloonVariable * (level / (10.0 + level)) + 1);
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = RanchPlay.serverPlayer().currentCrowns;
            ranch.tapRoamer();
            ranch.settle();
            assertEquals(crowns + coins, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns + coins, RanchPlay.serverPlayer().currentCrowns);
            assertEquals(1, ranch.run.log.of("EllaTecFoundBalloon").size());
        } finally {
            ranch.run.stop();
        }
    }
}
