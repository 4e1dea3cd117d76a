package app.game.logic;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.frame.FrameTimer;
import app.game.widgets.Countdown;
import app.game.widgets.Indicator;
import app.game.widgets.MeterPanel;
import app.game.widgets.Screen;
import app.game.widgets.SpinWheel;
import app.game.widgets.SpriteField;
import app.game.widgets.StatusPanel;
import app.geometry.Point;
import app.minigame.ScoreState;
import app.util.EvtaNex;

/**
 * Core state machine for the memory minigame.
 *
 * <h2>Shape</h2>
 * Each round builds a random sequence of buttons; the player presses a button
 * ({@link #onPointerDown(int, int, int)}) and releases it over the meter
 * ({@link #onTap(int, int)}). Matching the whole sequence credits the host's
 * {@link ScoreState}. Phases advance in {@link #update(int)} and run their
 * entry effects in {@link #updatePhase(int)}; phase 9 ends the minigame.
 *
 * <h2>Lifecycle</h2>
 * <ul>
 *   <li>{@link #start(ScoreState)} — reset timers, widgets and round state,
 *       and enter phase 0.</li>
 *   <li>{@link #update(int)} — call once per tick.</li>
 *   <li>{@link #release()} — tear down all widgets and drop round data.</li>
 * </ul>
 */
public final class GameLogic {

    /** Current phase, 0..9. */
    private static int activityFlag;
    /** Time of the last pointer event. */
    private static long pointerFrame;
    /** Host-owned score container. */
    private static ScoreState scoreSink;
    /** Previous pointer position, used to measure drag speed. */
    private static Point prevPointerPos;
    /** True until the first sequence has been dealt. */
    private static boolean freshStart;
    /** Sequence the player has to reproduce; the last entry is drawn from 8..10. */
    private static int[] numericGuesses;
    /** Button picked by the current press, or -1. */
    private static int chosenButton;
    /** Time elapsed since {@link #start(ScoreState)}, in ms. */
    private static long matchTime;
    /** True until the first correct entry has played its cue. */
    private static boolean guessPending;
    /** Entries the player has matched so far in this sequence. */
    private static int[] pinnedScores;
    /** Index of the next entry to match. */
    private static int guessCount;
    /** Remaining round time in ms. */
    private static long introCountdown;
    /** Set once a fast drag has played its cue; cleared when the drag slows. */
    private static boolean replayConsented;
    /** Length of the current sequence without its last entry; also the score multiplier. */
    private static int targetScore;
    /** Time by which the sequence has to be entered. */
    private static long responseDeadline;
    /** Time at which a short waiting phase ends. */
    private static long decayTimer;
    /** Score per sequence entry, per difficulty tier. */
    private static int[] stepOutcome = {8, 8, 8};
    /** Base sequence length per difficulty tier. */
    private static int[] startBudgets = {2, 4, 6};
    /** Ids handed to the music player on start. */
    private static short[] scoreTimeline = {13559, 13551, 13552, 13553, 13554, 13555, 13556, 13557, 13558};

    /** Release every widget held by this state machine. */
    public static void release() {
        StatusPanel.release();
        SpriteField.release();
        SpinWheel.release();
        MeterPanel.release();
        Indicator.release();
        Screen.release();
        Countdown.release();

        // Drop the round arrays and the pointer tracker.
        numericGuesses = null;
        pinnedScores = null;
        prevPointerPos = null;
    }

    /** Reset timers, widgets and round state, and enter the intro phase. */
    public static void start(ScoreState sharedScore) {
        MusicPlayer.startWithLoop(scoreTimeline.length, scoreTimeline,
                8, 0, 3);
        updatePhase(0);

        // Initialise timers.
        matchTime = 0L;
        introCountdown = 120000L;
        responseDeadline = 20000L;
        decayTimer = 1000L;

        // Initialise widgets.
        Screen.init();
        SpriteField.init();
        SpinWheel.init();
        StatusPanel.init();
        Indicator.init();
        MeterPanel.init();
        Countdown.init();

        // Reset round-scoped state.
        freshStart = true;
        guessPending = true;
        targetScore = 0;
        guessCount = 0;
        chosenButton = -1;
        pinnedScores = new int[0];

        // Deals an initial sequence so numericGuesses is non-null; phase 2 deals a fresh one
        // before input opens.
        updateTargetScore();
        prevPointerPos = new Point();
        pointerFrame = FrameTimer.getActiveTime();

        replayConsented = false;

        // Bank the host's score sink and reset its counters.
        scoreSink = sharedScore;
        // Kept by reference, so later credits in phase 4 go straight into the host's ScoreState.
        sharedScore.score = 0;
        scoreSink.bonus = 0;
    }

