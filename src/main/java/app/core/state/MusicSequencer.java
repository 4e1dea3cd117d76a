/*
 * Plays a set of script-driven music tracks, switching between a main track and a fade track on
 * random timers measured with FrameTimer. startSequence builds one ScriptPlayer per script id,
 * picks the main and fade tracks, starts the main one and schedules the first change. It must run
 * before tick, switchTrack or releaseTracks, which index the tracks array. tick is the per-frame
 * driver: once the scheduled time passes it moves to the fade track, randomizes its variables and
 * reschedules, then feeds elapsed time to the current track and falls back to the main track when
 * a track finishes. rememberAndStart saves the running sequence's parameters so reset can rebuild
 * it.
 */
package app.core.state;

import app.script2.ScriptPlayer;
import app.timing.FrameTimer;

/** Music track sequencing and scheduling. */
public final class MusicSequencer {

    /**
     * One player per script id of the current sequence, in the same order as the id array;
     * releaseTracks nulls it, and only the first tracksLoaded entries are checked by switchTrack.
     */
    private static ScriptPlayer[] tracks;
    /**
     * Script id array of the sequence saved by rememberAndStart; reset hands it back to
     * startSequence.
     */
    private static short[] sequenceData;
    private static short[] sequenceSource;
    /**
     * Copy of stepLimit; when tick moves to the fade track it draws main-track variable 0 from
     * nextRange(0, stepCount - 1).
     */
    private static int stepCount;
    private static boolean started;
    private static int tick;
    private static int secondaryIndex;
    private static int stepLimit;
    private static int randomValue;
    private static int trackCount;
    private static int mainIndex;
    private static int fadeVolume;
    /**
     * These four saved fields are written only by rememberAndStart and read only by reset.
     */
    private static int savedTrackCount;
    private static int savedMainIndex;
    private static int savedSecondaryIndex;
    private static int savedStepLimit;

    /** Releases all tracks and restarts the previously saved sequence. */
    public static void reset() {
        releaseTracks();
        // Rebuilds the sequence stored by rememberAndStart, so that call has to have happened
        // first.
        startSequence(
            savedTrackCount,
            sequenceData,
            savedMainIndex,
            savedSecondaryIndex,
            savedStepLimit
        );
    }

    /** Sets the value passed to the fade track as variable 0. */
    public static void setFadeLevel(int level) {
        fadeVolume = level;
    }

    /** Updates a variable on the currently active music track. */
    public static void setCurrentVolume(int index, int value) {
        if (currentTrack != null) {
            currentTrack.setVariable(index, value);
        }
    }

    /** Switches the current track, optionally releasing the previous one. */
    public static void switchTrack(int trackIndex, int unused, boolean force, boolean autoplay) {
        // The switch happens only for an index below tracksLoaded, a track other than the current
        // one, and while looping is true; otherwise the call does nothing.
        if (trackIndex >= 0) {
            if (trackIndex < tracksLoaded) {
                if (currentTrack != tracks[trackIndex]) {
                    if (looping) {
                        // The old track is released only when autoplay is set or it is the fade
                        // track; otherwise it stays allocated in the tracks array.
                        if (autoplay || (currentTrack == fadeTrack)) {
                            if (currentTrack != null) {
                                currentTrack.release();
                            }
                        }
                        // With transitioning cleared, tick no longer swaps to the fade track, and
                        // when the new track finishes tick returns to the main track instead of
                        // replaying it, unless fadeState is 1.
                        transitioning = false;
                        currentTrack = tracks[trackIndex];
                        fadeState = 0;
                        // force becomes the new looping flag, so passing false blocks later
                        // switches until startSequence, tick, fadeOut or returnToMain sets looping
                        // again.
                        looping = force;
                        if (currentTrack != null) {
                            currentTrack.rewind();
                        }
                    }
                }
            }
        }
    }

    /** Starts a music sequence with secondary index 0 and step limit 4. */
    public static void startMusic(
        int trackCount,
        short[] tracksA,
        int mainIndex,
        int trackPlayA
    ) {
        startSequence(trackCount, tracksA, mainIndex, 0, 4);
    }

