/*
 * Runs the level's rules as a state machine: 0 is the opening, 1 is play, 2 is the ending, 3 is a
 * one-second wait and 4 is complete. start draws the goal count and a symbol index at random for
 * the current ServiceConfig.mode, builds the cells and HUD, and clears the score. Taps arrive
 * through onTouch from MapCamera, and update is called once per frame by GameScene, which also
 * polls isComplete. All of this state is static, so only one level can run at a time.
 */
package c.a.a.d.j.level.flow;

import app.ease.Interpolator;
import app.geometry2.Point2D;
import app.minigame4.ScoreData;
import c.a.a.d.j.level.hud.CellPool;
import c.a.a.d.j.level.hud.HudRenderer;
import c.a.a.d.j.level.hud.SpriteLayers;
import c.a.a.d.j.level.hud.StageState;
import c.a.a.d.j.level.hud.TimeInfo;
import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import rating.SampleAverager;

public final class LevelFlow {
    /**
     * The whole array is handed to MusicPlayer.startTrack together with its length.
     */
    private static short[] soundIds = {13260, 13262, 13255, 13256, 13257, 13258, 13259, 13261};
    
    // entries: [min, max]
    private static int[][] levelSizes = {
        {5, 7},
        {7, 9},
        {10, 10}
    };
    
    // time limit in milliseconds per mode
    private static int[] timeLimits = {
        -1,
        -1,
        70000
    };
    
    /**
     * The score object passed to start. It is given 200 points only when every goal cell was
     * found.
     */
    private static ScoreData result;
    
    private static int goalCount;
    private static int foundCount;
    private static int symbolCount;
    
    /**
     * Remaining time in milliseconds, copied from timeLimits for the mode. Only mode 2 ends play
     * when it runs out.
     */
    private static int timeLeft;
    
    private static long elapsedTime;
    private static long stateDeadline;
    
    private static int state;
    
    private static boolean wasPaused;
    
    private static Point2D touchOffset;
    
    private static boolean[] cellFound;
    
    public static boolean showHints = false;

    public static boolean showGrid = false;

    public static boolean skipIntro = false;
    public static boolean debugMode = false;

    public static void releaseAll() {
        SpriteLayers.unloadLayers();
        HudRenderer.releaseCells();
        CellPool.release();

        StageState.progressBar = null;

        SampleAverager.setLevel(0, 0);
    }

    public static void update(int elapsed) {
        elapsedTime += elapsed;
        // Rounds to the nearest second: 1499 ms shows 1 and 1500 ms shows 2, while a limit of -1
        // shows 0.
        TimeInfo.secondsLeft = (timeLeft + 500) / 1000;
        switch (state) {
            case 0:
                if (!MusicPlayer.isNotFading()) {
                    setState(1);
                }
                break;
            case 1:
                // During play, the point 640,384 of the view is hit-tested on every frame, so a
                // cell scrolled under that point is counted just as if it had been tapped there.
                onTouch(640, 384);
                timeLeft -= elapsed;
                // In modes other than 2 the -1 limit keeps falling without ending play.
                if (timeLeft <= 0 && ServiceConfig.mode == 2) {
                    setState(2);
                }

                // Re-checking state stops a second setState(2) in the same frame when the timeout
                // and the last find happen together.
                if (state == 1 && foundCount == goalCount) {
                    setState(2);
                }
                break;
            case 2:
                if (!MusicPlayer.isNotFading()) {
                    setState(3);
                }
                break;
            case 3:
                // stateDeadline was set to 1000 ms past elapsedTime when state 3 began, so state 4
                // follows about one second later.
                if (elapsedTime > stateDeadline) {
                    setState(4);
                }
                break;
        }
    }

    public static void onTouch(int x, int y) {
        // In the opening and ending states, a tap only calls MusicPlayer.nextTrack.
        if (state == 0 || state == 2) {
            MusicPlayer.nextTrack();
        } else if (state == 1) {
            Point2D point = new Point2D(x, y);
            point.x += StageState.viewOffset.x;
            point.y += StageState.viewOffset.y;

            int cellIndex = CellPool.findCellAt(point);

            // findCellAt returns -1 on a miss, and cellFound stops an already found cell from
            // counting twice.
            if (cellIndex >= 0 && !cellFound[cellIndex]) {
                cellFound[cellIndex] = true;
                foundCount++;

                // The last find skips this track, because the next update moves to state 2, which
                // plays track 5.
                if (foundCount != goalCount) {
                    MusicPlayer.switchTrack(4, 0, true, true);
                    MusicPlayer.rewind();
                }

                CommandQueue.releaseSlot(1333);

                CellPool.showCell(cellIndex);
                HudRenderer.showCounters(foundCount);
            }
        }
    }

