/*
 * Drives ActionQueue's sound effects against PMAudioAPI, with a fresh AudioEngine and queue for
 * each test. A queued sound starts only on the following update, and a cancel takes effect on the
 * next update. Sounds queued after a cancel in the same frame start on that same update, while
 * scheduleWithDefault starts playback at once with no update.
 */
package app.currency.tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.AudioEngine;
import dk.torlatro.android.PMAudioAPI;

/**
 * Sound: effects are queued in ActionQueue, which plays them through PMAudioAPI (songs: MusicTest).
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
        // Enqueueing alone plays nothing; playback waits for update.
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
    public void soundsQueuedBehindAStopAllStartOnTheSameUpdate() {
        ActionQueue.enqueueDefault(SOUND);
        ActionQueue.update();
        // The cancel and both new sounds all reach the queue before one update, which must apply
        // them in order: stop the first sound, then start 1320 and 1321.
        ActionQueue.cancelByTarget(SOUND);
        ActionQueue.enqueueDefault(1320);
        ActionQueue.enqueueDefault(1321);
        ActionQueue.update();
        assertFalse(PMAudioAPI.IsPlayingAnyOf(SOUND));
        assertTrue(PMAudioAPI.IsPlayingAnyOf((short) 1320));
        assertTrue(PMAudioAPI.IsPlayingAnyOf((short) 1321));
    }

    @Test
    public void aScheduledSoundPlaysAtOnce() {
        ActionQueue.scheduleWithDefault(1320);
        assertTrue(PMAudioAPI.IsPlayingAnyOf((short) 1320));
    }
}
