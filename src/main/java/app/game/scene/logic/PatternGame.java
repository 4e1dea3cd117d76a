/*
 * Runs a grid puzzle board by board. start resets lives and score and enters the intro phases.
 * update moves each timed phase on once the music player stops fading, and onPlace scores taps
 * only while phase is 3. Entering phase 3 through setPhase picks a target set for the current
 * mode, builds the row and column clues with countRuns and clears the tapped-cell array, which
 * onPlace needs, so start must come before any tap. All state is static and shared by every
 * caller, and three solved boards lead to phase 6, which writes points into the ScoreData given to
 * start.
 */
package app.game.scene.logic;

import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.minigame4.ScoreData;
import app.ui.board.BoardBootstrap;
import app.ui.board.BoardGrid;
import app.ui.board.RendererHolder;
import app.ui.board.SceneManager;

/**
 * Grid puzzle: each board has a hidden set of target cells, and the
 * row/column clues give the lengths of their contiguous runs. The player
 * taps cells; a wrong tap costs a life.
 *
 * States:
 *   0-2      — Intro steps, each waits for its track
 *   3        — Active placement
 *   4        — Out of lives
 *   5        — Board solved
 *   6        — Three boards solved, points awarded
 *   7        — Ending
 *   8        — Finished
 */
public final class PatternGame
{
  /**
   * Index into patterns of the current board, clamped to 0..patterns.length-1 each time phase 3
   * starts.
   */
  public static int patternIndex;
  private static int phase;
  private static int[] targets; // target cells of the current board
  private static boolean[] revealed; // cells already tapped
  /**
   * Number of distinct target cells tapped on this board; revealed keeps a cell from counting
   * twice, so reaching targets.length means the board is solved.
   */
  private static int hits;
  /**
   * Set to 5 in start and not restored between boards; update multiplies it by 255 for the
   * renderer fade.
   */
  private static int lives;
  /**
   * Set by taps outside phase 3; the next update consumes it with a single MusicPlayer.nextTrack
   * call.
   */
  private static boolean needsRefresh;
  private static long elapsedTime; // accumulated time
  private static long phaseDeadline; // set when a board is solved or lives run out
  private static ScoreData screen;
  private static int round; // counts solved boards

  // speedLevels: points awarded per ServiceConfig.mode
  private static int[] speedLevels = { 60, 100, 140 };

