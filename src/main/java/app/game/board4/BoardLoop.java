/*
 * Runs one static, phase-driven board game: start() resets state and loads level 0, update(dt)
 * advances the tick count and the timed waits, and onTouch, advancePhase, stepForward and stepBack
 * move the game along from input. In phase 1 the player toggles up to three entries in revealed,
 * and confirming builds Selection.selected and a count-by-9 Selection.grid. Each round then plays
 * every chosen entry in turn through aiming (phases 3 to 5), a Mover run (phase 6) and results
 * (phases 7 and 8), storing the try count in grid[step][round]. setMode queues a mode that update
 * hands to MusicPlayer once TeamSpriteManager is idle, and most waits hold while one is pending.
 * After round 9, phases 9 and 10 lead to phase 11, which isFinished reports.
 */
package app.game.board4;

import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.economy.bearing.Bearing;
import app.geometry2.Point2D;
import app.mathutil.EvtaNex;
import app.mathutil.TrigTable;
import app.minigame4.ScoreData;
import app.ui.sprite.GameScreen;
import app.ui.sprite.ScoreDrawer;
import app.ui.sprite.StatusPanel;
import app.ui.sprite.TeamSpriteManager;
import app.ui.sprite.ToggleController;
import app.ui.sprite.Viewport;
import app.ui.sprite.WaveEffect;

import java.lang.reflect.Array;

public final class BoardLoop
{
    /**
     * Scale values for the phase 6 target: zoomMin and zoomMax bound the first moveTo argument
     * through spin, and zoomBase scales the tilt shift. start() halves all three once when
     * ServiceConfig.paused is set, e.g. 1474560 becomes 737280.
     */
    private static int zoomBase = 1474560;
    private static int phase;
    /**
     * Sum of every dt passed to update since start(); compared with nextStepTick for the timed
     * waits.
     */
    private static long ticks;
    private static boolean pending;
    private static boolean flagSet;
    private static int mode;
    private static int modeTimer;
    private static boolean active;
    /**
     * True from setMode until update has handed the mode to MusicPlayer; several phases wait on
     * it.
     */
    private static boolean busy;
    /**
     * Tick count that phases 2, 7 and 10 must pass before moving on, set 1000 or 1500 ahead.
     */
    private static long nextStepTick;
    /**
     * Round index 0 to 8, used as the grid column; reaching 9 ends play.
     */
    private static int round;
    /**
     * Index in revealed of the entry being played, set by updateCursor from step.
     */
    private static int cursor;
    /**
     * Score record passed to start(); phase 9 writes its points.
     */
    private static ScoreData viewport;
    private static boolean firstRun;
    /**
     * Count of true entries in revealed, kept current by onTouch; also the number of steps in each
     * round.
     */
    private static int pairsOpen;
    private static int zoomMin = 32768;
    private static int tilt;
    private static int offset;
    /**
     * Aim attempts in the current step, raised on each entry to phase 4, written to the grid and
     * zeroed when the step ends.
     */
    private static int tries;
    public static int zoomMax = 622592;
    private static int spin;
    private static boolean levelStarted;
    private static boolean sentOnce;
    /**
     * Position among the chosen entries being played, used as the grid row.
     */
    private static int step;

    public static int getPhase()
    {
        return phase;
    }

    /**
     * Drops the static level and selection data; start() must run again before update or onTouch,
     * since revealed is left null.
     */
    public static void reset()
    {
        GameScreen.dispose();
        Mover.reset();
        if (Selection.grid != null)
            for (int i = 0; i < Selection.grid.length; i++)
                Selection.grid[i] = null;
        Selection.grid = null;
        Selection.selected = null;
        if (FontData.initialized != null)
            for (int i = 0; i < FontData.initialized.length; i++)
                FontData.initialized[i] = null;
        FontData.initialized = null;
        FontData.spacing = null;
        FontData.rowWidth = null;
        FontData.shops = null;
        FontData.columnOffsetA = null;
        TrackLoader.reset();
        revealed = null;
    }

