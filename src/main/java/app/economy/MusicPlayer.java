/*
 * Runs background music as a set of AnimationPlayer tracks built from short ids. startTrack loads
 * the set and plays the silent track. After a random delay, tick switches to fadeTrack, whose
 * finish hands control back to the silent track through startPlayback. tick must be called each
 * frame, and it advances the current track by the milliseconds that have passed since the last
 * tick. restartWith stores the running set's settings before loading a new one, and restart
 * reloads that stored set. MersenneTwister has to be seeded first, because every delay and
 * variable value is drawn from it.
 */
package app.economy;

import app.animation3.AnimationPlayer;
import app.zenrivel.FrameTimer;

public final class MusicPlayer {
	private static AnimationPlayer[] tracks;
	private static boolean fading = false;
	private static AnimationPlayer silentTrack = null;
	private static AnimationPlayer fadeTrack = null;
	private static long transitionDeadline = 0L;
	private static long lastTick = 0L;
	private static int minDelayMillis = 15000;
	private static int maxDelayMillis = 23000;
	private static AnimationPlayer currentTrack = null;
	private static int pendingMode = 0;
	private static int loadedCount = 0;
	private static boolean looping = false;
	private static short[] trackData;
	private static short[] trackBytes;
	private static int trackCount;
	private static int silentIndex;
	private static int fadeIndex;
	private static int defaultFade;
	private static int savedTrackCount;
	private static int savedSilentIndex;
	private static int savedFadeIndex;
	private static int savedDefaultFade;
	private static boolean started;
	private static int randomValue;
	private static int trackIndex;
	private static int sampleRange;
	private static int tempo;

	public static void restart() {
		release();
		startTrack(savedTrackCount, trackData, savedSilentIndex, savedFadeIndex, savedDefaultFade);
	}

	public static void setTempo(int value) {
		tempo = value;
	}

	public static void setChannelParam(int index, int value) {
		if(currentTrack != null) {
			currentTrack.setVariable(index, value);
		}

	}

	/**
	 * Acts only while looping is set, and only for a loaded index that is not already current. The
	 * second argument is not read. The old track is stopped only when force is set or when it is
	 * the fade track.
	 */
	public static void switchTrack(int index, int unused, boolean loop, boolean force) {
		if(index >= 0 && index < loadedCount && currentTrack != tracks[index]) {
			if(looping) {
				if((force || currentTrack == fadeTrack) && currentTrack != null) {
					currentTrack.stop();
				}

				fading = false;
				currentTrack = tracks[index];
				pendingMode = 0;
				looping = loop;
				if(currentTrack != null) {
					currentTrack.reset();
				}
			}
		}
	}

	public static void playTrack(int count, short[] data, int silentIdx, int z) {
		startTrack(count, data, silentIdx, 0, 4);
	}

	/**
	 * data needs at least count entries, and fadeIdx must be below count, because tracks[fadeIdx]
	 * is dereferenced. fadeDuration also becomes sampleRange, the exclusive upper bound of the
	 * value tick writes into variable 0 of the silent track.
	 */
	public static void startTrack(int count, short[] data, int silentIdx, int fadeIdx, int fadeDuration) {
		trackCount = count;
		trackBytes = data;
		silentIndex = silentIdx;
		fadeIndex = fadeIdx;
		defaultFade = fadeDuration;
		currentTrack = null;
		pendingMode = 0;
		trackIndex = 0;
		sampleRange = fadeDuration;
		lastTick = FrameTimer.getActiveTime();
		loadedCount = count;
		// The earlier array is dropped without stopping its players, which is why restart and
		// restartWith call release first.
		tracks = null;
		tracks = new AnimationPlayer[count];

		for(int i = 0; i < count; ++i) {
			tracks[i] = AnimationPlayer.create(data[i]);
			tracks[i].initScript();
		}

		if(silentIdx >= 0) {
			silentTrack = tracks[silentIdx];
		} else {
			silentTrack = null;
		}

		started = true;

		fadeTrack = tracks[fadeIdx];
		fadeTrack.reset();
		reseed();
		startPlayback(FrameTimer.getActiveTime());
	}

	private static void startPlayback(long time) {
		currentTrack = silentTrack;
		if(currentTrack != null) {
			currentTrack.update(1);
			silentTrack.setVariable(0, MersenneTwister.nextIntInRange(0, 3));
		}

		// The next switch to the fade track falls 15000 to 23000 ms after time; with time 1000 the
		// deadline lands between 16000 and 24000.
		transitionDeadline = (long)MersenneTwister.nextIntInRange(minDelayMillis, maxDelayMillis) + time;
		fading = true;
		looping = true;
	}

