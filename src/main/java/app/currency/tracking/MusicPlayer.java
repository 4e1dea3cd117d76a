package app.currency.tracking;

import app.frame.FrameTimer;
import app.script.ScriptPlayer;

/**
 * Background music manager.
 */
public final class MusicPlayer {

	private static ScriptPlayer[] tracks;

	private static boolean paused = false;

	private static ScriptPlayer introTrack = null;

	private static ScriptPlayer mainTrack = null;

	private static long nextTime = 0L;

	private static long lastTime = 0L;

	private static int minDelay = 15000;

	private static int maxDelay = 23000;

	private static ScriptPlayer currentTrack = null;

	private static int playState = 0;

	private static int savedTrackCount;

	private static short[] trackData;

	private static short[] trackBuffer;

	private static int loopCount;

	private static int loopStart;

	private static int seed;

	private static int trackCount = 0;

	private static boolean playing = false;

	private static int savedIntro;

	private static int savedMain;

	private static int savedLoopStart;

	private static int lastTrackCount;

	private static int lastIntro;

	private static int lastMain;

	private static int lastLoopStart;

	private static boolean started;

	private static int volumeLevel;

	/**
	 * Restarts playback using previously saved track list.
	 */
	public static void restart() {
		releaseTracks();
		startWithLoop(savedTrackCount, trackData, savedIntro, savedMain, savedLoopStart);
	}

	/**
	 * Sets the value given to the main track's parameter 0 when it restarts.
	 */
	public static void setMusicVolume(final int level) {
		volumeLevel = level;
	}

	/**
	 * Sets a parameter of the current music track.
	 */
	public static void setChannelParam(final int param, final int value) {
		if (currentTrack != null) {
			currentTrack.setVariable(param, value);
		}
	}

	/**
	 * Switches to a different music track.
	 *
	 * @param trackIndex the index of the track to switch to
	 * @param playState unused
	 * @param keepPlaying whether further switches are allowed afterwards
	 * @param transition whether to release the current track first
	 */
	public static void switchTrack(final int trackIndex, final int playState,
			final boolean keepPlaying, final boolean transition) {
		if (trackIndex > -1 && trackIndex < trackCount) {
			// Switches happen only while playing is true. Passing keepPlaying false blocks further
			// switches until beginPlayback sets it again.
			if (currentTrack != tracks[trackIndex] && playing == true) {
				final ScriptPlayer newTrack = tracks[trackIndex];
				// Leaving the main track always releases it, even without a transition.
				if (transition || currentTrack == mainTrack) {
					if (currentTrack != null) {
						currentTrack.release();
					}
				}
				// Clearing paused stops update from starting the main track and makes isRunning
				// return true.
				paused = false;
				currentTrack = newTrack;
				// The parameter shadows this field and is never read.
				MusicPlayer.playState = 0;
				playing = keepPlaying;
				if (currentTrack != null) {
					currentTrack.reset();
				}
			}
		}
	}

	/**
	 * Starts the music system with given tracks.
	 *
	 * @param trackCount number of tracks to load
	 * @param scriptIds array of script resource IDs for tracks
	 * @param introIndex index of the intro track, or -1 for none
	 * @param unused unused parameter
	 */
	public static void start(final int trackCount, final short[] scriptIds, final int introIndex,
			final int unused) {
		// The last argument is ignored; track 0 is always the main track, and 4 is the loop bound.
		startWithLoop(trackCount, scriptIds, introIndex, 0, 4);
	}

	/**
	 * Starts the music system with intro and loop tracks.
	 *
	 * @param trackCount total number of tracks
	 * @param scriptIds array of script resource IDs
	 * @param introIndex index of intro track, or -1 for none
	 * @param mainIndex index of main looping track
	 * @param loopCount upper bound for the intro track's random parameter
	 */
	public static void startWithLoop(final int trackCount, final short[] scriptIds,
			final int introIndex, final int mainIndex, final int loopCount) {
		// Recorded so that restoreAndStart can save this configuration for restart.
		lastTrackCount = trackCount;
		trackBuffer = scriptIds;
		lastIntro = introIndex;
		lastMain = mainIndex;
		lastLoopStart = loopCount;
		currentTrack = null;
		MusicPlayer.playState = 0;
		MusicPlayer.loopCount = 0;
		MusicPlayer.loopStart = loopCount;
		lastTime = FrameTimer.getActiveTime();
		MusicPlayer.trackCount = trackCount;

		// Old tracks are not released here; restart and restoreAndStart call releaseTracks first.
		tracks = null;
		tracks = new ScriptPlayer[trackCount];

		for (int i = 0; i < trackCount; i++) {
			tracks[i] = ScriptPlayer.create(scriptIds[i]);
			tracks[i].allocate();
		}

		// introIndex and mainIndex must be below trackCount.
		if (introIndex >= 0) {
			introTrack = tracks[introIndex];
		} else {
			introTrack = null;
		}

		started = true;
		mainTrack = tracks[mainIndex];
		mainTrack.reset();
		MusicPlayer.initRandom();
		beginPlayback(FrameTimer.getActiveTime());
	}

	/**
	 * Begins playback with the intro track and schedules the next main track start.
	 *
	 * @param timestamp the start time
	 */
	private static void beginPlayback(final long timestamp) {
		currentTrack = introTrack;
		if (currentTrack != null) {
			currentTrack.step(1);
			// The intro's parameter 0 is drawn from 0 to 3 here, but from 0 to loopStart - 1 in
			// update.
			introTrack.setVariable(0, MersenneTwister.nextRange(0, 3));
		}

		// The main track starts 15000 to 23000 active-time units after the timestamp.
		nextTime = MersenneTwister.nextRange(minDelay, maxDelay) + timestamp;
		// paused stays true through the intro and main cycle; only switchTrack clears it.
		paused = true;
		playing = true;
	}