    public static void update(final int dt)
    {
        ticks += dt;

        // Sends a mode queued by setMode only once TeamSpriteManager is idle; if setMode ran
        // several times meanwhile, only the latest mode and its flags are sent.
        if (busy && TeamSpriteManager.isIdle())
        {
            final boolean flag = flagSet;
            MusicPlayer.switchTrack(mode, 0, pending, active);
            MusicPlayer.setChannelParam(0, cursor);
            MusicPlayer.setChannelParam(1, modeTimer);
            MusicPlayer.rewind();
            busy = false;
        }

        switch (phase)
        {
            case 0:
                // Waits for MusicPlayer.isNotFading() to turn false and for no queued mode before
                // opening selection.
                if (!MusicPlayer.isNotFading() && !busy)
                    setPhase(1);
                break;
            case 1:
                if (pairsOpen > 0) ToggleController.setToggled(true);
                else ToggleController.setToggled(false);
                break;
            case 2:
                // Starts aiming once the 1500 ticks set by setPhase(2) have passed and audio and
                // screen are idle; the offset from snapToTrack becomes the angle phase 3 shows.
                if (ticks > nextStepTick && !MusicPlayer.isNotFading() && !GameScreen.isBusy() && !busy)
                {
                    final Point2D pos = Mover.getCameraOffset();
                    GameScreen.moveCursor(pos.x, pos.y);
                    offset = Mover.snapToTrack();
                    setPhase(3);
                }
                break;
            case 3:
            {
                // Phases 3 to 5 keep the cursor and viewport on the camera; stepForward and
                // stepBack change offset only in phase 3.
                final Point2D pos = Mover.getCameraOffset();
                GameScreen.setCursor(pos.x, pos.y);
                Viewport.setAngle(offset);
                Viewport.setOffset(pos);
                break;
            }
            case 4:
            {
                final Point2D pos = Mover.getCameraOffset();
                GameScreen.setCursor(pos.x, pos.y);
                Viewport.setAngle(offset);
                Viewport.setOffset(pos);
                break;
            }
            case 5:
            {
                final Point2D pos = Mover.getCameraOffset();
                GameScreen.setCursor(pos.x, pos.y);
                Viewport.setAngle(offset);
                Viewport.setOffset(pos);
                break;
            }
            case 6:
            {
                MusicPlayer.reseed();
                final Point2D pos = Mover.getCameraOffset();
                final int remaining = Mover.getRemaining();
                final int heading = Mover.getHeading();
                // Places the cursor ahead of the camera along the heading, by remaining times 16
                // scaled through the sine and cosine tables, so it leads the mover while it runs.
                final int dx = EvtaNex.fixedMul(remaining * 16, TrigTable.sinTable[heading]) >> 16;
                final int dy = EvtaNex.fixedMul(remaining * 16, TrigTable.cosTable[heading]) >> 16;
                GameScreen.setCursor(pos.x + dx, pos.y + dy);
                Mover.step(dt);
                if (!Mover.isMoving())
                {
                    // A finished run ends the step and records its tries; a single try selects
                    // mode 12.
                    if (Mover.isFinished())
                    {
                        if (tries == 1) setMode(12);
                        else setMode(11);
                        if (MersenneTwister.nextIntInRange(0, 3) < 3)
                            CommandQueue.releaseSlot(1338);
                        offset = Mover.snapToTrack();
                        nextStepTick = ticks + 1000L;
                        Selection.setCell(step, round, tries);
                        tries = 0;
                        setPhase(7);
                        break;
                    }
                    setMode(10);
                    // Nine tries is the cap: the step ends unfinished with 9 recorded; otherwise
                    // play returns to aiming in phase 3.
                    if (tries == 9)
                    {
                        offset = Mover.snapToTrack();
                        nextStepTick = ticks + 1000L;
                        Selection.setCell(step, round, tries);
                        tries = 0;
                        setPhase(7);
                        break;
                    }
                    offset = Mover.snapToTrack();
                    setPhase(3);
                }
                break;
            }
            case 7:
                // Waits the 1000 ticks set when the run ended, then shows results in phase 8,
                // where advancePhase takes over.
                if (ticks > nextStepTick && !MusicPlayer.isNotFading() && !GameScreen.isBusy() && !busy)
                {
                    WaveEffect.release();
                    setPhase(8);
                }
                break;
            case 8:
                if (ticks > nextStepTick && !MusicPlayer.isNotFading() && !busy) {}
                break;
            case 9:
                // Phases 9 and 10 lead to the terminal phase 11 once audio and the tick wait
                // allow.
                if (!MusicPlayer.isNotFading() && !busy)
                    setPhase(10);
                break;
            case 10:
                if (ticks > nextStepTick && !MusicPlayer.isNotFading())
                    setPhase(11);
                break;
        }
    }

