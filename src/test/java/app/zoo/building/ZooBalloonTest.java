/*
 * Opens a zoo, works out the crowns a balloon should pay at the current zoo level, taps a balloon,
 * then checks that local and server crowns both rose by that amount and that exactly one
 * FoundBalloon call was logged.
 */
package app.zoo.building;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import host.Host;
import host.ShadowGLES10;

/**
 * The balloons that float through the zoo: a tap on one pays crowns, more at a higher zoo level,
 * and the server pays the same.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class ZooBalloonTest {
    @Test
    public void aTappedBalloonPaysCrowns() throws Exception {
        ZooPlay zoo = new ZooPlay();
        try {
            int level = CurrencyTracker.getLevelForStat(Config.zoo.lot.score);
            // The 10.0 keeps the ratio from truncating to 0 in integer division; for example,
            // balloonVariable 100 at level 10 gives 100 * 0.5 + 1 = 51, and level 0 gives 1.
            int coins = (int) (Config.zooTemplate.settings.balloonVariable * (level / (10.0 + level)) + 1);
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = ZooPlay.serverPlayer().currentCrowns;
            zoo.tapBalloon();
            zoo.settle();
            assertEquals(crowns + coins, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns + coins, ZooPlay.serverPlayer().currentCrowns);
            assertEquals(1, zoo.run.log.of("FoundBalloon").size());
        } finally {
            // Stopped in finally so the run ends even when an assertion fails.
            zoo.run.stop();
        }
    }
}