    /** True once the final phase has been reached. */
    public static boolean isFinished() {
        return activityFlag == 9;
    }

    /** Passed on to the music player while in the intro phase. */
    public static void pause() {
        // Only the intro reacts; presses in other phases leave the music alone.
        if (activityFlag == 0) {
            MusicPlayer.playNext();
        }
    }

    /** Advance the clocks and fire the next phase transition. */
    public static void update(int elapsed) {
        matchTime += elapsed;
        // Clamped at zero so the countdown never goes negative; phase 6 ends the round once it
        // reaches zero.
        long cd = Math.max(0L, introCountdown - elapsed);
        introCountdown = cd;
        Countdown.setValue((int) cd);

        switch (activityFlag) {
            // Intro: hold the round clock until the opening track ends.
            case 0:
                // Resetting every intro tick means the 120000 ms round clock only starts to run
                // after phase 0.
                introCountdown = 120000L;
                if (!MusicPlayer.isRunning()) {
                    updatePhase(1);
                }
                break;
            // Wait for the wheel.
            case 1:
                if (!SpinWheel.isReady()) {
                    updatePhase(2);
                }
                break;
            case 2:
                // Phase 2's entry work happens in updatePhase, so it passes straight to phase 3 on
                // the next tick.
                updatePhase(3);
                break;
            // Player input; on the top tier the sequence times out.
            case 3:
                // Other tiers have no sequence deadline; phase 3 then ends only through a solved
                // sequence in onTap.
                if (ServiceConfig.state == 2 && (matchTime > responseDeadline)) {
                    updatePhase(5);
                }
                break;
            // Short pause after a solved or timed-out sequence.
            case 4:  // fallthrough
            case 5:
                if (matchTime > decayTimer) {
                    updatePhase(6);
                }
                break;
            // Start another sequence, or end the round once time is up.
            case 6:
                // The round clock is checked only between sequences, so it never cuts off a
                // sequence in progress.
                if (!SpinWheel.isReady()) {
                    if (introCountdown <= 0L) {
                        updatePhase(7);
                    } else {
                        updatePhase(1);
                    }
                }
                break;
            // Wait for the closing track to stop.
            case 7:
                if (!MusicPlayer.isRunning()) {
                    updatePhase(8);
                }
                break;
            case 8:
                if (matchTime > decayTimer) {
                    updatePhase(9);
                }
                break;
            default:
                break;
        }
    }

    /** Track a drag across the grid; a fast drag plays a warning cue. */
    public static void onPointerMove(int gridX, int gridY) {
        if (activityFlag == 3) {
            Indicator.place(gridX, gridY);

            int delta = (int) (FrameTimer.getActiveTime() - pointerFrame);
            // Distance is computed in 16.16 fixed point and shifted back to whole grid units.
            int deltaDist = EvtaNex.hypotFixed(
                    (gridX - prevPointerPos.x) << 16,
                    (gridY - prevPointerPos.y) << 16) >> 16;

            if (!replayConsented) {
                // The threshold shrinks as time passes: at a delta of 10, a move of more than 75
                // units counts as fast. The delta > 0 test avoids dividing by zero.
                if (delta > 0 && deltaDist > 750 / delta) {
                    // The cue is not queued while one is already pending. replayConsented keeps it
                    // to one cue per fast drag until the speed drops below 250 / delta.
                    if (!ActionQueue.isWaitingFor(1250)) {
                        ActionQueue.scheduleWithDefault(1250);
                        replayConsented = true;
                    }
                }
            } else if (delta > 0 && deltaDist < 250 / delta) {
                replayConsented = false;
            }

            // Updated on every move in phase 3, so each speed check covers a single step.
            pointerFrame = FrameTimer.getActiveTime();
            prevPointerPos.set(gridX, gridY);
        }
    }

    /** Pick up the button under the pointer. */
    public static void onPointerDown(int slotIndex, int gridX, int gridY) {
        if (activityFlag == 3) {
            // Any index ButtonLayout reports (0..10) is kept; presses outside phase 3 are dropped.
            chosenButton = slotIndex;
            Indicator.placeAndShow(slotIndex, gridX, gridY);
            pointerFrame = FrameTimer.getActiveTime();
            prevPointerPos.set(gridX, gridY);
        }
    }

