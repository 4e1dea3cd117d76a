package app.currency.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.SoundEffectPlayer;
import app.frame.StateController;
import app.minigame.IslandRun;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ModeSelectScreen;
import host.Host;
import host.ShadowGLES10;

/**
 * Music: each place plays its song (a raw resource, through SoundManager and MediaPlayer) at the
 * music volume of the settings: a game started from the island the one MusicScene.songPaths gives
 * it, in place of the island's, and the island its own again once the game is left; a song paused
 * with the app goes on when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class MusicTest {
    private IslandRun run;

    @After
    public void stop() {
        if (run != null)
            run.stop();
    }

    /** True when the song of that name is the only one loaded, and it plays at the music volume. */
    private boolean plays(String name) {
        DataSource song = DataSource.toDataSource(run.host.activity(),
                Uri.parse("android.resource://" + run.host.activity().getPackageName() + "/raw/" + name));
        int loaded = 0;
        boolean found = false;
        for (MediaPlayer player : SoundEffectPlayer.players)
            if (player != null) {
                loaded++;
                found = player.isPlaying() && song.equals(shadowOf(player).getDataSource())
                        && shadowOf(player).getLeftVolume() == ServiceConfig.defaultLimit * 255 / 65536.0f;
            }
        return found && loaded == 1;
    }

    @Test
    public void theIslandSongGivesWayToAGamesSongComesBackAfterItAndGoesOnAfterThePause() throws Exception {
        run = new IslandRun();
        // songs loaded from now on last weeks: the game's frame pacing sleeps in 1 ms steps, each
        // of which moves Robolectric's clock on, so that a minute of sound ends within a frame
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));

        // the collector (tile 13) starts at once, with no pick of a difficulty
        run.startGame(13);
        run.until(() -> plays("junglefever"), 600);

        // its quit overlay (the exit panel at the top) leaves it
        run.tapWhere(p -> HudCounters.isPointInside(p.x, p.y));
        run.until(() -> ScreenManager.peek() instanceof ModeSelectScreen, 100);
        run.tapButton(10);
        run.until(() -> StateController.state == StateController.STATE_ISLAND, 600);
        run.until(() -> plays("festogfarver"), 600);

        // in the background the song pauses; back, it goes on from where it was, not from its start
        MediaPlayer song = SoundEffectPlayer.players[SoundManager.currentSound];
        int[] starts = {0};
        shadowOf(song).getMediaInfo().scheduleEventAtOffset(1, (player, shadow) -> starts[0]++);
        run.host.pause();
        assertFalse(song.isPlaying());
        run.frames(5);
        run.host.resume();
        run.until(() -> plays("festogfarver"), 300);
        assertEquals(0, starts[0]);
    }
}
