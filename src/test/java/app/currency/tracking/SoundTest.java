package app.currency.tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.AudioEngine;
import app.audio.SoundEffectPlayer;
import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMAudioAPI;

/**
 * Sound: effects are queued in ActionQueue, which plays them through PMAudioAPI; the songs are raw
 * resources that SoundManager plays through MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private static final short SOUND = 1333;

    @Before
    public void startAudio() {
        AudioEngine.init();
        ActionQueue.initialize();
    }

    @After
    public void stopAudio() {
        AudioEngine.shutdown();
    }

    @Test
    public void aQueuedSoundStartsOnTheNextUpdateAndStopsWhenCancelled() {
        ActionQueue.enqueueDefault(SOUND);
        assertFalse(PMAudioAPI.IsPlayingAnyOf(SOUND));

        ActionQueue.update();
        assertTrue(PMAudioAPI.IsPlayingAnyOf(SOUND));
        assertTrue(ActionQueue.isWaitingFor(SOUND));

        ActionQueue.cancelByTarget(SOUND);
        ActionQueue.update();
        assertFalse(PMAudioAPI.IsPlayingAnyOf(SOUND));
        assertFalse(ActionQueue.isWaitingFor(SOUND));
    }

    @Test
    public void aScheduledSoundPlaysAtOnce() {
        ActionQueue.scheduleWithDefault(1320);
        assertTrue(PMAudioAPI.IsPlayingAnyOf((short) 1320));
    }

    @Test
    public void aSongPlaysFromItsRawResourceUntilStopped() throws Exception {
        PMActivity activity = Robolectric.buildActivity(PMActivity.class).create().get();
        SoundEffectPlayer.players = new MediaPlayer[7];
        SoundEffectPlayer.ready = new boolean[7];
        Uri song = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/festogfarver");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, song),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        int handle = SoundManager.loadSound("res/raw/festogfarver.mp3");
        SoundManager.playSound(handle);
        assertTrue(SoundManager.isPlaying(handle));

        SoundManager.stopSound(handle);
        assertFalse(SoundManager.isPlaying(handle));
    }
}
