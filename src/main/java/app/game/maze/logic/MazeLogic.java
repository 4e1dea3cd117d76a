/*
 * Drives a tap-the-hidden-cells puzzle as a state machine whose steps mostly wait for MusicPlayer
 * to go quiet. States 0–2 play intro tracks, 3 is play, 5 is a cleared board, 4 is out of lives, 6
 * is all stages won, and 7 leads to 8, which isDone reports. Entering state 3 picks a layout of
 * target cell indices, writes run-length clues for every row and column, and clears visited.
 * handlePointer scores taps only in state 3. In states 0, 1, 2, 4, 5 and 6 a tap sets finishing,
 * so the next update calls playNext.
 */
package app.game.maze.logic;

import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.minigame.ScoreState;
import game.tiles.SessionSetup;
import game.tiles.SpritePool;
import game.tiles.Ticker;
import game.tiles.TileGrid;
import app.geometry.Point;

public final class MazeLogic {
    private static boolean[] visited;
    private static int[] targets;
    private static int lives;
    private static int found;
    private static int state;
    private static ScoreState view;
    private static boolean finishing;
    public static int level;
    private static int stage;
    private static long elapsed;
    private static long deadline;

    /**
     * Indexed by ServiceConfig.state when all stages are won, so band 1 sets the score to 100.
     */
    private static int[] timeLimits = {60, 100, 140};

    /**
     * Each row lists the target cell indices of one board, counted row by row as gridSize * row +
     * column. The rows run roughly from sparse to dense, which matches the thirds that setState
     * uses as difficulty bands.
     */
    private static int[][] layouts = {{12,13,14,15,16,17},
        {13,16,25,26,27,28},
        {6,10,12,13,14,15,16,18,22},
        {6,7,8,9,10,11,12,13,14,15,16,17},
        {0,6,12,18,24,30},{5,11,17,23,29,35},{3,9,15,21,27,33},{2,3,8,9,14,15,20,21,26,27,32,33},
        {0,1,2,3,4,5,30,31,32,33,34,35},{0,1,2,3,4,5,8,9,14,15,20,21,26,27,32,33},
        {2,8,14,20,26,30,31,32,33,34,35},
       {24,25,30,31},
        {5,11,12,13,14,15,16,17,23,29,35},
        {2,3,8,9,12,13,14,15,16,17,18,19,20,21,22,23,26,27,32,33},
        {16,19,20,21,22,28,34,},
        {5,10,11,15,16,17,20,21,22,23,25,26,27,28,29,30,31,32,33,34,35},
        {0,5,6,11,12,13,16,17,18,19,22,23,24,25,26,27,28,29,30,31,32,33,34,35},
        {0,1,4,5,6,7,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,28,29,30,31,34,35},
        {0,1,2,3,4,5,7,8,9,10,14,15,20,21,25,26,27,28,30,31,32,33,34,35},
        {8, 10, 13, 15, 17, 19, 23, 26, 28, 33},
        {4, 10, 11, 16, 17, 18, 19, 20, 21, 22, 23, 28, 29, 34, 35},
        {6, 7, 10, 11, 14, 15, 20, 21, 24, 25, 28, 29},
        {1, 2, 3, 7, 10, 13, 17, 19, 23, 25, 28, 31, 32, 33},
        {0, 1,3,4,5,6,7,9,10,11,18,19,21,22,23,24,25,27,28,29,30,31,33,34,35},
        {6, 9, 10, 12, 14, 17, 18, 20, 23, 24, 26, 29, 30, 33, 34},
        {11, 12, 16, 17, 19, 23, 24, 29, 30,35},
       {3,5,8,9,11,12,13,14,15,16,17,18,19,20,21,22,23,26,27,29,33,35},
        {1,2,3,4,7,13,14,15,19,20,21,25,31,32,33,34},
        {0,1,2,3,4,5,6,7,8,12,23,27,28,29,30,31,32,33,34,35},
        {8,9,13,16,18,19,22,23,25,28,31,34},
        {2,3,4,7,11,16,21,26,31,32,33,34,35},
        {2,3,7,10,12,17,18,19,20,21,22,23,24,29,30,35},
        {2,3,7,10,14,15,19,22,26,27},
        {7,10,20,21,24,29,31,32,33,34},
        {7,8,9,10,12,14,15,17,18,20,21,23,25,26,27,28},
        {2,3,8,9,12,13,16,17,19,22,25,28,32,33},
        {4,5,11,17,19,20,24,25,30,31,32,33},
        {12,14,15,18,19,20,21,22,23,24,26,27},
       {1,2,3,4,7,13,14,15,19,20,21,25,31},
        {1,2,3,4,6,8,9,11,12,14,15,17,18,19,20,21,22,23,24,26,27,29,30,32,33,35},
        {2,3,8,9,13,16,19,22,25,28,31,32,33,34},
        {2,3,4,7,11,12,16,18,21,25,28,32,33,34,35},
        {13,14,17,18,19,20,21,22,23,26,27,31,34},
        {7,11,12,13,14,15,16,17,20,21,25,28},
        {1,4,6,8,9,11,13,16,19,22,25,28,32,33},
        {1,3,7,8,9, 14,18,19,20,21,22,23,25,28,32,33},
    };


