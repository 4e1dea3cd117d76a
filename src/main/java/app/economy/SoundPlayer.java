/*
 * Wraps app.audio3.SoundPlayer and records the last loaded sound and the stop and looping flags.
 */
package app.economy;

public final class SoundPlayer {
	public static int currentSound;
	public static boolean stopRequested;
	public static int currentTrack;
	public static boolean looping;

    public static int loadSound(String name) {
		stopRequested = false;
		return currentSound = app.audio3.SoundPlayer.load(name, 0);
	}

	public static void resetAll() {
		currentSound = -1;
		stopRequested = false;
		// Releases players 0 to 6.
		for (int track = 0; track < 7; ++track) {
			app.audio3.SoundPlayer.release4(track);
		}
	}

	public static void playSound(int sound) {
		stopRequested = false;
		looping = true;
		app.audio3.SoundPlayer.start6(sound);
	}

	public static void stopSound(int sound) {
		stopRequested = false;
		looping = false;
		app.audio3.SoundPlayer.pause3(sound);
	}

    public static void setVolume4(int track, int volume) {
		// Takes volume as 16.16 fixed point: 65536 gives 1.0 and 32768 gives 0.5, applied equally
		// to both channels.
		float normalized = (float)volume / 65536.0F;
		app.audio3.SoundPlayer.players[track].setVolume(normalized, normalized);
	}

	public static boolean isPlaying(int track) {
		boolean playing = app.audio3.SoundPlayer.isPlaying4(track);
		// A player reported as playing but whose position has reached its duration is counted as
		// stopped.
		if (playing && app.audio3.SoundPlayer.getPosition(track) >= app.audio3.SoundPlayer.players[track].getDuration()) {
			playing = false;
		}

		return playing;
	}
}