    /** Loads a music sequence and prepares all of its tracks. */
    public static void startSequence(
        int trackCount,
        short[] tracksA,
        int mainIndex,
        int secondaryIndex,
        int stepLimit
    ) {
        MusicSequencer.trackCount = trackCount;
        sequenceSource = tracksA;
        MusicSequencer.mainIndex = mainIndex;
        MusicSequencer.secondaryIndex = secondaryIndex;
        MusicSequencer.stepLimit = stepLimit;
        currentTrack = null;
        fadeState = 0;
        tick = 0;
        stepCount = stepLimit;
        // lastTime anchors the first interval that tick passes to the current track.
        lastTime = FrameTimer.getElapsed();
        tracksLoaded = trackCount;
        tracks = null;
        tracks = new ScriptPlayer[trackCount];

        for (int i = 0; i < trackCount; i++) {
            tracks[i] = ScriptPlayer.fromScript(tracksA[i]);
            // Each player is allocated as soon as it is built, so releaseTracks later has to
            // release every one.
            tracks[i].allocate();
        }

        // A negative mainIndex means no main track; currentTrack then stays null until tick moves
        // to the fade track.
        if (mainIndex >= 0) {
            mainTrack = tracks[mainIndex];
        } else {
            mainTrack = null;
        }

        started = true;
        // The fade track is always tracks[secondaryIndex], so that index must be valid; startMusic
        // and rememberAndStart both pass 0.
        fadeTrack = tracks[secondaryIndex];
        fadeTrack.rewind();
        resetTiming();

        long elapsed = FrameTimer.getElapsed();
        currentTrack = mainTrack;
        if (currentTrack != null) {
            currentTrack.update(1);
            mainTrack.setVariable(0, MersenneRandom.nextRange(0, 3));
        }

        // Worked example: nextRange(15000, 23000) adds nextInt() divided by 0x7fffffff / 8001
        // (268401) to 15000, and because nextInt can be negative the delay lands roughly between
        // 7000 and 23000 FrameTimer units after elapsed.
        nextChangeTime = MersenneRandom.nextRange(minDelay, delayRange)
            + elapsed;
        // Both flags are set so that tick can later swap to the fade track and switchTrack can
        // act.
        transitioning = true;
        looping = true;
    }

    /** Sets variables 5 to 9 on the current track, then ticks the sequencer. */
    public static void saveState(boolean enableIntensity) {
        // Variable 6 gets 1 when enableIntensity is set, else 0; variables 5, 7, 8 and 9 get
        // nextRange(0, 98) values.
        int min = enableIntensity ? 1 : 0;
        setCurrentVolume(5, MersenneRandom.nextRange(0, 98));
        setCurrentVolume(6, min);
        setCurrentVolume(7, MersenneRandom.nextRange(0, 98));
        setCurrentVolume(8, MersenneRandom.nextRange(0, 98));
        setCurrentVolume(9, MersenneRandom.nextRange(0, 98));
        // With no current track the variable writes are skipped by setCurrentVolume, but tick
        // still runs.
        tick();
    }

    /** Reports whether no transition is pending. */
    public static boolean isActive() {
        // Also true before the first startSequence, since transitioning starts false.
        return !transitioning;
    }

    /** Tears down all retained music tracks. */
    public static void releaseTracks() {
        // The current track is released first and skipped inside the loop, so it is released only
        // once; currentTrack keeps its reference afterwards.
        if (currentTrack != null) {
            currentTrack.release();
        }
        for (int i = 0; i < tracksLoaded; i++) {
            if (tracks[i] != null) {
                // prepare is called before each non-null track is handled, including the current
                // one that is not released again.
                ScriptPlayer.prepare();
                if (tracks[i] != currentTrack) {
                    tracks[i].release();
                }
                tracks[i] = null;
            }
        }
        // With tracksLoaded at 0, switchTrack rejects every index until the next startSequence.
        tracksLoaded = 0;
        tracks = null;
    }

    /** Stores the previous sequence and starts a new one. */
    public static void rememberAndStart(
        int trackCount,
        short[] tracksA,
        int mainIndex,
        int trackPlayA,
        int trackPlayB
    ) {
        savedTrackCount = MusicSequencer.trackCount;
        // The live fields are copied before releaseTracks and startSequence overwrite them;
        // swapping the order would save the new sequence instead.
        sequenceData = sequenceSource;
        savedMainIndex = MusicSequencer.mainIndex;
        savedSecondaryIndex = secondaryIndex;
        savedStepLimit = stepLimit;
        releaseTracks();
        // The new sequence uses step limit 3, so tick later draws main-track variable 0 from
        // nextRange(0, 2).
        startSequence(trackCount, tracksA, mainIndex, 0, 3);
    }

    /** Reports whether the current track is the fade track. */
    public static boolean isFadeTrackCurrent() {
        return currentTrack == fadeTrack;
    }

