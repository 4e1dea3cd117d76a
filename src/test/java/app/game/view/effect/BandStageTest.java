/*
 * Plays one concert to its end through the game's own screens and checks what it pays. After stage
 * 0 starts and its story page closes, each frame reads BoardScreen's buttons, note sprites and
 * ready flags by reflection and schedules a tap on the middle of the first button that a note
 * overlaps. Once the stage select screen is back, the stage score, high score, local crowns and
 * the server's crowns and high score must all agree with matches times three.
 */
package app.game.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bridalix.screen.StageSelectScreen;
import app.currency.tracking.ServiceConfig;
import app.game.view3.BoardScreen;
import app.minigame.IslandRun;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.ui.screen.ScreenManager;
import app.view.camera.Viewport;
import host.Host;
import host.ShadowGLES10;

/**
 * A concert played to its end: the notes of the band's instruments are hit on the stage's
 * buttons, the score is matches times the song's multiplier, paid in crowns, and the chart shows
 * the band's place for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BandStageTest {
    @Test
    public void playsAConcertToTheChart() throws Exception {
        BandPlay band = new BandPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = BandPlay.serverPlayer().currentCrowns;
            BridalixGame.requestStage(0);
            band.run.tapButton(99); // the first concert's story page
            band.run.until(() -> BandPlay.state() == 11, 600);
            AnimatedActor[] buttons = (AnimatedActor[]) IslandRun.get(BoardScreen.class, null, "buttons");
            Viewport[] notes = (Viewport[]) IslandRun.get(BoardScreen.class, null, "slotSprites");
            boolean[] hit = (boolean[]) IslandRun.get(BoardScreen.class, null, "slotReady");
            int taps = 0;
            // At most 4000 frames, ending early once the state leaves 11; the break below limits
            // each frame to one tap.
            for (int i = 0; i < 4000 && BandPlay.state() == 11; i++) {
                for (int s = 0; s < 4; s++)
                    if (!hit[s] && buttons[s].intersects(notes[s].bounds)) {
                        // The button's centre less the SpriteCache offsets gives screen pixels:
                        // bounds left 100, right 140 and offsetX 20 give x 100.
                        band.run.host.schedule(band.run.frame + ":tap:" + ((buttons[s].bounds.left + buttons[s].bounds.right) / 2 - SpriteCache.offsetX)
                                + "," + ((buttons[s].bounds.top + buttons[s].bounds.bottom) / 2 - SpriteCache.offsetY));
                        taps++;
                        break;
                    }
                band.run.frames(1);
            }
            int matches = BridalixGame.getMatchCount();
            // Every match needs a tap, so taps bound matches from above; more than 10 shows the
            // tapping really hit notes.
            assertTrue(matches > 10 && matches <= taps);
            band.run.until(() -> ScreenManager.peek() instanceof StageSelectScreen, 600);
            band.settle();
            // The score is matches times 3: for example, 12 matches give 36.
            int score = matches * 3;
            assertEquals(score, BridalixGame.getStageScore());
            assertEquals(score, BridalixGame.level.highScore);
            // Both balances were read before the concert, so each must rise by exactly the score.
            assertEquals(crowns + score, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns + score, BandPlay.serverPlayer().currentCrowns);
            assertEquals(score, BandPlay.serverBand().highScore);
        } finally {
            band.run.stop();
        }
    }
}
