/*
 * Runs the lane-sorting round as a phase machine driven by tick, with taps and releases steering
 * it. start builds the view objects and enters phase 0. tick then moves from 0 to 1 to 2 as the
 * sequencer goes idle, and ends phase 2 on success (3) or timeout (4). It waits for the sequencer
 * again to enter 5, then reaches 6 a second later, and isComplete reports 6. onTap picks a lane
 * cell, onRelease scores it against the zone button under the pointer, and reset frees what start
 * built.
 */
package app.level.phase;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.level.view.Buffers;
import app.level.view.HitRegions;
import app.level.view.LaneGrid;
import app.level.view.ScoreBar;
import app.level.view.Score;
import app.level.view.Sprites;
import app.minigame2.MinigameScore;
import app.media.Sprite;
import app.viewport.Viewport;

public final class LevelController {
    private static MinigameScore currentScreen;
    /**
     * Reward per retries level, written to the screen's score on success.
     */
    private static int[] phaseStrength = {60, 100, 140};
    /**
     * Round length in milliseconds per retries level.
     */
    private static int[] phaseTimes = {60000, 45000, 30000};
    /**
     * Difficulty starts at minDifficulty, and success needs the bar target to reach maxDifficulty.
     * At +6553 per match, nine matches in a row are needed from the start, since eight reach only
     * 62254.
     */
    private static int minDifficulty = 9830;
    private static int maxDifficulty = 64225;
    private static int[] soundLanes = {2, 2, 2, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 2, 0, 2, 2};
    private static short[] sounds = {13314, 13300, 13301, 13302, 13303, 13304, 13305, 13306, 13307, 13308, 13309, 13310, 13311, 13312, 13313, 13316, 13315};
    private static int phase;
    private static long elapsed;
    /**
     * Cell held since the last gameplay tap, or -1 when none; onRelease clears it.
     */
    private static int hitIndex = -1;
    private static int difficulty;
    private static long nextPhaseTime;
    private static int timeLeft;
    private static int musicId;

    public static void reset() {
        HitRegions.release();
        LaneGrid.release();
        for (int i = 0; i < Sprites.bank.length; i++) {
            Sprites.bank[i] = null;
        }
        ScoreBar.release();
        Buffers.backBuffer = null;
        Buffers.frontBuffer = null;
        app.level.phase.EnemyPath.release();
    }

    public static void tick(int delta) {
        elapsed += delta;
        // Rounds the remaining milliseconds to seconds: 44600 gives 45, and -300 gives 0.
        Score.scoreValue = (timeLeft + 500) / 1000;

        switch (phase) {
            case 0:
                // Wait until the sequencer is idle
                if (!MusicSequencer.isActive()) {
                    setPhase(1);
                }
                break;

            case 1:
                if (!MusicSequencer.isActive()) {
                    // Sets the path speed target once, on leaving phase 1, so cells start moving
                    // only in phase 2.
                    app.level.phase.EnemyPath.draw();
                    setPhase(2);
                }
                break;

            case 2:
                // Active gameplay
                timeLeft -= delta;
                app.level.phase.EnemyPath.advance(delta);
                // Copies the current difficulty into the bar's target each step. getValue returns
                // that target, so the success test follows difficulty without easing.
                ScoreBar.add(difficulty);

                // Success is checked first; if both hold on one step, the phase ends at 3 and
                // the timeout check is skipped.
                if (ScoreBar.getValue() >= maxDifficulty) {
                    setPhase(3); // Success
                } else if (timeLeft <= 0) {
                    setPhase(4); // Timeout
                }
                break;

            case 3: // Success wait
            case 4: // Timeout wait
                if (!MusicSequencer.isActive()) {
                    setPhase(5);
                }
                break;

            case 5:
                // Cooldown — wait for elapsed time
                if (elapsed > nextPhaseTime) {
                    setPhase(6);
                }
                break;
        }
    }

    public static void onTap(int x, int y) {
        // Outside gameplay, a tap fades the current music, except in phases 5 and 6.
        if (phase == 0 || phase == 1 || phase == 4 || phase == 3) {
            MusicSequencer.fadeOut();
        }
        if (phase == 2) {
            // locate also records the cell as LaneGrid's selected one, which drawCells then pins
            // to the pointer.
            hitIndex = LaneGrid.locate(x, y);
            int area = HitRegions.findHitArea(x, y);
            if (area >= 0) {
                // A tap on a hit area plays track 15, with the area index as the volume argument.
                MusicSequencer.switchTrack(15, 0, true, true);
                MusicSequencer.setCurrentVolume(0, area);
                MusicSequencer.stopMusic();
            }
        }
    }

