/*
 * Drives the puzzle as a phase machine. start plays three intro tracks in turn, and update
 * advances each one once MusicSequencer goes quiet; entering PLAY then picks a pattern of target
 * cells and posts run-length labels for every line. onTap reveals cells, counting each hit and
 * costing a life for each miss. Clearing all targets plays a solve track, and the third solve
 * leads to an end track that sets the score; running out of lives plays a fail track instead. Both
 * endings pass through an idle track to DONE, which isFinished reports, and all of this state is
 * static and shared between calls.
 */
package app.game.puzzle.logic;

import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ActionQueue;
import app.core.state.ServerConfig;
import app.game.tiles.GameInit;
import app.game.tiles.SpriteManager;
import app.game.tiles.TileGrid;
import app.game.tiles.Viewport;
import app.geom2.Vector2i;
import app.minigame2.MinigameScore;

public final class PuzzleLogic {

    private static final int PHASE_WIN_MSG1 = 0;
    private static final int PHASE_WIN_MSG2 = 1;
    private static final int PHASE_WIN_MSG3 = 2;
    private static final int PHASE_PLAY = 3;
    private static final int PHASE_FAIL_MSG = 4;
    private static final int PHASE_SOLVE_MSG = 5;
    private static final int PHASE_END_MSG = 6;
    private static final int PHASE_IDLE_MSG = 7;
    private static final int PHASE_DONE = 8;

    /**
     * Score written into the game state when the end phase is entered, indexed by
     * ServerConfig.retries: 60, 100 or 140.
     */
    private static int[] levelTimes = new int[]{
            60, 100, 140
    };
    /**
     * Each row lists the flat indices, from 0 to 35, of one puzzle's target cells; PLAY picks one
     * of the 46 rows from the third chosen by ServerConfig.retries.
     */
    private static int[][] patterns = new int[][]{
            {
                    12, 13, 14, 15, 16, 17
            },
            {
                    13, 16, 25, 26, 27, 28
            },
            {
                    6, 10, 12, 13, 14, 15, 16, 18, 22
            },
            {
                    6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17
            },
            {
                    0, 6, 12, 18, 24, 30
            },
            {
                    5, 11, 17, 23, 29, 35
            },
            {
                    3, 9, 15, 21, 27, 33
            },
            {
                    2, 3, 8, 9, 14, 15, 20, 21, 26, 27, 32, 33
            },
            {
                    0, 1, 2, 3, 4, 5, 30, 31, 32, 33, 34, 35
            },
            {
                    0, 1, 2, 3, 4, 5, 8, 9, 14, 15, 20, 21, 26, 27, 32, 33
            },
            {
                    2, 8, 14, 20, 26, 30, 31, 32, 33, 34, 35
            },
            {
                    24, 25, 30, 31
            },
            {
                    5, 11, 12, 13, 14, 15, 16, 17, 23, 29, 35
            },
            {
                    2, 3, 8, 9, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 26, 27, 32, 33
            },
            {
                    16, 19, 20, 21, 22, 28, 34
            },
            {
                    5, 10, 11, 15, 16, 17, 20, 21, 22, 23, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35
            },
            {
                    0, 5, 6, 11, 12, 13, 16, 17, 18, 19, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35
            },
            {
                    0, 1, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 34, 35
            },
            {
                    0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 14, 15, 20, 21, 25, 26, 27, 28, 30, 31, 32, 33, 34, 35
            },
            {
                    8, 10, 13, 15, 17, 19, 23, 26, 28, 33
            },
            {
                    4, 10, 11, 16, 17, 18, 19, 20, 21, 22, 23, 28, 29, 34, 35
            },
            {
                    6, 7, 10, 11, 14, 15, 20, 21, 24, 25, 28, 29
            },
            {
                    1, 2, 3, 7, 10, 13, 17, 19, 23, 25, 28, 31, 32, 33
            },
            {
                    0, 1, 3, 4, 5, 6, 7, 9, 10, 11, 18, 19, 21, 22, 23, 24, 25, 27, 28, 29, 30, 31, 33, 34, 35
            },
            {
                    6, 9, 10, 12, 14, 17, 18, 20, 23, 24, 26, 29, 30, 33, 34
            },
            {
                    11, 12, 16, 17, 19, 23, 24, 29, 30, 35
            },
            {
                    3, 5, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 26, 27, 29, 33, 35
            },
            {
                    1, 2, 3, 4, 7, 13, 14, 15, 19, 20, 21, 25, 31, 32, 33, 34
            },
            {
                    0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 23, 27, 28, 29, 30, 31, 32, 33, 34, 35
            },
            {
                    8, 9, 13, 16, 18, 19, 22, 23, 25, 28, 31, 34
            },
            {
                    2, 3, 4, 7, 11, 16, 21, 26, 31, 32, 33, 34, 35
            },
            {
                    2, 3, 7, 10, 12, 17, 18, 19, 20, 21, 22, 23, 24, 29, 30, 35
            },
            {
                    2, 3, 7, 10, 14, 15, 19, 22, 26, 27
            },
            {
                    7, 10, 20, 21, 24, 29, 31, 32, 33, 34
            },
            {
                    7, 8, 9, 10, 12, 14, 15, 17, 18, 20, 21, 23, 25, 26, 27, 28
            },
            {
                    2, 3, 8, 9, 12, 13, 16, 17, 19, 22, 25, 28, 32, 33
            },
            {
                    4, 5, 11, 17, 19, 20, 24, 25, 30, 31, 32, 33
            },
            {
                    12, 14, 15, 18, 19, 20, 21, 22, 23, 24, 26, 27
            },
            {
                    1, 2, 3, 4, 7, 13, 14, 15, 19, 20, 21, 25, 31
            },
            {
                    1, 2, 3, 4, 6, 8, 9, 11, 12, 14, 15, 17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 29, 30, 32, 33, 35
            },
            {
                    2, 3, 8, 9, 13, 16, 19, 22, 25, 28, 31, 32, 33, 34
            },
            {
                    2, 3, 4, 7, 11, 12, 16, 18, 21, 25, 28, 32, 33, 34, 35
            },
            {
                    13, 14, 17, 18, 19, 20, 21, 22, 23, 26, 27, 31, 34
            },
            {
                    7, 11, 12, 13, 14, 15, 16, 17, 20, 21, 25, 28
            },
            {
                    1, 4, 6, 8, 9, 11, 13, 16, 19, 22, 25, 28, 32, 33
            },
            {
                    1, 3, 7, 8, 9, 14, 18, 19, 20, 21, 22, 23, 25, 28, 32, 33
            }
    };

