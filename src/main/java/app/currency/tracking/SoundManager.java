package app.currency.tracking;

import app.audio.SoundEffectPlayer;

/**
 * Simplified wrapper around {@link SoundEffectPlayer}.
 */
public final class SoundManager {

	public static int currentSound;

	public static boolean stopPending;

	public static int savedPosition;

	public static boolean isLooping;

	/**
	 * Loads a sound effect and returns handle.
	 */
	public static int loadSound(final String name) {
		stopPending = false;
		currentSound = SoundEffectPlayer.loadSound(name, 0);
		return currentSound;
	}

	/**
	 * Releases all channels and resets state.
	 */
	public static void reset() {
		currentSound = -1;
		stopPending = false;
		// Releases the seven channels 0 to 6, whatever sound is current.
		for (int i = 0; i < 7; i++) {
			SoundEffectPlayer.release(i);
		}
	}

	/**
	 * Plays a loaded sound effect.
	 */
	public static void playSound(final int handle) {
		stopPending = false;
		// isLooping is set on play and cleared only by stopSound.
		isLooping = true;
		SoundEffectPlayer.startPlayer(handle);
	}

	/**
	 * Returns whether the sound is still playing.
	 */
	public static boolean isPlaying(final int handle) {
		// A player that still reports playing is treated as stopped once its position has reached
		// its duration.
		boolean playing = SoundEffectPlayer.isPlaying(handle);
		if (playing) {
			final int position = SoundEffectPlayer.getPosition(handle);
			// The handle also indexes players directly.
			final int duration = SoundEffectPlayer.players[handle].getDuration();
			if (position >= duration) {
				playing = false;
			}
		}
		return playing;
	}

	/**
	 * Pauses playback of the given sound handle.
	 */
	public static void stopSound(final int handle) {
		stopPending = false;
		isLooping = false;
		SoundEffectPlayer.pausePlayer(handle);
	}

	/**
	 * Sets volume for an active sound channel.
	 */
	public static void setVolume(final int handle, final int volume) {
		// Volume is 16.16 fixed point: 65536 gives 1.0 and 32768 gives 0.5, applied to both sides.
		final float level = volume / 65536.0f;
		SoundEffectPlayer.players[handle].setVolume(level, level);
	}

}