	/**
	 * Writes random values from 0 to 98 into variables 5, 7, 8 and 9 of the current track and
	 * writes the flag as 0 or 1 into variable 6, then runs one tick.
	 */
	public static void reset(boolean z) {
		int z_ = z?1:0;
		setChannelParam(5, MersenneTwister.nextIntInRange(0, 98));
		setChannelParam(6, z_);
        setChannelParam(7, MersenneTwister.nextIntInRange(0, 98));
		setChannelParam(8, MersenneTwister.nextIntInRange(0, 98));
		setChannelParam(9, MersenneTwister.nextIntInRange(0, 98));
		tick();
	}

	public static boolean isNotFading() {
		return !fading;
	}

	/**
	 * The current track is stopped once up front, and the loop skips it, so it is not stopped a
	 * second time.
	 */
	public static void release() {
		if(currentTrack != null) {
			currentTrack.stop();
		}

		for(int i = 0; i < loadedCount; ++i) {
            if(tracks[i] != null) {
				AnimationPlayer.initStatics();
				if(tracks[i] != currentTrack) {
					tracks[i].stop();
				}
                tracks[i] = null;
            }
        }

		loadedCount = 0;
		tracks = null;
	}

	/**
	 * Copies the running set's parameters into the saved fields before release clears the players,
	 * so restart can rebuild that set later.
	 */
	public static void restartWith(int count, short[] data, int silentIdx, int fadeIdx, int fadeDuration) {
		savedTrackCount = trackCount;
		trackData = trackBytes;
		savedSilentIndex = silentIndex;
		savedFadeIndex = fadeIndex;
		savedDefaultFade = defaultFade;
		release();
		startTrack(count, data, silentIdx, 0, 3);
	}

	public static boolean isFadeTrack() {
		return currentTrack == fadeTrack;
	}

	public static void tick() {
		long now = FrameTimer.getActiveTime();
        if(started) {
            // Once the deadline passes, the fade track becomes current, gets fresh variable values
            // and is rewound. The next deadline is then pushed a full maxDelayMillis ahead.
            if(fading && now >= transitionDeadline) {
				currentTrack = fadeTrack;
				setChannelParam(0, tempo);
				setChannelParam(5, MersenneTwister.nextIntInRange(0, 98));
				setChannelParam(7, MersenneTwister.nextIntInRange(0, 98));
				setChannelParam(8, MersenneTwister.nextIntInRange(0, 98));
				setChannelParam(9, MersenneTwister.nextIntInRange(0, 98));
				currentTrack.rewind();
				currentTrack.update(1);
				transitionDeadline = FrameTimer.now() + (long)maxDelayMillis;
                if(silentTrack != null) {
					silentTrack.setVariable(0, MersenneTwister.nextIntInRange(0, sampleRange - 1));
                }

				fading = true;
				looping = true;
            }
        } else {
			transitionDeadline = FrameTimer.getActiveTime() + (long)maxDelayMillis;
        }

        if(currentTrack != null) {
            // The elapsed milliseconds since the previous tick drive the track, so playback speed
            // does not depend on the frame rate.
            int delta = (int)(FrameTimer.getActiveTime() - lastTick);
			currentTrack.update(delta);
			lastTick = FrameTimer.getActiveTime();
            // A finished non-fade track loops in place while fading is set or pendingMode is 1. A
            // finished fade track goes back to the silent track through startPlayback.
            if(currentTrack.isFinished()) {
                if(currentTrack != fadeTrack && (fading || pendingMode == 1)) {
					currentTrack.rewind();
                } else {
					startPlayback(now);
                }
            }
        }

	}

	public static void pauseTrack() {
		if(currentTrack != null) {
			currentTrack.draw();
		}
	}

	public static void rewind() {
		reset(false);
	}

	public static void nextTrack() {
		if(currentTrack != silentTrack && currentTrack != fadeTrack) {
			currentTrack.stop();
			startPlayback(FrameTimer.getActiveTime());
		}

	}

	public static void skipTrack() {
		if(currentTrack != silentTrack) {
			currentTrack.stop();
			startPlayback(FrameTimer.getActiveTime());
		}

	}

	/**
	 * The transition deadline is redrawn only while fading is set, so a pending fade switch moves
	 * to a new random time.
	 */
	public static void reseed() {
		randomValue = MersenneTwister.nextInt();
		if(fading) {
			transitionDeadline = FrameTimer.getActiveTime() + (long)MersenneTwister.nextIntInRange(minDelayMillis, maxDelayMillis);
		}

	}
}