    private static short[] soundIds = new short[]{
            13281, 13272, 13273, 13274, 13275, 13276, 13277, 13278, 13279, 13280, 13282
    };

    public static int currentLevel;
    /**
     * Score object handed in by start; only its value and multiplier are written here.
     */
    private static MinigameScore gameState;
    private static int phase;
    private static int[] targetCells;
    private static boolean[] revealed;
    private static int found;
    /**
     * Counts solved rounds; the third solve ends play.
     */
    private static int attempts;
    /**
     * Set to 5 only in start and not restored when a new round begins, so misses add up across all
     * rounds.
     */
    private static int lives;
    private static long deadline;
    private static long elapsedTicks;
    /**
     * Set by a tap during a message phase and consumed by the next update, which fades the music
     * out.
     */
    private static boolean pendingReset;

    /**
     * Clears tiles and releases sprites only; phase, lives and the current pattern stay as they
     * are.
     */
    public static void reset() {
        TileGrid.clear();
        SpriteManager.release();
    }

    public static void update(int deltaMs) {
        elapsedTicks += deltaMs;

        if (pendingReset) {
            MusicSequencer.fadeOut();
            pendingReset = false;
        }

        // The offset scales with the remaining lives: 5 lives give 1275 and one life gives 255.
        int viewportShake = lives * 0xff;
        Viewport.viewport.setOffset(viewportShake);

        // Message phases wait for MusicSequencer to stop before moving on, so each track plays out
        // in full; PLAY does nothing here, and DONE has no case, so the machine stops there.
        switch (phase) {
            case PHASE_WIN_MSG1:
                if (!MusicSequencer.isActive()) {
                    setPhase(PHASE_WIN_MSG2);
                }
                break;
            case PHASE_WIN_MSG2:
                if (!MusicSequencer.isActive()) {
                    setPhase(PHASE_WIN_MSG3);
                }
                break;
            case PHASE_WIN_MSG3:
                if (!MusicSequencer.isActive()) {
                    MusicSequencer.switchTrack(4, 0, true, true);
                    MusicSequencer.stopMusic();
                    setPhase(PHASE_PLAY);
                }
                break;
            case PHASE_PLAY:
                // waiting on touch input
                break;
            case PHASE_FAIL_MSG:
            case PHASE_END_MSG:
                if (!MusicSequencer.isActive()) {
                    setPhase(PHASE_IDLE_MSG);
                }
                break;
            case PHASE_SOLVE_MSG:
                if (!MusicSequencer.isActive()) {
                    // Values 1 and 2 start another round with a fresh pattern, and 3 moves on to
                    // the end phase.
                    attempts++;
                    if (attempts < 3) {
                        setPhase(PHASE_PLAY);
                    } else {
                        setPhase(PHASE_END_MSG);
                    }
                }
                break;
            case PHASE_IDLE_MSG:
                if (!MusicSequencer.isActive()) {
                    setPhase(PHASE_DONE);
                }
                break;
        }
    }