	public static void release()
	{
		TileGrid.clearTiles();
		SpritePool.release();
	}

    /**
     * Resets lives to 5 and stage to 0, then enters state 0, which starts the first intro track.
     * The ScoreState is kept so state 6 can write the final score into it.
     */
    public static void start(ScoreState scoreState) {
        MusicPlayer.startWithLoop( soundIds.length, soundIds, 10, 0,3);
        SessionSetup.reset();
        lives = 5;
        stage = 0;
        setState(0);
        finishing = false;
        view = scoreState;
        view.score = 0;
        view.bonus = 0;
    }

    public static void handlePointer(Point p) {
        // A tap in any intro, result or ending-music state only requests a skip. States 7 and 8
        // match neither branch, so taps there do nothing.
        if(state != 0 && state != 1 && state != 2 && state != 5 && state != 4 && state != 6) {
            if(state == 3) {
                int cell = TileGrid.findTile(p);
                // A negative index means the tap missed every tile. The visited check stops the
                // same cell from counting twice toward found or costing two lives.
                if(cell >= 0 && !visited[cell]) {
                    boolean targetTile = isTarget(cell);
                    if(targetTile) {
                        app.currency.tracking.ActionQueue.scheduleWithDefault(1268);
                        ++found;
                        // Clearing every target moves to state 5; update then starts the next
                        // stage or the win state.
                        if(found >= targets.length) {
                            setState(5);
                            deadline = elapsed + 1000L;
                        } else if(app.currency.tracking.MersenneTwister.nextRange(0, 1) == 0) {
                            MusicPlayer.switchTrack(5, 0, true, true);
                            MusicPlayer.stopAll();
                        }
                    }else {
                        --lives;
                        if(lives <= 0) {
                            MusicPlayer.switchTrack(7, 0, true, true);
                            MusicPlayer.stopAll();
                            setState(4);
                            deadline = elapsed + 1000L;
                        } else {
                            MusicPlayer.switchTrack(6, 0, true, true);
                            // the missed cell lies between two targets in a row or column
                            boolean flanked = false;
                            // Excluding column 0 keeps cell - 1 in the same row. Indices outside
                            // the layout simply test false.
                            if(cell % TileGrid.gridSize > 0 && cell % TileGrid.gridSize < TileGrid.gridSize - 1 && isTarget(cell - 1) && isTarget(cell + 1)) {
                                flanked = true;
                            }

                            // Rows are excluded at the top and bottom edges so that both cell -
                            // gridSize and cell + gridSize are real cells.
                            if(cell >= TileGrid.gridSize && cell < visited.length - TileGrid.gridSize && (isTarget(cell - TileGrid.gridSize) && isTarget(TileGrid.gridSize + cell))) {
                                flanked = true;
                            }

                            // The extra channel cue plays only for a miss that sits between two
                            // targets, and only when nextRange(0, 3) returns 0.
                            if(flanked && app.currency.tracking.MersenneTwister.nextRange(0, 3) == 0) {
                                MusicPlayer.setChannelParam(0, 1);
                            }

                            MusicPlayer.stopAll();
                        }
                    }

                    TileGrid.activate(cell, targetTile);
                    visited[cell] = true;
                }
            }
        } else {
            finishing = true;
        }

    }

    /**
     * Accumulates elapsed time, runs any requested skip, and pushes the life count to the ticker.
     * Each waiting state moves on only once MusicPlayer reports it is not running, so every phase
     * lasts as long as its track.
     */
    public static void update(int dt) {
        elapsed += dt;
        if(finishing) {
            MusicPlayer.playNext();
            finishing = false;
        }

        int lives = MazeLogic.lives;
        // With 3 lives the target is 765, which MazeScreen draws as three full icons.
        Ticker.ticker.setTarget(lives * 255);
        switch (state) {
            case 0:

                if (!MusicPlayer.isRunning())
                    setState(1);
                break;
            case 4:
            case 6:
                if (!MusicPlayer.isRunning())
                    setState(7);
                break;
            case 1:

                if (!MusicPlayer.isRunning()) {
                    setState(2);
                }

                break;
            case 2:

                if (!MusicPlayer.isRunning()) {
                    MusicPlayer.switchTrack(4, 0, true, true);
                    MusicPlayer.stopAll();
                    setState(3);
                }
                break;
            case 7:
                if (!MusicPlayer.isRunning())
                    setState(8);
                break;
            case 5:

                if (!MusicPlayer.isRunning()) {
                    // Three cleared boards end the run: stages 0 and 1 go back to state 3 with a
                    // fresh layout, and the third goes to state 6.
                    if(++stage < 3)
                        setState(3);
                    else
                        setState(6);
                }
                break;
        }
    }