    public static void onTouch(final int x, final int y)
    {
        switch (phase)
        {
            // Outside selection, a touch in phases 0, 8 and 9 only advances MusicPlayer.
            case 0:
            case 8:
            case 9:
                MusicPlayer.nextTrack();
                break;
            case 1:
                final int cell = GameScreen.pickCell(x, y);
                // A HUD touch confirms the choice and takes priority over the cell pick; with
                // nothing chosen it is ignored.
                if (GameScreen.hitHud(x, y))
                {
                    if (pairsOpen > 0)
                    {
                        step = 0;
                        final boolean[] revealedCopy = revealed;
                        int count = 0;
                        // Example: revealed {true, false, true} gives selected {0, 2} and a 2 by 9
                        // grid, one row per chosen entry and one column per round.
                        for (int idx = 0; idx < revealedCopy.length; idx++)
                            if (revealedCopy[idx]) count++;
                        Selection.selected = new int[count];
                        int out = 0;
                        for (int i = 0; i < revealedCopy.length; i++)
                            if (revealedCopy[i]) { Selection.selected[out] = i; out++; }
                        final int[] dims = {count, 9};
                        Selection.grid = (int[][])Array.newInstance(int.class, dims);
                        setMode(3);
                        setPhase(2);
                    }
                    break;
                }

                // Any other touch toggles one of the three entries, updating its sprite and
                // pairsOpen; cells outside the range are ignored.
                if (cell >= 0 && cell < revealed.length)
                {
                    revealed[cell] = !revealed[cell] ? true : false;
                    TeamSpriteManager.setActive(cell, revealed[cell]);
                    if (revealed[cell])
                        pairsOpen++;
                    else
                        pairsOpen--;
                }
                break;
        }
    }
    /**
     * Which of the three selectable entries are chosen; allocated by start() and nulled by
     * reset().
     */
    private static boolean[] revealed;
    /**
     * Guards the one-time halving of the zoom values across repeated start() calls.
     */
    private static boolean configuredFlag = false;

    /**
     * Resets all counters, loads level 0 and enters phase 0; stats is kept for the final score,
     * with its points and bonus zeroed.
     */
    public static void start(final ScoreData stats)
    {
        if (!configuredFlag)
        {
            configuredFlag = true;
            if (ServiceConfig.paused)
            {
                zoomMin /= 2;
                zoomMax /= 2;
                zoomBase /= 2;
            }
        }

        MusicPlayer.startTrack(cardSprites.length, cardSprites, 18, 0, 3);
        nextStepTick = 1000L;
        ticks = 0L;
        tilt = 0;
        spin = 0;
        offset = 0;
        pairsOpen = 0;
        round = 0;
        cursor = 0;
        step = 0;
        tries = 0;
        GameScreen.init();
        // setupLevel runs before revealed is allocated; it does not read revealed.
        setupLevel(round);
        revealed = new boolean[3];
        for (int i = 0; i < revealed.length; i++)
            revealed[i] = false;
        sentOnce = false;
        levelStarted = false;
        busy = false;
        firstRun = true;
        setMode(1);
        viewport = stats;
        stats.points = 0;
        viewport.bonus = 0;
        setPhase(0);
    }