	/**
	 * Randomizes parameters 5 and 7 to 9 of the current track, sets parameter 6
	 * to the flag and updates the player.
	 *
	 * @param randomize value stored in parameter 6
	 */
	public static void resetState(final boolean randomize) {
		final int randomFlag = (randomize ? 1 : 0);
		setChannelParam(5, MersenneTwister.nextRange(0, 98));
		setChannelParam(6, randomFlag);
		setChannelParam(7, MersenneTwister.nextRange(0, 98));
		setChannelParam(8, MersenneTwister.nextRange(0, 98));
		setChannelParam(9, MersenneTwister.nextRange(0, 98));
		update();
	}

	/**
	 * Returns whether the music system is currently running.
	 *
	 * @return true if not paused
	 */
	public static boolean isRunning() {
		return !paused;
	}

	/**
	 * Releases all loaded tracks from memory.
	 */
	public static void releaseTracks() {
		// The current track is normally one of tracks, so it is released before the array is
		// dropped.
		if (currentTrack != null) {
			currentTrack.release();
		}

		for (int i = 0; i < trackCount; i++) {
			if (tracks[i] != null) {
				// warmUp runs once for each non-null entry.
				ScriptPlayer.warmUp();
				if (tracks[i] != currentTrack) {
					tracks[i].release();
				}
				tracks[i] = null;
			}
		}

		tracks = null;
		trackCount = 0;
	}

	/**
	 * Saves the current configuration, stops current tracks and restarts with new configuration.
	 *
	 * @param trackCount total number of tracks
	 * @param scriptIds array of script resource IDs
	 * @param introIndex index of intro track, or -1 for none
	 * @param mainIndex unused; the first track is used as main track
	 * @param loopCount unused
	 */
	public static void restoreAndStart(final int trackCount, final short[] scriptIds,
			final int introIndex, final int mainIndex, final int loopCount) {
		// Saves the configuration from the last startWithLoop, which restart later replays.
		savedTrackCount = lastTrackCount;
		trackData = trackBuffer;
		savedIntro = lastIntro;
		savedMain = lastMain;
		savedLoopStart = lastLoopStart;
		releaseTracks();
		// mainIndex and loopCount are ignored; track 0 is main and the intro bound becomes 0 to 2.
		startWithLoop(trackCount, scriptIds, introIndex, 0, 3);
	}

	/**
	 * Returns whether the main background track is currently active.
	 *
	 * @return true if main track is playing
	 */
	public static boolean isBackgroundActive() {
		return currentTrack == mainTrack;
	}

	/**
	 * Updates the music player state and advances current track.
	 */
	public static void update() {
		final long now = FrameTimer.getActiveTime();

		if (!started) {
			// Until start has run, the main start is kept pushed maxDelay ahead.
			nextTime = FrameTimer.getActiveTime() + maxDelay;
		} else if (paused && now >= nextTime) {
			currentTrack = mainTrack;
			// volumeLevel reaches the track only here, when the main track restarts.
			setChannelParam(0, volumeLevel);
			setChannelParam(5, MersenneTwister.nextRange(0, 98));
			setChannelParam(7, MersenneTwister.nextRange(0, 98));
			setChannelParam(8, MersenneTwister.nextRange(0, 98));
			setChannelParam(9, MersenneTwister.nextRange(0, 98));
			currentTrack.rewind();
			currentTrack.step(1);
			// After a main start, the next one comes after a fixed maxDelay, not a random delay.
			nextTime = FrameTimer.now() + maxDelay;
			if (introTrack != null) {
				introTrack.setVariable(0, MersenneTwister.nextRange(0, loopStart - 1));
			}
			paused = true;
			playing = true;
		}

		if (currentTrack != null) {
			// lastTime is updated after stepping, so each elapsed interval is counted once.
			final int activeTime = (int) (FrameTimer.getActiveTime() - lastTime);
			currentTrack.step(activeTime);
			lastTime = FrameTimer.getActiveTime();
			if (currentTrack.isFinished()) {
				// A finished non-main track repeats while paused or in state 1. A finished main
				// track, or a switched track, goes back to the intro.
				if (currentTrack != mainTrack && (paused || playState == 1)) {
					currentTrack.rewind();
				} else {
					beginPlayback(now);
				}
			}
		}
	}

	/**
	 * Draws the current track, if any.
	 */
	public static void pause() {
		if (currentTrack != null) {
			currentTrack.draw();
		}
	}

	/**
	 * Resets state with parameter 6 cleared.
	 */
	public static void stopAll() {
		resetState(false);
	}

	/**
	 * Releases the current track and restarts from the intro, unless the intro
	 * or main track is current.
	 */
	public static void playNext() {
		if (currentTrack != introTrack && currentTrack != mainTrack) {
			final ScriptPlayer newTrack = currentTrack;
			// Assumes currentTrack is non-null.
			newTrack.release();
			beginPlayback(FrameTimer.getActiveTime());
		}
	}

	/**
	 * Releases the current track and goes back to the intro track, unless the
	 * intro is current.
	 */
	public static void playPrevious() {
		if (currentTrack != introTrack) {
			final ScriptPlayer newTrack = currentTrack;
			newTrack.release();
			beginPlayback(FrameTimer.getActiveTime());
		}
	}

	/**
	 * Draws a new seed and, while paused, reschedules the next main track start.
	 */
	public static void initRandom() {
		seed = MersenneTwister.nextInt();
		if (paused) {
			// Only rescheduled while waiting for the main track; beginPlayback sets nextTime
			// anyway.
			nextTime = FrameTimer.getActiveTime() + MersenneTwister.nextRange(minDelay, maxDelay);
		}
	}

}
