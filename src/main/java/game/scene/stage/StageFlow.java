/*
 * Runs the minigame's phases: 0 plays the intro message, 1 is the search, 2 plays the result, 3
 * waits one second and 4 marks the end. start sets up the scene parts and enters phase 0. advance
 * moves the phase forward each tick based on the music state, hit count, remaining time and
 * elapsed time. onTap and stop handle input passed on from CameraPan, and setPhase applies each
 * phase's mode, music and HUD work.
 */
package game.scene.stage;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.meter.Meter;
import app.minigame2.MinigameScore;
import game.scene.render.HudRenderer;
import game.scene.render.ModeState;
import game.scene.render.Overlay;
import game.scene.render.Score;
import game.scene.render.TargetSet;

/**
 * Phase machine of the minigame: intro, search, result, pause and end.
 */
public final class StageFlow {

    private static long elapsedTime;
    private static int state;
    private static MinigameScore statusBar;
    /**
     * Deadline in elapsedTime milliseconds; only phase 3 checks it.
     */
    private static long timeLimit;

    private static short[] messageIds = {13260, 13262, 13255, 13256, 13257, 13258, 13259, 13261};
    private static int[][] levelSizes = {{5, 7}, {7, 9}, {10, 10}};
    /**
     * Indexed by ServerConfig.retries, as levelSizes is, so that value must be 0, 1 or 2. Only
     * difficulty 2 has a time limit; the -1 used for the others keeps the shown score at 0.
     */
    private static int[] timeLimits = {-1, -1, 70000};

    public static boolean showHelp = false;
    public static boolean showResult = false;
    public static boolean showPause = false;
    public static boolean showDebug = false;

    /**
     * One flag per possible target, so each target counts only once; 12 matches the sizes
     * TargetSet can place.
     */
    private static boolean[] hitMarks;

    private static int targetCount;
    private static int spawnIndex;

    private static int hitCount;
    private static int remainingTime;
    private static boolean paused;
    private static Vector2i cursorPos;

    /** Releases all resources allocated during this scene instance. */
    public static void reset() {
        Overlay.release();
        HudRenderer.unload();
        TargetSet.clear();
        ModeState.sprite = null;
        Meter.setSample(0, 0);
    }

    public static void advance(int dt) {
        elapsedTime += dt;
        // Rounds to the nearest second: 1499 ms shows 1 and 1500 ms shows 2.
        Score.score = (remainingTime + 500) / 1000;
        switch (state) {
            case 0:
                if (!MusicSequencer.isActive()) {
                    setPhase(1);
                }
                break;
            case 1:
                // Each search tick also tests the screen point 640, 384 plus the view offset, so a
                // target brought under that point is found without a tap.
                onTap(640, 384);
                remainingTime -= dt;
                // Running out of time ends the search only at difficulty 2. The all-found check
                // tests state first, so it does not enter phase 2 a second time.
                if (remainingTime <= 0 && ServerConfig.retries == 2) {
                    setPhase(2);
                }
                if (state == 1 && hitCount == targetCount) {
                    setPhase(2);
                }
                break;
            case 2:
                if (!MusicSequencer.isActive()) {
                    setPhase(3);
                }
                break;
            case 3:
                // setPhase(3) sets timeLimit one second ahead, so the result stays up for one
                // second before the end.
                if (elapsedTime > timeLimit) {
                    setPhase(4);
                }
                break;
        }
    }

    /** Handles a tap: skips the message in phases 0 and 2, marks a target
     *  as found in phase 1. */
    public static void onTap(int px, int py) {
        if (state == 0 || state == 2) {
            MusicSequencer.fadeOut();
            return;
        }
        if (state == 1) {
            Vector2i checkPoint = new Vector2i(px, py);
            // Adding the view offset turns screen coordinates into picture coordinates for the hit
            // test.
            checkPoint.x += ModeState.cursor.x;
            checkPoint.y += ModeState.cursor.y;
            int targetIdx = TargetSet.indexAt(checkPoint);
            if (targetIdx >= 0) {
                if (!hitMarks[targetIdx]) {
                    hitMarks[targetIdx] = true;
                    hitCount++;
                    // The last hit plays no track here; the next advance tick enters phase 2,
                    // which plays the completion track.
                    if (hitCount != targetCount) {
                        MusicSequencer.switchTrack(0x04, 0, true, true);
                        MusicSequencer.stopMusic();
                    }
                    ActionQueue.registerDefault(0x535);
                    TargetSet.showTarget(targetIdx);
                    HudRenderer.updateBars(hitCount);
                }
            }
        }
    }