    public static void start(MinigameScore score) {
        MusicSequencer.startSequence(sounds.length, sounds, 16, 0, 3);
        setPhase(0);

        elapsed = 0;
        nextPhaseTime = 1000;
        // Must come before EnemyPath.reset, which sizes its arrays from the cellCount and cellSize
        // that init sets.
        LaneGrid.init();

        Buffers.width = 1280;
        Buffers.height = 679;
        Buffers.backBuffer = new Viewport(1790);
        Buffers.backBuffer.setPosition(640, 384);
        Buffers.frontBuffer = new Viewport(1791);
        Buffers.frontBuffer.setPosition(640, 384);
        HitRegions.init();
        Sprites.bank = new Sprite[8];
        for (int i = 0; i < Sprites.bank.length; i++) {
            Sprites.bank[i] = new Sprite((short) 13290);
            Sprites.bank[i].layer = 1;
            Sprites.placeRandom(i);
        }
        ScoreBar.init();
        Score.scoreValue = 0;
        app.level.phase.EnemyPath.reset();
        MusicSequencer.switchTrack(1, 0, true, true);
        MusicSequencer.stopMusic();
        difficulty = minDifficulty;
        // No action is scheduled yet; phases 3 and 4 release musicId only when it is not -1.
        musicId = -1;
        // retries also picks the path speed in EnemyPath.reset and the reward in setPhase(3).
        timeLeft = phaseTimes[ServerConfig.retries];
        LevelController.currentScreen = score;
        score.value = 0;
        LevelController.currentScreen.multiplier = 0;
    }

    public static boolean isComplete() {
        return phase == 6;
    }

    /**
     * Stores the phase and plays its entry track. Phases 2 to 4 also manage the scheduled action,
     * and phases 3 to 6 set nextPhaseTime one second ahead of elapsed.
     */
    private static void setPhase(int newPhase) {
        phase = newPhase;
        switch (newPhase) {
            case 0:
                MusicSequencer.switchTrack(1, 0, true, true);
                MusicSequencer.stopMusic();
                break;
            case 1:
                MusicSequencer.switchTrack(2, 0, true, true);
                MusicSequencer.stopMusic();
                break;
            case 2:
                MusicSequencer.switchTrack(4, 0, true, true);
                MusicSequencer.stopMusic();
                musicId = ActionQueue.scheduleAction(1319);
                break;
            case 3: // Success
                MusicSequencer.switchTrack(12, 0, true, true);
                MusicSequencer.stopMusic();
                ActionQueue.registerDefault(1320);
                // The reward goes into the screen's score value.
                currentScreen.value = phaseStrength[ServerConfig.retries];
                HudLabels.addScoreLabel(phaseStrength[ServerConfig.retries], 640, 384);
                if (musicId != -1) {
                    ActionQueue.releaseSlot(musicId);
                }
                nextPhaseTime = elapsed + 1000;
                break;
            case 4: // Timeout
                MusicSequencer.switchTrack(13, 0, true, true);
                MusicSequencer.stopMusic();
                if (musicId != -1) {
                    ActionQueue.releaseSlot(musicId);
                }
                nextPhaseTime = elapsed + 1000;
                break;
            case 5:
                nextPhaseTime = elapsed + 1000;
                break;
            case 6:
                nextPhaseTime = elapsed + 1000;
                break;
        }
    }

    public static void onDrag(int x, int y) {
        if (hitIndex >= 0) {
            LaneGrid.toLocal(x, y);
        }
    }

    public static void onRelease(int x, int y) {
        if (hitIndex < 0) {
            return;
        }
        if (phase == 2) {
            int local = LaneGrid.toLocal(x, y);
            // The zone lookup applies the same upward offset toLocal gives the held cell: 64 when
            // vibration is off.
            int zone = HitRegions.findZoneButton(x, y - local);
            if (zone >= 0) {
                ActionQueue.registerDefault(1250);
                // The zone index, 0 to 2, is compared with the cell's lane kind. A mismatch lowers
                // difficulty by 3276, never below minDifficulty, and plays track 8, 9 or 10.
                if (LaneGrid.getLaneType(hitIndex) != zone) {
                    ActionQueue.registerDefault(1326);
                    difficulty = Math.max(minDifficulty, difficulty - 3276);
                    zone += 8;
                    MusicSequencer.switchTrack(zone, 0, true, true);
                    MusicSequencer.stopMusic();
                } else {
                    // A match raises difficulty by 6553, capped at 65536, and plays track 5, 6 or
                    // 7; for example, 60000 becomes 65536.
                    difficulty = Math.min(65536, difficulty + 6553);
                    zone += 5;
                    MusicSequencer.switchTrack(zone, 0, true, true);
                    MusicSequencer.stopMusic();
                }
                // Both outcomes shrink the held cell via deselect(true).
                LaneGrid.deselect(true);
            } else {
                // Released away from the zone buttons: play track 11 and drop the cell without
                // shrinking it.
                MusicSequencer.switchTrack(11, 0, true, true);
                MusicSequencer.stopMusic();
                LaneGrid.deselect(false);
            }
        } else {
            LaneGrid.deselect(false);
        }
        hitIndex = -1;
    }
}
