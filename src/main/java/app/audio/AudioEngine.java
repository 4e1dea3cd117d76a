/*
 * Streams 16-bit stereo PCM at 22050 Hz through an AudioTrack whose samples PMAudioAPI mixes, and
 * forwards effect calls (play, stop, load, volume, state) to PMAudioAPI. init must run first: it
 * sizes the shared buffer, creates the track, initializes PMAudioAPI with the same byte size and
 * starts an AudioThread whose loop calls writeBuffer over and over. pause and resume act on both
 * that thread and the track. shutdown halts the thread before it releases the track and destroys
 * PMAudioAPI. All state is static and shared between callers and the audio thread.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.PMOS;

public final class AudioEngine
{
    private static short[] buffer;
    public static AudioThread thread;
    private static AudioTrack track;
    /**
     * When false, play and playWithFlags return -1 without calling PMAudioAPI.
     */
    private static boolean enabled = true;
    /**
     * Set by the first writeBuffer that finds the track initialized, so play is only called once
     * and only after samples have been written.
     */
    private static boolean started = false;

    public static int play(int effectId)
    {
        if (!enabled) {
            return -1;
        }

        // The enabled check is repeated inside playWithFlags, which receives a fixed flag value of
        // 256.
        return playWithFlags(effectId, 256);
    }

    public static int playWithFlags(int effectId, int flags)
    {
        if (!enabled) {
            return -1;
        }

        return PMAudioAPI.Play((short) effectId, flags);
    }

    public static void pause()
    {
        if (thread != null) {
            thread.pause();
        }
        if (track != null) {
            track.pause();
        }

    }

    public static void unload(int effectId) {
        PMAudioAPI.Unload((short) effectId);
    }

    public static boolean init()
    {
        int channelConfig;

        // Below API level 5 the older stereo constant is used, because CHANNEL_OUT_STEREO is only
        // available from level 5 on.
        if (PMOS.API_LEVEL < 5) {
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }

        // The result is in bytes and is used as-is both for the track buffer and for
        // PMAudioAPI.Initialize.
        int bufferSize = AudioTrack.getMinBufferSize(22050, channelConfig,
                                                     AudioFormat.ENCODING_PCM_16BIT);
        // Each 16-bit sample is two bytes, so the short array holds half the byte count; for
        // example 4096 bytes gives 2048 shorts.
        buffer = new short[bufferSize >> 1];

        track = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, channelConfig,
                               AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

        // PMAudioAPI has to be initialized before the thread starts, because the thread's loop
        // calls writeBuffer, and through it UpdateAsync, straight away.
        PMAudioAPI.Initialize("audio_normal.pac", bufferSize);
        thread = new AudioThread();
        thread.start();
        return true;
    }

    public static boolean load(int effectId)
    {
        return PMAudioAPI.Load((short) effectId);
    }

    public static boolean setVolume(int effectId, int volume) {
        return PMAudioAPI.SetVolume(effectId, volume);
    }

    public static int getState(int effectId)
    {
        return PMAudioAPI.GetState(effectId);
    }

    public static void resume() {
        if (thread!= null) {
            thread.resumeAudio();
        }

        if (track != null)
        {
            track.play();
        }
    }

    public static boolean updateFrame()
    {
        // Closes the previous frame with End, then runs Update, then opens the next frame with
        // Begin and returns Begin's result.
        PMAudioAPI.End();
        PMAudioAPI.Update();
        boolean ready = PMAudioAPI.Begin();

        return ready;
    }

    public static boolean stop(int effectId)
    {
        boolean stopped = PMAudioAPI.Stop(effectId);

        return stopped;
    }

    public static void shutdown()
    {
        // Needs init to have created thread. halt waits until the loop has left, so no writeBuffer
        // call runs while the track is stopped and released.
        thread.halt();
        if (track != null) {
            if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                track.stop();
            }
            track.release();
            // A later Activity resumes the static surface state without a new init; resume and
            // pause then skip the released track.
            track = null;
        }
        // PMAudioAPI is destroyed last, after the thread that calls UpdateAsync has stopped.
        PMAudioAPI.Destroy();
    }

    public static boolean stopGroup(int groupId)
    {
        boolean healthy = PMAudioAPI.StopAllOf((short) groupId);

        return healthy;
    }

    public static void writeBuffer()
    {
        // PMAudioAPI fills the whole buffer before it is handed to the track.
        PMAudioAPI.UpdateAsync(buffer);

        // In streaming mode this write blocks until the samples are queued, which sets the pace of
        // the audio thread's loop.
        track.write(buffer, 0, buffer.length);

        // Playback starts only after the first write, so the track already holds data when play is
        // called.
        if (!started && (track.getState() == AudioTrack.STATE_INITIALIZED)) {
            track.play();

            started = true;
        }
    }

    public static boolean isAnyPlaying(int groupId) {
        boolean playing = PMAudioAPI.IsPlayingAnyOf((short) groupId);

        return playing;
    }

    public static void stopAll() {
        PMAudioAPI.StopAll();
    }
}