    public static boolean isFinished()
    {
        // Phase 11 is only reached from phase 10 and has no handling in update, so it is terminal.
        return phase == 11;
    }

    public static void stepBack()
    {
        if (phase == 3) offset--;
    }

    /**
     * Queues a mode for update to send to MusicPlayer; busy stays true until then, holding the
     * phases that check it.
     */
    private static void setMode(final int newMode)
    {
        mode = newMode;
        modeTimer = 0;
        flagSet = false;
        pending = true;
        active = true;
        busy = true;
    }

    public static void scrollTo(final int x, final int y)
    {
        // Scales x by 3 and y by 2 before setting the cursor, e.g. (10, 10) becomes (30, 20).
        GameScreen.setCursor(x * 3, y * 2);
    }

    public static void stepForward()
    {
        if (phase == 3) offset++;
    }

    /**
     * ServiceConfig.mode shifts the level index, e.g. round 3 becomes level 9 in mode 1 and 12 in
     * mode 2. The track must load before FontData.initialized, which is sized from its point
     * count, and Mover.init runs last.
     */
    private static void setupLevel(int levelIdx)
    {
        if (ServiceConfig.mode == 1) levelIdx += 6;
        if (ServiceConfig.mode == 2) levelIdx += 9;
        WaveEffect.load(levelIdx);
        GameScreen.layoutRightBoard();
        FontData.spacing = new Bearing();
        FontData.columnOffsetA = new Bearing();
        FontData.spacing.radius = 524288;
        FontData.rowWidth = new Bearing();
        FontData.shops = new Point2D();
        TrackLoader.loadTrack(levelIdx);
        FontData.initialized = new Bearing[TrackLoader.getPointCount()];
        for (int i = 0; i < FontData.initialized.length; i++)
            FontData.initialized[i] = new Bearing(TrackLoader.getSegment(i));
        for (int i = 0; i < FontData.initialized.length; i++)
            FontData.initialized[i].radius = 524288;
        Mover.init();
    }

    /**
     * Moves aiming from phase 3 through 5 into the run, and from phase 8 to the next step once the
     * screen is idle and no mode is queued.
     */
    public static void advancePhase()
    {
        switch (phase)
        {
            case 3:
                setPhase(4);
                break;
            case 4:
                StatusPanel.getProgress();
                setPhase(5);
                break;
            case 5:
                setPhase(6);
                break;
            case 8:
                if (!GameScreen.isBusy() && !busy)
                {
                    // Steps cycle through the chosen entries within a round: with pairsOpen 2,
                    // step goes 0, 1, then back to 0 with round raised.
                    if (++step >= pairsOpen)
                    {
                        step = 0;
                        round++;
                    }
                    if (round >= 9) { setPhase(9); break; }
                    setupLevel(round);
                    offset = Mover.snapToTrack();
                    setPhase(2);
                }
                break;
        }
    }

