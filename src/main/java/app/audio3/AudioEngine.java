/*
 * Plays game audio through one Android AudioTrack, a 22050 Hz 16-bit stream fed by a MixerThread
 * that calls pump in a loop. pump has PMAudioAPI mix into a shared short buffer and then writes
 * that buffer to the track. Other methods pass sound ids and track ids straight to PMAudioAPI.
 * initialize must run before any other call, because pump, pauseAll and destroy use the track,
 * buffer and mixer it creates. destroy stops the mixer thread before it tears down the native API
 * and the track.
 */
package app.audio3;

import android.media.AudioTrack;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.PMOS;

public final class AudioEngine {
    public static MixerThread mixer;
    private static AudioTrack track;
    private static boolean enabled = true;
    private static boolean started = false;
    private static short[] buffer;

    public AudioEngine() {
    }

    public static int play(int audioId) {
        // Returns -1 without touching the native API while enabled is false; otherwise it forwards
        // a fixed flag value to playWithFlags.
        return !enabled ? -1 : playWithFlags(audioId, 256);
    }

    public static int playWithFlags(int audioId, int playFlags) {
        return !enabled ? -1 : PMAudioAPI.Play((short) audioId, playFlags);
    }

    public static void pauseAll() {
        if (mixer != null) {
            mixer.requestPause();
        }

        if (track != null) {
            track.pause();
        }

    }

    public static void unload(int audioId) {
        PMAudioAPI.Unload((short) audioId);
    }

    public static boolean initialize() {
        int channelConfig;
        if (PMOS.API_LEVEL < 5) {
            channelConfig = 3;
        } else {
            channelConfig = 12;
        }

        int bufferSizeBytes = AudioTrack.getMinBufferSize(22050, channelConfig, 2);
        // getMinBufferSize gives bytes and each 16-bit sample is two bytes, so 4096 bytes becomes
        // 2048 shorts and one write fills the minimum buffer.
        buffer = new short[bufferSizeBytes >> 1];
        // Stream type 3 is STREAM_MUSIC and mode 1 is MODE_STREAM, so samples arrive only through
        // the repeated write calls in pump.
        track = new AudioTrack(3, 22050, channelConfig, 2, bufferSizeBytes, 1);
        // The native mixer gets the same byte size, so each UpdateAsync call fills the whole short
        // buffer.
        PMAudioAPI.Initialize("audio_xlarge.pac", bufferSizeBytes);
        mixer = new MixerThread();
        // The thread starts pumping at once, so buffer and track must already be set at this
        // point.
        mixer.start();
        return true;
    }

    public static boolean load(int audioId) {
        return PMAudioAPI.Load((short) audioId);
    }

    public static boolean setVolume(int trackId, int volumePercent) {
        return PMAudioAPI.SetVolume(trackId, volumePercent);
    }

    public static int getState(int trackId) {
        return PMAudioAPI.GetState(trackId);
    }

    public static void resumeAll() {
        if (mixer != null) {
            mixer.requestResume();
        }

        if (track != null) {
            track.play();
        }

    }

    public static boolean updateFrame() {
        PMAudioAPI.End();
        PMAudioAPI.Update();
        return PMAudioAPI.Begin();
    }

    public static boolean stop(int trackId) {
        return PMAudioAPI.Stop(trackId);
    }

    public static void destroy() {
        // requestStop blocks until the run loop has exited, so no pump call can reach PMAudioAPI
        // after Destroy.
        mixer.requestStop();
        PMAudioAPI.Destroy();
        if (track != null) {
            track.release();
            // A later Activity resumes the static surface state without a new initialize;
            // resumeAll and pauseAll then skip the released track.
            track = null;
        }
    }

    public static boolean stopAllOf(int audioId) {
        return PMAudioAPI.StopAllOf((short) audioId);
    }

    public static void pump() {
        PMAudioAPI.UpdateAsync(buffer);
        // A blocking streaming write waits for room in the track, which paces the mixer loop to
        // the playback rate.
        track.write(buffer, 0, buffer.length);
        // Playback starts once, on the first pump after the track reports STATE_INITIALIZED, so at
        // least one buffer is already queued when it begins.
        if (!started && track.getState() == 1) {
            track.play();
            started = true;
        }

    }

    public static boolean isPlayingAnyOf(int audioId) {
        return PMAudioAPI.IsPlayingAnyOf((short) audioId);
    }

    public static void stopAll() {
        PMAudioAPI.StopAll();
    }
}