    public static void start(MinigameScore maybeState) {
        MusicSequencer.startSequence(soundIds.length, soundIds, 10, 0, 3);
        GameInit.reset();

        lives = 5;
        attempts = 0;
        setPhase(PHASE_WIN_MSG1);

        pendingReset = false;
        gameState = maybeState;
        // The score stays 0 unless the end phase is reached, so a failed game leaves it at 0.
        gameState.value = 0;
        gameState.multiplier = 0;
    }

    public static void onTap(Vector2i cell) {
        // During the intro, solve, fail and end tracks, a tap only asks update to fade the music
        // out and touches no cells.
        if (phase == PHASE_WIN_MSG1 || phase == PHASE_WIN_MSG2 || phase == PHASE_WIN_MSG3
                || phase == PHASE_SOLVE_MSG || phase == PHASE_FAIL_MSG || phase == PHASE_END_MSG) {
            pendingReset = true;
            return;
        }

        // IDLE and DONE ignore taps entirely.
        if (phase != PHASE_PLAY) {
            return;
        }

        int index = TileGrid.findTileAt(cell);

        // A tap outside the grid (negative index) or on an already revealed cell changes nothing
        // and costs no life.
        if (index < 0 || revealed[index]) {
            return;
        }

        final boolean correct = isTarget(index);

        if (correct) {
            ActionQueue.registerDefault(1268);
            found++;
            // Because revealed blocks repeat taps, found counts distinct target cells, and the
            // last one moves play straight to SOLVE.
            if (found >= targetCells.length) {
                setPhase(PHASE_SOLVE_MSG);
                deadline = elapsedTicks + 1000L;
            } else {
                // On any other hit, a random roll decides whether track 5 plays.
                int roll = MersenneRandom.nextRange(0, 1);
                if (roll == 0) {
                    MusicSequencer.switchTrack(5, 0, true, true);
                    MusicSequencer.stopMusic();
                }
            }
        } else {
            // Five misses in total end the game, whether or not they fall in the same round.
            lives--;
            if (lives <= 0) {
                MusicSequencer.switchTrack(7, 0, true, true);
                MusicSequencer.stopMusic();
                setPhase(PHASE_FAIL_MSG);
                deadline = elapsedTicks + 1000L;
            } else {
                MusicSequencer.switchTrack(6, 0, true, true);
                // a miss lying between two target cells may get an extra cue
                boolean spice = false;

                // The column test keeps index - 1 and index + 1 on the same row, so with grid size
                // 6 index 13 checks cells 12 and 14 while index 12 is skipped; the row test below
                // likewise skips the first and last rows, so index ± gridSize stays inside the
                // array.
                if (index % TileGrid.gridSize > 0 && index % TileGrid.gridSize < TileGrid.gridSize - 1) {
                    spice |= isTarget(index - 1) && isTarget(index + 1);
                }
                if (index >= TileGrid.gridSize && index < revealed.length - TileGrid.gridSize) {
                    spice |= isTarget(index - TileGrid.gridSize) && isTarget(index + TileGrid.gridSize);
                }

                // A second roll, which must come out as 0 from the range 0 to 3, decides whether
                // the volume change happens.
                if (spice && MersenneRandom.nextRange(0, 3) == 0) {
                    MusicSequencer.setCurrentVolume(0, 1);
                }

                MusicSequencer.stopMusic();
            }
        }

        // This runs for every tap that passed the checks, including one that ends the round or the
        // game, so that last cell is still marked.
        TileGrid.setActive(index, correct);
        revealed[index] = true;
    }