    /**
     * Sets phase and runs its entry actions; phases without a case only change the number.
     */
    private static void setPhase(final int n)
    {
        phase = n;
        switch (n)
        {
            case 0:
                TeamSpriteManager.setState(0, cursor);
                break;
            case 2:
                ToggleController.setToggled(false);
                MusicPlayer.skipTrack();
                MusicPlayer.tick();
                updateCursor();
                // With cursor 0 to 2 the range runs from 19 to 22 up to 21 to 24; phase 8 uses 25
                // to 28 up to 27 to 30, the last index of cardSprites.
                final int from = cursor + 19;
                final int to = cursor + 22;
                MusicPlayer.startTrack(cardSprites.length, cardSprites, from, to, 3);
                // The first phase 2 entry after start() always queues mode 4; later ones may queue
                // mode 2 on a random roll.
                if (firstRun) { setMode(4); firstRun = false; }
                else if (MersenneTwister.nextIntInRange(0, 3) == 0) setMode(2);
                nextStepTick = ticks + 1500L;
                GameScreen.setStage(1);
                StatusPanel.setMode(0);
                Viewport.setFaded(false);
                TeamSpriteManager.setState(1, cursor);
                break;
            case 3:
                // Mode 6 is queued only on the first aim of a game.
                if (!sentOnce) { setMode(6); sentOnce = true; }
                GameScreen.setStage(2);
                StatusPanel.setMode(0);
                ScoreDrawer.setVisible(false);
                Viewport.setFaded(false);
                break;
            case 4:
                if (MersenneTwister.nextIntInRange(0, 4) == 0) setMode(7);
                // Each pass through phase 4 counts one try.
                tries++;
                StatusPanel.setMode(1);
                break;
            case 5:
                if (MersenneTwister.nextIntInRange(0, 4) == 0) setMode(8);
                // tilt and spin capture the StatusPanel progress at the entries to phases 5 and 6.
                tilt = StatusPanel.getProgress();
                StatusPanel.setMode(2);
                break;
            case 6:
            {
                // Mode 9 is queued once per step; entering phase 7 clears levelStarted again.
                if (!levelStarted) { setMode(9); levelStarted = true; }
                spin = StatusPanel.getProgress();
                StatusPanel.setMode(0);
                Viewport.setFaded(true);
                // Subtracting 32768 centres tilt, so a progress of 32768 passes zero to fixedMul;
                // spin picks the first moveTo argument between zoomMin and zoomMax.
                final int dy = EvtaNex.fixedMul(zoomBase, tilt - 32768) >> 16;
                Mover.moveTo(zoomMin + EvtaNex.fixedMul(zoomMax - zoomMin, spin), dy + offset);
                Mover.armRecenter(true);
                break;
            }
            case 7:
                levelStarted = false;
                nextStepTick = ticks + 1500L;
                GameScreen.setStage(1);
                StatusPanel.setMode(0);
                break;
            case 8:
                MusicPlayer.skipTrack();
                MusicPlayer.tick();
                updateCursor();
                final int from8 = cursor + 25;
                final int to8 = cursor + 28;
                MusicPlayer.startTrack(cardSprites.length, cardSprites, from8, to8, 3);
                setMode(14);
                GameScreen.setStage(3);
                ScoreDrawer.setVisible(true);
                TeamSpriteManager.setState(2, cursor);
                break;
            case 9:
                TeamSpriteManager.setState(3, cursor);
                GameScreen.setStage(0);
                // Game end sets the score to 2000 and queues mode 17; no nextStepTick is set here,
                // so phase 10 waits on the value left from earlier.
                CommandQueue.releaseSlot(1320);
                viewport.points = 2000;
                FloatingTextLayer.addText(1000, 640, 384);
                setMode(17);
                break;
        }
    }

    // Sets cursor to the index of the step-th revealed entry.
    private static void updateCursor()
    {
        // Example: revealed {true, false, true} with step 1 gives cursor 2; a step not below the
        // chosen count leaves the leftover count in cursor.
        cursor = step;
        for (int i = 0; i < revealed.length; i++)
            if (revealed[i])
            {
                if (cursor == 0) { cursor = i; return; }
                cursor--;
            }
    }
    /**
     * Sprite ids passed whole to MusicPlayer.startTrack with the index ranges chosen in start()
     * and setPhase.
     */
    private static short[] cardSprites = {13213, 13194, 13195, 13196, 13197, 13198, 13199, 13200, 13201, 13202, 13203, 13204, 13205, 13206, 13207, 13208, 13209, 13210, 13211, 13227, 13226, 13225, 13221, 13220, 13219, 13230, 13229, 13228, 13224, 13223, 13222};
}