  /**
   * Target cell sets, indexed row * gridSize + col. The list is split
   * into thirds, one per ServiceConfig.mode.
   */
  private static int[][] patterns =
  {
          // index 0
          {12, 13, 14, 15, 16, 17},
          // index 1
          {13, 16, 25, 26, 27, 28},
          // index 2
          {6, 10, 12, 13, 14, 15, 16, 18, 22},
          // index 3
          {6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17},
          // index 4
          {0, 6, 12, 18, 24, 30},
          // index 5
          {5, 11, 17, 23, 29, 35},
          // index 6
          {3, 9, 15, 21, 27, 33},
          // index 7
          {2, 3, 8, 9, 14, 15, 20, 21, 26, 27, 32, 33},
          // index 8
          {0, 1, 2, 3, 4, 5, 30, 31, 32, 33, 34, 35},
          // index 9
          {0, 1, 2, 3, 4, 5, 8, 9, 14, 15, 20, 21, 26, 27, 32, 33},
          // index 10
          {2, 8, 14, 20, 26, 30, 31, 32, 33, 34, 35},
          // index 11
          {24, 25, 30, 31},
          // index 12
          {5, 11, 12, 13, 14, 15, 16, 17, 23, 29, 35},
          // index 13
          {2, 3, 8, 9, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 26, 27, 32, 33},
          // index 14
          {16, 19, 20, 21, 22, 28, 34},
          // index 15
          {5, 10, 11, 15, 16, 17, 20, 21, 22, 23, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35},
          // index 16
          {0, 5, 6, 11, 12, 13, 16, 17, 18, 19, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35},
          // index 17
          {0, 1, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 34, 35},
          // index 18
          {0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 14, 15, 20, 21, 25, 26, 27, 28, 30, 31, 32, 33, 34, 35},
          // index 19
          {8, 10, 13, 15, 17, 19, 23, 26, 28, 33},
          // index 20
          {4, 10, 11, 16, 17, 18, 19, 20, 21, 22, 23, 28, 29, 34, 35},
          // index 21
          {6, 7, 10, 11, 14, 15, 20, 21, 24, 25, 28, 29},
          // index 22
          {1, 2, 3, 7, 10, 13, 17, 19, 23, 25, 28, 31, 32, 33},
          // index 23
          {0, 1, 3, 4, 5, 6, 7, 9, 10, 11, 18, 19, 21, 22, 23, 24, 25, 27, 28, 29, 30, 31, 33, 34, 35},
          // index 24
          {6, 9, 10, 12, 14, 17, 18, 20, 23, 24, 26, 29, 30, 33, 34},
          // index 25
          {11, 12, 16, 17, 19, 23, 24, 29, 30, 35},
          // index 26
          {3, 5, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 26, 27, 29, 33, 35},
          // index 27
          {1, 2, 3, 4, 7, 13, 14, 15, 19, 20, 21, 25, 31, 32, 33, 34},
          // index 28
          {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 23, 27, 28, 29, 30, 31, 32, 33, 34, 35},
          // index 29
          {8, 9, 13, 16, 18, 19, 22, 23, 25, 28, 31, 34},
          // index 30
          {2, 3, 4, 7, 11, 16, 21, 26, 31, 32, 33, 34, 35},
          // index 31
          {2, 3, 7, 10, 12, 17, 18, 19, 20, 21, 22, 23, 24, 29, 30, 35},
          // index 32
          {2, 3, 7, 10, 14, 15, 19, 22, 26, 27},
          // index 33
          {7, 10, 20, 21, 24, 29, 31, 32, 33, 34},
          // index 34
          {7, 8, 9, 10, 12, 14, 15, 17, 18, 20, 21, 23, 25, 26, 27, 28},
          // index 35
          {2, 3, 8, 9, 12, 13, 16, 17, 19, 22, 25, 28, 32, 33},
          // index 36
          {4, 5, 11, 17, 19, 20, 24, 25, 30, 31, 32, 33},
          // index 37
          {12, 14, 15, 18, 19, 20, 21, 22, 23, 24, 26, 27},
          // index 38
          {1, 2, 3, 4, 7, 13, 14, 15, 19, 20, 21, 25, 31},
          // index 39
          {1, 2, 3, 4, 6, 8, 9, 11, 12, 14, 15, 17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 29, 30, 32, 33, 35},
          // index 40
          {2, 3, 8, 9, 13, 16, 19, 22, 25, 28, 31, 32, 33, 34},
          // index 41
          {2, 3, 4, 7, 11, 12, 16, 18, 21, 25, 28, 32, 33, 34, 35},
          // index 42
          {13, 14, 17, 18, 19, 20, 21, 22, 23, 26, 27, 31, 34},
          // index 43
          {7, 11, 12, 13, 14, 15, 16, 17, 20, 21, 25, 28},
          // index 44
          {1, 4, 6, 8, 9, 11, 13, 16, 19, 22, 25, 28, 32, 33},
          // index 45
          {1, 3, 7, 8, 9, 14, 18, 19, 20, 21, 22, 23, 25, 28, 32, 33},
  };

  /**
   * Passed with its length, 11, to MusicPlayer.startTrack when a game starts; nothing else here
   * reads these ids.
   */
  private static short[] messageIds =
  {
          13281,
          13272,
          13273,
          13274,
          13275,
          13276,
          13277,
          13278,
          13279,
          13280,
          13282,
  };

  // Fixed pattern to use instead of a random one; negative means random
  private static int forcedPattern = -1;

  /**
   * Releases board cells and the scene manager; GameScene.release calls it before super.release.
   * The static game fields keep their values until the next start.
   */
  public static void reset()
  {
    BoardGrid.releaseCells();
    SceneManager.dispose();
  }

  /**
   * Called once per frame with the elapsed time. Phases 0-2 and 4-7 each wait until
   * MusicPlayer.isNotFading() returns false and then move on. Phase 3 has no case and changes only
   * through onPlace, and phase 8 has no case, so it is final.
   */
  public static void update(int delta)
  {
    elapsedTime += delta;
    if (needsRefresh)
    {
      MusicPlayer.nextTrack();
      needsRefresh = false;
    }
    // Scaled by 255 so each remaining life matches one 255 step of the icon loop in
    // GameScene.draw: 5 lives give 1275.
    int fade = lives * 0xff;
    RendererHolder.renderer.setAlpha(fade);
    switch (phase)
    {
      case 0:
        if (!MusicPlayer.isNotFading())
        {
          setPhase(1);
        }
        break;
      case 1:
        if (!MusicPlayer.isNotFading())
        {
          setPhase(2);
        }
        break;
      case 2:
        if (!MusicPlayer.isNotFading())
        {
          // Last intro step: the placement track starts before setPhase(3) builds the first board.
          MusicPlayer.switchTrack(4, 0, true, true);
          MusicPlayer.rewind();
          setPhase(3);
        }
        break;
      case 4:
      case 6:
        if (!MusicPlayer.isNotFading())
        {
          setPhase(7);
        }
        break;
      case 5:
        if (!MusicPlayer.isNotFading())
        {
          // Counts the board just solved: after the first and second, play goes back to phase 3
          // for a new board; the third goes to phase 6 for scoring.
          round++;
          if (round < 3)
          {
            setPhase(3);
            return;
          }
          setPhase(6);
        }
        break;
      case 7:
        if (!MusicPlayer.isNotFading())
        {
          setPhase(8);
        }
        break;
    }
  }