    private static short [] soundIds = {13281, 13272, 13273, 13274, 13275, 13276, 13277, 13278, 13279, 13280,13282};
    private static int forcedLevel = -1;
    /**
     * Assigns the state first, then runs its entry actions: a track switch for the music states,
     * board setup for state 3, and the win cue and score for state 6. States 4, 7 and 8 have no
     * entry actions here.
     */
    private static void setState(int newState) {
        state = newState;
        switch (state) {
            case 0:
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.stopAll();
                break;
            case 1:
                MusicPlayer.switchTrack(2, 0, true, true);
                MusicPlayer.stopAll();
                break;
            case 2:
                MusicPlayer.switchTrack(3, 0, true, true);
                MusicPlayer.stopAll();
                break;
            case 3:
                SessionSetup.reset();
                int picked = 0;
                // forcedLevel below zero means choose at random. The 46 layouts split into bands
                // starting at 0, 15 and 30 from integer thirds, and the band is chosen by
                // ServiceConfig.state.
                if(forcedLevel < 0) {
                    if(app.currency.tracking.ServiceConfig.state == 0) {
                        picked = app.currency.tracking.MersenneTwister.nextRange(0, layouts.length /3);
                    } else if(app.currency.tracking.ServiceConfig.state == 1) {
                        picked = app.currency.tracking.MersenneTwister.nextRange(layouts.length /3, (layouts.length*2) / 3);
                    } else if(app.currency.tracking.ServiceConfig.state == 2) {
                        picked = app.currency.tracking.MersenneTwister.nextRange((layouts.length*2) / 3, layouts.length - 1);
                    }
                } else {
                    picked = forcedLevel;
                }

                // Clamping keeps a forced or random pick inside the layouts table.
                level = Math.max(0, Math.min(layouts.length - 1, picked));
                targets = layouts[level];

                // One buffer is reused for each row and each column clue, since computeRuns
                // overwrites every slot before it writes.
                int[] parts = new int[3];
                int line = 0;
                while(line < TileGrid.gridSize) {
                    computeRuns(true, line, parts);
                    TileGrid.writeText(true, line, parts);
                    computeRuns(false, line, parts);
                    TileGrid.writeText( false, line, parts);
                    ++line;
                }

                // A fresh board array sized gridSize squared. The loop runs until every cell is
                // cleared, then sets found to 0 and returns from setState.
                visited = new boolean[TileGrid.gridSize * TileGrid.gridSize];
                int cell = 0;

                while(true) {
                    if(cell >= visited.length) {
                        found = 0;
                        return;
                    }

                    visited[cell] = false;
                    ++cell;
                }
            case 5:
                app.currency.tracking.ActionQueue.scheduleWithDefault(1266);
                MusicPlayer.switchTrack(8, 0, true, true);
                MusicPlayer.stopAll();
                break;

            case 6:
                MusicPlayer.switchTrack(9, 0, true, true);
                MusicPlayer.stopAll();
                app.currency.tracking.ActionQueue.scheduleWithDefault(1320);
                // The win score is a fixed value per difficulty band, and it is also shown as a
                // HUD label at 320, 192.
                view.score = timeLimits[app.currency.tracking.ServiceConfig.state];
                HudCounters.addLabel(timeLimits[app.currency.tracking.ServiceConfig.state], 320, 192);

                break;
        }

    }

	/**
	 * Writes the lengths of consecutive target runs along one row or column, in order, and fills
	 * unused slots with -1. For example, targets at positions 0, 1 and 3 of a line give {2, 1,
	 * -1}. The check after the loop records a run that reaches the last cell.
	 */
	private static void computeRuns(boolean horizontal, int rowOrCol, int[] runs) {
		int count = runs.length;
		for (int i = 0; i < count; i++)
			runs[i] = -1;

		int runLen = 0;
		int outIdx = 0;
		for (int i = 0; i < TileGrid.gridSize; i++) {
			boolean active = isTarget(horizontal
					? TileGrid.gridSize * rowOrCol + i
					: TileGrid.gridSize * i + rowOrCol);
			if (active) {
				runLen++;
			} else if (runLen > 0) {
				runs[outIdx++] = runLen;
				runLen = 0;
			}
		}

		if (runLen > 0)
			runs[outIdx] = runLen;
	}

    /**
     * True only after the ending music of state 7 has finished; MazeScreen polls this each tick.
     */
    public static boolean isDone() {
        return state == 8;
    }
    /**
     * A linear search through the current layout. Indices that are not listed, including ones off
     * the board, return false.
     */
    private static boolean isTarget(int index) {
        int count = targets.length;
        boolean result = false;

        for(int i = 0; i < count; ++i) {
            if(targets[i] == index) {
                result = true;
                break;
            }
        }

        return result;
    }

}
