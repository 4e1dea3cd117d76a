package app.game.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bridalix.screen.SongListScreen;
import app.bridalix.screen.SongSlotScreen;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.GameState;
import app.game.view3.GameScreen;
import app.game.view3.WorldView;
import app.minigame.IslandRun;
import app.ui.screen.ScreenManager;
import app.ui.screen2.SlotPanel;
import host.Host;
import host.ShadowGLES10;

/**
 * Songs: the song list (the stage's title), a locked song bought for crowns, then played as a
 * concert that takes one of the band's concerts and pays its score when the player stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class BandSongTest {
    @Test
    public void buysASongAndPlaysItAsAConcert() throws Exception {
        BandPlay band = new BandPlay();
        try {
            int crowns = ServiceConfig.dataSet.currentCrowns;
            int serverCrowns = BandPlay.serverPlayer().currentCrowns;
            assertEquals(0, BridalixGame.level.band.songId & 2);
            band.tap((x, y) -> WorldView.isSolidAt(x, y) && !WorldView.isVisibleAt(x, y));
            // the first visit shows the song list's story page over it
            band.run.tapButton(99);
            assertTrue(ScreenManager.peek() instanceof SongListScreen);
            openSong(band, 1);
            band.run.tapButton(10);
            band.settle();
            int price = BridalixGame.board.songs[1].crownCost;
            assertTrue(price > 0);
            assertEquals(2, BridalixGame.level.band.songId & 2);
            assertEquals(crowns - price, ServiceConfig.dataSet.currentCrowns);
            assertEquals(serverCrowns - price, BandPlay.serverPlayer().currentCrowns);
            assertEquals(2, BandPlay.serverBand().band.songId & 2);

            // the song, now the player's, starts a concert
            int retries = BridalixGame.level.band.retriesLeft;
            assertTrue(ScreenManager.peek() instanceof SongListScreen);
            openSong(band, 1);
            band.run.tapButton(11);
            // the first concert shows its story page before the countdown
            band.run.tapButton(99);
            band.run.until(() -> BandPlay.state() == 11, 600);
            assertEquals(retries - 1, BridalixGame.level.band.retriesLeft);
            band.settle();
            assertEquals(retries - 1, BandPlay.serverBand().band.retriesLeft);
            band.run.frames(60);
            band.tap((x, y) -> GameScreen.hitsRightButton(x, y));
            band.settle();
            assertEquals(9, BandPlay.state());
            GameState server = BandPlay.serverBand();
            assertEquals(BridalixGame.level.highScore, server.highScore);
        } finally {
            band.run.stop();
        }
    }

    private static void openSong(BandPlay band, int song) {
        band.tapWidget(SlotPanel.class, w -> (Integer) IslandRun.get(SlotPanel.class, w, "slotIndex") == song, 0.75F);
        band.run.until(() -> ScreenManager.peek() instanceof SongSlotScreen, 60);
    }
}