    /** (Re)starts the module: sets up the scene parts, rolls the target
     *  count for the difficulty and enters the intro phase. */
    public static void start(MinigameScore status) {
        MusicSequencer.startSequence(messageIds.length, messageIds, 7, 0, 3);
        elapsedTime = 0;
        timeLimit = 1000;
        Overlay.init();
        HudRenderer.load();
        TargetSet.reset();
        Score.score = 0;
        ModeState.sprite = new Interpolator(0xff, 30);
        ModeState.cursor = new Vector2i();
        ModeState.setMode(ModeState.MODE_INTRO);
        HudRenderer.reset(true);
        // Example: difficulty 1 rolls between 7 and 9 targets. spawnIndex picks one frame that all
        // targets and the score sprite share.
        targetCount = MersenneRandom.nextRange(levelSizes[ServerConfig.retries][0],
                levelSizes[ServerConfig.retries][1]);
        spawnIndex = MersenneRandom.nextRange(0, 11);
        HudRenderer.drawMeter(spawnIndex);
        TargetSet.spawn(spawnIndex, targetCount);
        cursorPos = new Vector2i(Overlay.overlayAlpha / 2, Overlay.overlayY / 2);
        hitCount = 0;
        hitMarks = new boolean[12];
        for (int i = 0; i < hitMarks.length; i++) {
            hitMarks[i] = false;
        }
        paused = false;
        remainingTime = timeLimits[ServerConfig.retries];
        // statusBar is assigned after setPhase(0); only phase 2 uses it.
        setPhase(0);
        statusBar = status;
        status.value = 0;
        statusBar.multiplier = 0;
        statusBar.stars = 0;
    }

    public static boolean isFinished() {
        return state == 4;
    }

    /** Ends the current message in phase 0, or plays track 6 in phase 1. */
    public static void stop() {
        switch (state) {
            case 0:
                MusicSequencer.fadeOut();
                break;
            case 1:
                MusicSequencer.switchTrack(0x06, 0, true, true);
                MusicSequencer.stopMusic();
                break;
        }
    }

    private static void setPhase(int phase) {
        state = phase;
        switch (phase) {
            case 0:
                ModeState.setMode(ModeState.MODE_INTRO);
                MusicSequencer.switchTrack(0x01, 0, true, true);
                MusicSequencer.stopMusic();
                break;
            case 1:
                ModeState.setMode(ModeState.MODE_ACTIVE);
                MusicSequencer.switchTrack(0x02, 0, true, true);
                // Passes the target count minus 2 and the chosen frame to the sequencer before the
                // search track starts.
                MusicSequencer.setCurrentVolume(0, targetCount - 2);
                MusicSequencer.setCurrentVolume(1, spawnIndex);
                MusicSequencer.stopMusic();
                HudRenderer.syncTargets(true);
                HudRenderer.setProgress(targetCount);
                break;
            case 2:
                // The 200-point reward and its label come only when every target was found, not on
                // a timeout.
                if (hitCount == targetCount) {
                    MusicSequencer.switchTrack(0x05, 0, true, true);
                    MusicSequencer.stopMusic();
                    ServerConfig.registerWithTimeout();
                    statusBar.value = 200;
                    HudLabels.addScoreLabel(200, 640, 384);
                }
                break;
            case 3:
                timeLimit = elapsedTime + 1000L;
                break;
            case 4:
                timeLimit = elapsedTime + 1000L;
                break;
        }
    }
}