    /** Advances the music state machine for the current frame. */
    public static void tick() {
        // Read before the track update so the fallback delay below is measured from the start of
        // this tick.
        long elapsed = FrameTimer.getElapsed();
        if (started) {
            if (transitioning) {
                // The move to the fade track needs a started sequence, a pending change and the
                // scheduled time to have passed.
                if (elapsed >= nextChangeTime) {
                    currentTrack = fadeTrack;
                    // The level stored by setFadeLevel goes into fade-track variable 0 before the
                    // fade track restarts.
                    setCurrentVolume(0, fadeVolume);
                    setCurrentVolume(5, MersenneRandom.nextRange(0, 98));
                    setCurrentVolume(7, MersenneRandom.nextRange(0, 98));
                    setCurrentVolume(8, MersenneRandom.nextRange(0, 98));
                    setCurrentVolume(9, MersenneRandom.nextRange(0, 98));
                    currentTrack.resetPosition();
                    currentTrack.update(1);
                    // This follow-up change is not randomized: it is set exactly delayRange
                    // (23000) after FrameTimer.now().
                    nextChangeTime = FrameTimer.now() + delayRange;
                    if (mainTrack != null) {
                        mainTrack.setVariable(0, MersenneRandom.nextRange(0, stepCount - 1));
                    }
                    transitioning = true;
                    looping = true;
                }
            }
        } else {
            // Before any sequence starts, the change time keeps sliding delayRange ahead of the
            // current time.
            nextChangeTime = FrameTimer.getElapsed() + delayRange;
        }

        if (currentTrack != null) {
            // The track receives the time since the previous tick, cast to int; lastTime is read
            // again after the update.
            int leftoverTime = (int) (FrameTimer.getElapsed() - lastTime);
            currentTrack.update(leftoverTime);
            lastTime = FrameTimer.getElapsed();
            if (currentTrack.isFinished()) {
                // A finished non-fade track replays while a change is pending or fadeState is 1; a
                // finished fade track, or a non-fade track in any other case, falls back to the
                // main track with a new random delay.
                if (currentTrack != fadeTrack && (transitioning || fadeState == 1)) {
                    currentTrack.resetPosition();
                } else {
                    currentTrack = mainTrack;
                    if (currentTrack != null) {
                        currentTrack.update(1);
                        mainTrack.setVariable(0, MersenneRandom.nextRange(0, 3));
                    }
                    nextChangeTime = MersenneRandom.nextRange(minDelay, delayRange)
                        + elapsed;
                    transitioning = true;
                    looping = true;
                }
            }
        }
    }

    /** Forwards to the current track's draw call, if there is a current track. */
    public static void pauseCurrent() {
        if (currentTrack != null) {
            // This forwards to draw only; no playback state is changed.
            currentTrack.draw();
        }
    }

    /** Same as {@code saveState(false)}. */
    public static void stopMusic() {
        saveState(false);
    }

    /** Releases the current track and restarts the main track unless the main or fade track is current. */
    public static void fadeOut() {
        // currentTrack is dereferenced without a null check, so it must be non-null whenever it is
        // neither the main nor the fade track.
        if (currentTrack != mainTrack && currentTrack != fadeTrack) {
            currentTrack.release();
            long elapsed = FrameTimer.getElapsed();
            currentTrack = mainTrack;
            if (currentTrack != null) {
                currentTrack.update(1);
                mainTrack.setVariable(0, MersenneRandom.nextRange(0, 3));
            }
            nextChangeTime = MersenneRandom.nextRange(minDelay, delayRange)
                + elapsed;
            transitioning = true;
            looping = true;
        }
    }

    /** Releases the current track and restarts the main track unless it is already current. */
    public static void returnToMain() {
        // Unlike fadeOut, this also releases the fade track when it is current; currentTrack must
        // be non-null whenever it differs from mainTrack.
        if (currentTrack != mainTrack) {
            currentTrack.release();
            long elapsed = FrameTimer.getElapsed();
            currentTrack = mainTrack;
            if (currentTrack != null) {
                currentTrack.update(1);
                mainTrack.setVariable(0, MersenneRandom.nextRange(0, 3));
            }
            nextChangeTime = MersenneRandom.nextRange(minDelay, delayRange)
                + elapsed;
            transitioning = true;
            looping = true;
        }
    }

    /** Draws a new random value and, if a transition is pending, reschedules it. */
    public static void resetTiming() {
        // A new raw value is stored every call, but the change time is rescheduled only while a
        // change is pending.
        randomValue = MersenneRandom.nextInt();
        if (transitioning) {
            nextChangeTime = FrameTimer.getElapsed()
                + MersenneRandom.nextRange(minDelay, delayRange);
        }
    }

    /**
     * True while tick may swap to the fade track; in this class only switchTrack clears it.
     */
    private static boolean transitioning = false;
    private static ScriptPlayer mainTrack = null;
    private static ScriptPlayer fadeTrack = null;
    /**
     * Compared against FrameTimer.getElapsed() in tick.
     */
    private static long nextChangeTime = 0;
    private static long lastTime = 0;
    /**
     * minDelay and delayRange are passed as the min and max of nextRange for every random delay.
     */
    private static int minDelay = 15000;
    private static int delayRange = 23000;
    private static ScriptPlayer currentTrack = null;
    /**
     * tick reads this, and this class only ever sets it to 0.
     */
    private static int fadeState = 0;
    private static int tracksLoaded = 0;
    /**
     * Gates switchTrack; set true by every restart path and replaced by the force argument on each
     * switch.
     */
    private static boolean looping = false;
}
