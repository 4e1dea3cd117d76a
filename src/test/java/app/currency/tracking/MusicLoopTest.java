/*
 * Checks that the current song loops. It jumps the song's MediaPlayer to its last millisecond,
 * runs the island game until Robolectric's shadow reports playback passing its first millisecond
 * again, and then checks that the same player is still the current one, so the loop reuses the
 * player instead of loading a new one.
 */
package app.currency.tracking;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.audio.SoundEffectPlayer;
import app.minigame.IslandRun;
import host.Host;
import host.ShadowGLES10;

/** A song that has played to its end starts over from its start (GameState.tick). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class MusicLoopTest {
    @Test
    public void aSongThatHasPlayedToItsEndStartsOver() throws Exception {
        IslandRun run = new IslandRun();
        try {
            MediaPlayer song = SoundEffectPlayer.players[SoundManager.currentSound];
            // counts the times the song plays past its first millisecond
            int[] starts = {0};
            // After the seek below, offset 1 ms can only be crossed again by playback restarting
            // from zero.
            shadowOf(song).getMediaInfo().scheduleEventAtOffset(1, (player, shadow) -> starts[0]++);

            song.seekTo(song.getDuration() - 1);
            run.until(() -> starts[0] > 0, 10);
            assertSame(song, SoundEffectPlayer.players[SoundManager.currentSound]);
        } finally {
            // The run stops in finally, so a failed assert still shuts it down.
            run.stop();
        }
    }
}