  /**
   * Lives and round are set before setPhase(0). screen must be assigned before any later
   * setPhase(6) writes screen.points. Points and bonus start at zero, so a game that runs out of
   * lives ends with no points.
   */
  public static void start(ScoreData scoreData)
  {
    MusicPlayer.startTrack(messageIds.length, messageIds, 10, 0, 3);
    BoardBootstrap.reset();
    lives = 5;
    round = 0;
    setPhase(0);
    needsRefresh = false;
    screen = scoreData;
    scoreData.points = 0;
    screen.bonus = 0;
  }

  /**
   * Taps in phases 0-2 and 4-6 only request a track advance, and phases 7 and 8 ignore taps. In
   * phase 3 only a cell not yet revealed is scored; a negative result from findCell or a repeated
   * tap does nothing.
   */
  public static void onPlace(Point2D point)
  {
    switch (phase)
    {
      case 0:
      case 1:
      case 2:
      case 5:
      case 4:
      case 6:
        needsRefresh = true;
        break;
      case 3:
        int cell = BoardGrid.findCell(point);
        if (cell >= 0 && !revealed[cell])
        {
          boolean isCorrect = isTarget(cell);
          if (isCorrect)
          {
            CommandQueue.setEventCode(0x4f4);
            hits++;

            // Solved once every target is hit: a board with 6 targets needs six correct taps.
            if (hits >= targets.length)
            {
              setPhase(5);

              phaseDeadline = elapsedTime + 1000;
            }
            else if (MersenneTwister.nextIntInRange(0, 1) == 0)
            {
              // Track 5 plays only when the random draw returns 0, so not every correct tap plays
              // it.
              MusicPlayer.switchTrack(5, 0, true, true);
              MusicPlayer.rewind();
            }
          }
          else
          {
            // A miss that uses the last life ends the game in phase 4. Otherwise track 6 plays,
            // and the near-miss check below may set a channel parameter.
            lives--;
            if (lives <= 0)
            {
              MusicPlayer.switchTrack(7, 0, true, true);
              MusicPlayer.rewind();
              setPhase(4);
              phaseDeadline = elapsedTime + 1000;
            }
            else
            {
              MusicPlayer.switchTrack(6, 0, true, true);
              // flag: the missed cell lies between two targets, horizontally or vertically
              boolean flag = false;
              // Cells in the first and last columns skip the horizontal test.
              if (cell % BoardGrid.gridSize > 0 && cell % BoardGrid.gridSize < BoardGrid.gridSize - 1)
              {
                flag = isTarget(cell - 1) && isTarget(cell + 1);
              }
              // Top-row and bottom-row cells skip the vertical test. Otherwise both the cell above
              // and the cell below must be targets, which sets flag even if the horizontal test
              // failed. With gridSize 6 and pattern 1, a miss on cell 19 sits between targets 13
              // and 25, so flag is true.
              if ((cell < BoardGrid.gridSize) || (cell >= revealed.length - BoardGrid.gridSize)
                      || !isTarget(cell - BoardGrid.gridSize) || !isTarget(cell + BoardGrid.gridSize))
              {
              }
              else
              {
                flag = true;
              }
              // A near miss changes channel 0 only when this draw also returns 0.
              if (flag && MersenneTwister.nextIntInRange(0, 3) == 0)
              {
                MusicPlayer.setChannelParam(0, 1);
              }
              MusicPlayer.rewind();
            }
          }
          // Runs for hits and misses alike, including the miss that ends the game, so every scored
          // cell is passed to setCellActive and marked revealed.
          BoardGrid.setCellActive(cell, isCorrect);
          revealed[cell] = true;
        }
        break;
    }
  }