    public static void start(ScoreData scoreData) {
        MusicPlayer.startTrack(soundIds.length, soundIds, 7, 0, 3);

        elapsedTime = 0;
        stateDeadline = 1000;

        SpriteLayers.loadLayers();
        HudRenderer.initLayout();
        CellPool.reset();

        TimeInfo.secondsLeft = 0;

        StageState.progressBar = new Interpolator(255, 30);
        StageState.viewOffset = new Point2D();
        StageState.setStage(0);

        HudRenderer.resetTimerBar(true);

        // The goal count is drawn between the two values in the mode's levelSizes row. Mode 2's
        // row gives exactly 10.
        goalCount = MersenneTwister.nextIntInRange(
            LevelFlow.levelSizes[ServiceConfig.mode][0],
            LevelFlow.levelSizes[ServiceConfig.mode][1]);
        // The symbol index picks the panel frame and is the starting frame for every cell.
        symbolCount = MersenneTwister.nextIntInRange(0, 11);

        HudRenderer.setPanelValue(symbolCount);
        CellPool.createCells(symbolCount, goalCount);

        touchOffset = new Point2D(
            SpriteLayers.imageWidth / 2,
            SpriteLayers.imageHeight / 2);

        foundCount = 0;
        // Twelve flags cover any goal count the levelSizes table allows, since none exceeds 10.
        cellFound = new boolean[12];

        for (int i = 0; i < cellFound.length; i++) {
            cellFound[i] = false;
        }

        wasPaused = false;

        timeLeft = LevelFlow.timeLimits[ServiceConfig.mode];

        // State 0 does not touch result, so assigning result after this call is enough.
        setState(0);

        result = scoreData;
        scoreData.points = 0;
        scoreData.bonus = 0;
        scoreData.multiplier = 0;
    }

    public static boolean isComplete() {
        return state == 4;
    }
    
    /**
     * Called for a tap on the menu button. It skips ahead in the opening, switches to track 6
     * during play, and does nothing in any other state.
     */
    public static void pause() {
        switch (state) {
            case 0:
                MusicPlayer.nextTrack();
                break;
            case 1:
                MusicPlayer.switchTrack(6, 0, true, true);
                MusicPlayer.rewind();
                break;
        }
    }

    private static void setState(int newState) {
        state = newState;

        switch (newState) {
            case 0:
                StageState.setStage(0);

                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.rewind();
                break;
            case 1:
                StageState.setStage(1);
                MusicPlayer.switchTrack(2, 0, true, true);

                // Channel parameters get goalCount - 2 and the symbol index. For example, a goal
                // of 7 gives 5.
                MusicPlayer.setChannelParam(0, goalCount - 2);
                MusicPlayer.setChannelParam(1, symbolCount);

                MusicPlayer.rewind();

                // The HUD switches to its second tween set, and the timer bar's target becomes
                // goalCount - 1.
                HudRenderer.applyPositions(true);
                HudRenderer.setTimerLevel(goalCount);
                break;
            case 2:
                // State 2 is reached either by timeout or by finding every cell. Only the second
                // awards 200 points, shown as floating text at 640,384, so a timeout leaves points
                // at 0.
                if (foundCount == goalCount) {
                    MusicPlayer.switchTrack(5, 0, true, true);
                    MusicPlayer.rewind();

                    ServiceConfig.releaseDefaultSlot();

                    result.points = 200;
                    FloatingTextLayer.addText(result.points, 640, 384);
                }
                break;
            case 3:
                // The deadline is relative to the level's own accumulated elapsedTime, not to
                // wall-clock time.
                stateDeadline = elapsedTime + 1000L;
                break;
            case 4:
                stateDeadline = elapsedTime + 1000L;
                break;
        }
    }
}