    /** Move the state machine into a new phase, running entry side-effects. */
    private static void updatePhase(int phase) {
        activityFlag = phase;
        switch (phase) {
            case 0: {
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.stopAll();
                break;
            }
            case 1: {
                SpinWheel.chooseNext();
                break;
            }
            case 2: {
                // Track 2 opens the first sequence and track 6 opens every later one.
                if (freshStart) {
                    MusicPlayer.switchTrack(2, 0, true, true);
                    MusicPlayer.stopAll();
                } else {
                    MusicPlayer.switchTrack(6, 0, true, true);
                    MusicPlayer.stopAll();
                }
                freshStart = false;

                // Deal a new sequence and show it.
                updateTargetScore();

                StatusPanel.setValues(numericGuesses);
                MeterPanel.setValues(pinnedScores);

                // Deadline for entering the sequence.
                responseDeadline = matchTime + 20000L;
                break;
            }
            case 4: {
                MusicPlayer.switchTrack(5, 0, true, true);
                MusicPlayer.stopAll();

                StatusPanel.finish();
                SpinWheel.stop();

                // Credit the player for the solved sequence.
                decayTimer = matchTime + 1000L;
                ActionQueue.scheduleWithDefault(1320);
                // Every tier scores 8 per entry, so a targetScore of 5 adds 40.
                scoreSink.score += targetScore * stepOutcome[ServiceConfig.state];
                HudCounters.addCounter(targetScore * stepOutcome[ServiceConfig.state]);
                break;
            }
            case 5: {
                decayTimer = matchTime + 1000L;
                StatusPanel.finish();
                break;
            }
            case 6: {
                // Clear the entered sequence and the current pick.
                MeterPanel.setValues(pinnedScores = new int[0]);
                guessCount = 0;
                chosenButton = -1;
                Indicator.hide();

                StatusPanel.finish();
                SpinWheel.resetTimer();
                break;
            }
            case 7: {
                MusicPlayer.switchTrack(7, 0, true, true);
                MusicPlayer.stopAll();
                break;
            }
            case 8: {
                decayTimer = matchTime + 1000L;
                break;
            }
            default:
                break;
        }
    }

    /** Drop the picked button: a release over the meter checks it against the sequence. */
    public static void onTap(int gridX, int gridY) {
        // Every release re-arms the fast-drag cue.
        replayConsented = false;
        if (chosenButton >= 0) {
            int[] newGuesses = new int[0];

            if (MeterPanel.isHit(gridX, gridY)) {
                // The cue depends on whether a key cell (0..7) or a slot zone (8..10) was dropped.
                if (chosenButton < 8) {
                    ActionQueue.scheduleWithDefault(1264);
                } else {
                    ActionQueue.scheduleWithDefault(1334);
                }

                // Only a correct drop extends the list. Any miss leaves newGuesses empty, so the
                // player starts the sequence over.
                if (chosenButton == numericGuesses[guessCount]) {
                    // Matching the final entry solves the sequence. Phase 4 is entered before the
                    // append below, which still runs.
                    if (pinnedScores.length == numericGuesses.length - 1) {
                        updatePhase(4);
                    } else {
                        // Track 3 plays only on the first correct entry since start.
                        if (guessPending) {
                            MusicPlayer.switchTrack(3, 0, true, true);
                            MusicPlayer.stopAll();
                        }
                        guessPending = false;
                    }

                    // Append the matched entry; a miss leaves the list empty.
                    newGuesses = new int[pinnedScores.length + 1];
                    for (int i = 0; i < pinnedScores.length; i++) {
                        newGuesses[i] = pinnedScores[i];
                    }
                    newGuesses[guessCount] = chosenButton;
                } else if (MersenneTwister.nextRange(0, 9) == 0) {
                    MusicPlayer.switchTrack(4, 0, true, true);
                    MusicPlayer.stopAll();
                }

                pinnedScores = newGuesses;
                MeterPanel.setValues(newGuesses);
                // guessCount follows the list length, so it indexes the next entry to match.
                guessCount = pinnedScores.length;
            }

            chosenButton = -1;
            Indicator.hide();
        }
    }

    /** Build a new random sequence whose length depends on the difficulty tier. */
    private static void updateTargetScore() {
        // The length is the tier base plus 0 or 1, plus one final slot entry. Tier 1 gives a
        // targetScore of 4 or 5 and 5 or 6 entries. ServiceConfig.state must be 0..2 to index
        // startBudgets and stepOutcome.
        numericGuesses = new int[(targetScore = startBudgets[ServiceConfig.state]
                + MersenneTwister.nextRange(0, 1)) + 1];
        for (int i = 0; i < numericGuesses.length - 1; i++) {
            numericGuesses[i] = MersenneTwister.nextRange(0, 7);
        }
        // The last entry is always a slot zone (8..10); the ones before it are key cells 0..7.
        numericGuesses[numericGuesses.length - 1] = MersenneTwister.nextRange(8, 10);
    }
}
