package app.core.state;

import app.audio2.SoundEffectPool;

/** Sound volume, pause and playback state. */
public final class SoundPlayer {

    public static boolean paused;
    public static int loadedSound;
    public static int volume;
    public static boolean active;

    /** Loads a sound and clears the paused flag. */
    public static int loadSound(String listName) {
        paused = false;
        loadedSound = SoundEffectPool.loadSound(listName, 0);
        return loadedSound;
    }

    /** Releases every loaded sound slot and clears playback flags. */
    public static void releaseAll() {
        // -1 marks that no sound is loaded.
        loadedSound = -1;
        paused = false;
        // Slots 0 to 6 are released, seven in all.
        for (int i = 0; i < 7; ++i) {
            SoundEffectPool.release3(i);
        }
    }

    /** Starts a loaded sound and marks playback active. */
    public static void play(int sound) {
        paused = false;
        active = true;
        SoundEffectPool.start4(sound);
    }

    /** Sets the volume for one loaded sound slot. */
    public static void setVolume3(int sound, int level) {
        // The level is 16.16 fixed point, so 65536 gives 1.0 and 32768 gives 0.5 on both channels.
        float value = (float) level / 65536.0f;
        SoundEffectPool.players[sound].setVolume(value, value);
    }

    /** Reports whether the sound is still playing and has not reached its end. */
    public static boolean isPlaying(int sound) {
        boolean playing = SoundEffectPool.isPlaying3(sound);
        // A position at or past the duration counts as not playing, even if the pool still reports
        // the player as playing.
        if (playing && SoundEffectPool.getPosition(sound)
            >= SoundEffectPool.players[sound].getDuration()) {
            playing = false;
        }
        return playing;
    }

    /** Pauses a sound and clears active playback. */
    public static void stop(int sound) {
        paused = false;
        active = false;
        SoundEffectPool.pause2(sound);
    }
}
