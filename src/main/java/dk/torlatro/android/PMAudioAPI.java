package dk.torlatro.android;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The game's sound mixer: plays sound effects by id and hands out handles, and fills the stereo
 * 16-bit 22050 Hz buffers that AudioEngine's thread writes to the AudioTrack. The first commit
 * loads it from the native library "rflib", which is not part of the project and can't be had,
 * nor can the format of its sound bank (audio_normal.pac). This plain Java stand-in keeps the
 * mixer's bookkeeping but has no samples: a sound plays for one frame (until the next Update) and
 * the output is silence.
 */
public final class PMAudioAPI {
    /** GetState: the handle's sound has finished (or is unknown). */
    private static final int STATE_DONE = 1;
    /** GetState: the handle's sound is playing. */
    private static final int STATE_PLAYING = 2;

    /** A playing sound. */
    private static final class Voice {
        final int handle;
        final short soundId;

        Voice(int handle, short soundId) {
            this.handle = handle;
            this.soundId = soundId;
        }
    }

    private static final ArrayList<Voice> voices = new ArrayList<Voice>();
    private static boolean initialized;
    private static int nextHandle;

    public static synchronized void Initialize(String soundBank, int bufferBytes) {
        initialized = true;
    }

    /** There are no samples to read: a sound is ready once the mixer is. */
    public static synchronized boolean Load(short soundId) {
        return initialized;
    }

    public static synchronized void Unload(short soundId) {
    }

    /** Starts a sound and returns its handle, or -1 when the mixer is not initialised. */
    public static synchronized int Play(short soundId, int flags) {
        if (!initialized)
            return -1;
        Voice voice = new Voice(nextHandle++, soundId);
        voices.add(voice);
        return voice.handle;
    }

    public static synchronized boolean Stop(int handle) {
        Voice voice = find(handle);
        if (voice == null)
            return false;
        voices.remove(voice);
        return true;
    }

    /** True while the handle's sound plays (silence has no volume to set). */
    public static synchronized boolean SetVolume(int handle, int volume) {
        return find(handle) != null;
    }

    public static synchronized int GetState(int handle) {
        return find(handle) != null ? STATE_PLAYING : STATE_DONE;
    }

    public static synchronized boolean StopAllOf(short soundId) {
        for (int i = voices.size() - 1; i >= 0; i--)
            if (voices.get(i).soundId == soundId)
                voices.remove(i);
        return true;
    }

    public static synchronized boolean IsPlayingAnyOf(short soundId) {
        for (Voice voice : voices)
            if (voice.soundId == soundId)
                return true;
        return false;
    }

    public static synchronized void StopAll() {
        voices.clear();
    }

    /** Ends the frame's mixing commands. */
    public static synchronized void End() {
    }

    /** Advances the voices by one frame: without samples, every playing sound ends here. */
    public static synchronized void Update() {
        voices.clear();
    }

    /** Starts the next frame's mixing commands; true when the mixer is ready. */
    public static synchronized boolean Begin() {
        return initialized;
    }

    /**
     * Fills buf with the mix (silence here) and waits for about the time it plays, so that the
     * audio thread runs at the track's pace.
     */
    public static void UpdateAsync(short[] buf) {
        Arrays.fill(buf, (short) 0);
        try {
            Thread.sleep(buf.length / 2 * 1000L / 22050);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void Destroy() {
        voices.clear();
        initialized = false;
    }

    private static Voice find(int handle) {
        for (Voice voice : voices)
            if (voice.handle == handle)
                return voice;
        return null;
    }
}