    // Collects the lengths of consecutive target cells along one grid line.
    private static void markRuns(boolean vertical, int index, int[] runs) {
        // The runs array is reused from line to line, so each slot is first reset to -1; any slot
        // still at -1 afterwards means the line has fewer runs.
        for (int i = 0; i < runs.length; i++) {
            runs[i] = -1;
        }

        int count = 0;
        int run = 0;
        for (int i = 0; i < TileGrid.gridSize; i++) {
            int idx = vertical ? index * TileGrid.gridSize + i : i * TileGrid.gridSize + index;
            if (isTarget(idx)) {
                count++;
            } else if (count > 0) {
                runs[run] = count;
                run++;
                count = 0;
            }
        }

        // A run that reaches the end of the line has no non-target cell after it to close it, so
        // it is stored here.
        if (count > 0) {
            runs[run] = count;
        }
    }

    /**
     * Scans targetCells linearly, so any index not listed, including an out-of-range one, gives
     * false.
     */
    private static boolean isTarget(int index) {
        boolean result = false;
        for (int i = 0; i < targetCells.length; i++) {
            if (targetCells[i] == index) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Stays -1 in this code, so PLAY picks a pattern by ServerConfig.retries; a non-negative value
     * would select that pattern directly.
     */
    private static int forcedLevel = -1;

    /**
     * The new phase is stored first, then its entry work runs; FAIL, IDLE and DONE have no case,
     * so for them only the value changes.
     */
    private static void setPhase(int nextPhase) {
        phase = nextPhase;

        switch (phase) {
            case PHASE_WIN_MSG1:
                MusicSequencer.switchTrack(1, 0, true, true);
                MusicSequencer.stopMusic();
                break;
            case PHASE_WIN_MSG2:
                MusicSequencer.switchTrack(2, 0, true, true);
                MusicSequencer.stopMusic();
                break;
            case PHASE_WIN_MSG3:
                MusicSequencer.switchTrack(3, 0, true, true);
                MusicSequencer.stopMusic();
                break;
            case PHASE_PLAY:
                GameInit.reset();

                int patternIndex = forcedLevel < 0 ? 0 : forcedLevel;
                if (forcedLevel < 0) {
                    // With 46 patterns, retries 0, 1 and 2 draw between the bounds 0 and 15, 15
                    // and 30, and 30 and 45; any other retries value keeps index 0.
                    if (ServerConfig.retries == 0) {
                        patternIndex = MersenneRandom.nextRange(0, patterns.length / 3);
                    } else if (ServerConfig.retries == 1) {
                        patternIndex = MersenneRandom.nextRange(patterns.length / 3, patterns.length * 2 / 3);
                    } else if (ServerConfig.retries == 2) {
                        patternIndex = MersenneRandom.nextRange(patterns.length * 2 / 3, patterns.length - 1);
                    }
                }
                // Clamping to 0 through 45 means even a forced value outside the table selects a
                // real pattern.
                currentLevel = Math.max(0, Math.min(patterns.length - 1, patternIndex));
                targetCells = patterns[currentLevel];

                // A line of 6 cells holds at most 3 runs, as in target, gap, target, gap, target,
                // which matches the three slots.
                int[] runs = new int[3];
                // Every line gets labels in both directions, and because markRuns resets the array
                // each time, one array serves all calls.
                for (int i = 0; i < TileGrid.gridSize; i++) {
                    markRuns(true, i, runs);
                    TileGrid.setLabels(true, i, runs);
                    markRuns(false, i, runs);
                    TileGrid.setLabels(false, i, runs);
                }

                // revealed is rebuilt and found restarts for each round, while lives and attempts
                // carry over.
                revealed = new boolean[TileGrid.gridSize * TileGrid.gridSize];
                for (int i = 0; i < revealed.length; i++) {
                    revealed[i] = false;
                }
                found = 0;
                break;
            case PHASE_SOLVE_MSG:
                ActionQueue.registerDefault(1266);
                MusicSequencer.switchTrack(8, 0, true, true);
                MusicSequencer.stopMusic();
                break;
            case PHASE_END_MSG:
                MusicSequencer.switchTrack(9, 0, true, true);
                MusicSequencer.stopMusic();
                ActionQueue.registerDefault(1320);
                // retries also indexes levelTimes, giving 60, 100 or 140, and the same amount is
                // shown as a label at (640, 384).
                gameState.value = levelTimes[ServerConfig.retries];
                HudLabels.addScoreLabel(levelTimes[ServerConfig.retries], 640, 384);
                break;
        }
    }


    /**
     * Only true once the idle track that follows the fail or end phase has finished.
     */
    public static boolean isFinished() {
        return phase == PHASE_DONE;
    }
}