  /**
   * Writes the run lengths of one row (isRow) or column into result in order, with -1 in unused
   * slots. result is cleared first because setPhase reuses one array for every line. With gridSize
   * 6 and pattern 2, row 2 (cells 12-17) has targets 12-16, giving {5,-1,-1}; column 0 (cells 0,
   * 6, ..., 30) has targets 6, 12 and 18, giving {3,-1,-1}.
   */
  private static void countRuns(boolean isRow, int index, int[] result)
  {
    for (int i = 0; i < result.length; i++)
    {
      result[i] = -1;
    }
    int count = 0;
    int resultIdx = 0;
    for (int i = 0; i < BoardGrid.gridSize; i++)
    {
      int cellIdx;
      if (isRow)
      {
        cellIdx = i + BoardGrid.gridSize * index;
      }
      else
      {
        cellIdx = i * BoardGrid.gridSize + index;
      }
      if (isTarget(cellIdx))
      {
        count++;
      }
      else if (count > 0)
      {
        result[resultIdx] = count;
        resultIdx++;
        count = 0;
      }
    }
    // Stores a run that reaches the end of the line, since no non-target cell follows to close it.
    if (count > 0)
    {
      result[resultIdx] = count;
    }
  }

  /**
   * Becomes true only after phase 7's track ends; GameScene checks it every frame.
   */
  public static boolean isFinished()
  {
    return phase == 8;
  }

  /**
   * Linear search of targets; any index not listed, including one off the board, gives false.
   */
  private static boolean isTarget(int cell)
  {
    boolean found = false;
    for (int i = 0; i < targets.length; i++)
    {
      if (targets[i] == cell)
      {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Entry actions for each phase; phases 4, 7 and 8 only set the field. Both update and onPlace
   * call this, so changing an entry action affects both paths.
   */
  private static void setPhase(int newPhase)
  {
    phase = newPhase;
    switch (phase)
    {
      case 0:
        MusicPlayer.switchTrack(1, 0, true, true);
        MusicPlayer.rewind();
        break;
      case 1:
        MusicPlayer.switchTrack(2, 0, true, true);
        MusicPlayer.rewind();
        break;
      case 2:
        MusicPlayer.switchTrack(3, 0, true, true);
        MusicPlayer.rewind();
        break;
      case 3:
        BoardBootstrap.reset();
        int pat;
        // Each mode draws from its own third of patterns. With 46 entries the bounds are 0 and 15
        // for mode 0, 15 and 30 for mode 1, and 30 and 45 for mode 2; any other mode uses pattern
        // 0.
        if (forcedPattern < 0)
        {
          if (ServiceConfig.mode == 0)
          {
            pat = MersenneTwister.nextIntInRange(0, patterns.length / 3);
          }
          else if (ServiceConfig.mode == 1)
          {
            pat = MersenneTwister.nextIntInRange(patterns.length / 3,
                    (patterns.length * 2) / 3);
          }
          else if (ServiceConfig.mode == 2)
          {
            pat = MersenneTwister.nextIntInRange((patterns.length * 2) / 3,
                    patterns.length - 1);
          }
          else
          {
            pat = 0;
          }
        }
        else
        {
          pat = forcedPattern;
        }
        // Clamping keeps a forcedPattern or random value outside the table from indexing past
        // either end.
        patternIndex = Math.max(0, Math.min(patterns.length - 1, pat));
        targets = patterns[patternIndex];
        // Holds up to three runs per line; countRuns clears it before each use.
        int[] counts = new int[3];
        for (int i = 0; i < BoardGrid.gridSize; i++)
        {
          countRuns(true, i, counts);
          BoardGrid.setRowText(true, i, counts);
          countRuns(false, i, counts);
          BoardGrid.setRowText(false, i, counts);
        }
        // Allocated again for each board so marks from the previous board do not carry over.
        revealed = new boolean[BoardGrid.gridSize * BoardGrid.gridSize];
        for (int i = 0; i < revealed.length; i++)
        {
          revealed[i] = false;
        }
        hits = 0;
        break;
      case 5:
        CommandQueue.setEventCode(0x4f2);
        MusicPlayer.switchTrack(8, 0, true, true);
        MusicPlayer.rewind();
        break;
      case 6:
        MusicPlayer.switchTrack(9, 0, true, true);
        MusicPlayer.rewind();
        CommandQueue.setEventCode(0x528);
        // Sets rather than adds the points for the mode: mode 0 gives 60, mode 1 gives 100 and
        // mode 2 gives 140. The same number is shown as floating text at 640, 384.
        screen.points = speedLevels[ServiceConfig.mode];
        FloatingTextLayer.addText(speedLevels[ServiceConfig.mode],
                640, 384);
        break;
    }
  }
}
