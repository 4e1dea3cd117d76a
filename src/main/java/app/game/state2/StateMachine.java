/*
 * Runs a static, tick-driven state machine for a multi-round aiming sequence over up to three
 * selectable slots. start resets all shared fields, loads round 0 and enters state 0. From then
 * on, update(ticks) polls timers and collaborators each frame, while onTap, advanceState,
 * advanceStep and undoStep react to input. Every transition goes through setState, which runs that
 * state's entry actions. beginPhase only queues a track change; update applies it once SlotGroup
 * is settled, and most waiting states hold until then. isFinished reports state 11, and
 * releaseResources drops what setupLevel and onTap allocated.
 */
package app.game.state2;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.hud.ButtonBar;
import app.game.hud.CameraControl;
import app.game.hud.DigitDisplay;
import app.game.hud.GameScreen;
import app.game.hud.MeterPanel;
import app.game.hud.ScoreLabels;
import app.game.hud.SlotGroup;
import app.geometry.Point;
import app.geometry.heading.AimVector;
import app.minigame.ScoreState;
import app.util.EvtaNex;
import app.util.TrigTable;

import java.lang.reflect.Array;

public final class StateMachine {
    /**
     * Current state code, 0 to 11; it is changed only through setState so that entry actions
     * always run.
     */
    private static int state;
    /**
     * Round number; reaching 9 in advanceState ends the rounds via state 9, and it is the column
     * written in CellTable.cellGrid.
     */
    private static int round;
    /**
     * Aim angle taken from PathFollower.getMoverAngle, nudged by advanceStep and undoStep while in
     * state 3, and added to the aim offset when the shot starts.
     */
    private static int stepIndex;
    /**
     * Position among the selected slots; it is the row written in CellTable.cellGrid and the input
     * to updateBaseIndex.
     */
    private static int subStep;
    private static long elapsedTicks;
    /**
     * Tick deadline that the waiting states compare against elapsedTicks; it is set 1500 ticks
     * ahead when entering states 2 and 7.
     */
    private static long nextStepTime;
    /**
     * scaleLow and scaleHigh bound the shot strength, which is interpolated between them by the
     * meter reading in setState(6); scaleMax scales the aim offset. All three are halved once in
     * start when ServiceConfig.pendingSync is set.
     */
    private static int scaleLow = 32768;
    public static int scaleHigh = 622592;
    private static int scaleMax = 1474560;
    /**
     * Stage queued by beginPhase and handed to MusicPlayer.switchTrack in update; a later
     * beginPhase before that update overwrites it.
     */
    private static int pendingStage;
    /**
     * Kept equal to the number of true entries in selectedCells by the toggle in onTap.
     */
    private static int selectedCount;
    /**
     * Shots taken on the current slot, incremented on each entry to state 4; stored into the grid
     * and reset to 0 when the slot is done, which happens at arrival or on the ninth miss.
     */
    private static int comboCount;
    private static int frameCounter;
    private static boolean flagC;
    /**
     * Meter progress captured on entering state 5; it drives the aim offset in state 6.
     */
    private static int lastRoll;
    /**
     * Meter progress captured on entering state 6; it interpolates the shot strength.
     */
    private static int lastReading;
    private static boolean needsRedraw;
    private static boolean pendingFlush;
    /**
     * Makes phase 9 play only on the first shot of a slot; setState(7) clears it.
     */
    private static boolean bonusShown;
    /**
     * Makes phase 6 play only on the first entry to state 3 after start.
     */
    private static boolean introPlayed;
    /**
     * True from beginPhase until update applies the queued switch; states 0, 2, 7, 8 and 9 will
     * not advance while it is set.
     */
    private static boolean transitionPending;
    /**
     * The first entry to state 2 after start always queues phase 4; later entries queue phase 2
     * only when the roll is 0.
     */
    private static boolean firstRun;
    /**
     * Slot index of the subStep-th selected slot, computed by updateBaseIndex; it offsets the
     * tileCodes ranges and is passed to SlotGroup and MusicPlayer.
     */
    private static int baseIndex;
    private static boolean scalesAdjusted = false;
    /**
     * One toggle flag per slot, sized 3 in start and flipped by taps in state 1.
     */
    private static boolean[] selectedCells;
    /**
     * There are 31 codes, passed whole to MusicPlayer.startWithLoop with different start and end
     * indices. The largest end index used is baseIndex 2 plus 28, which is 30, the last entry.
     */
    private static short[] tileCodes = { 13213, 13194, 13195,
            13196, 13197, 13198, 13199, 13200, 13201, 13202,
            13203, 13204, 13205, 13206, 13207, 13208, 13209,
            13210, 13211, 13227, 13226, 13225, 13221, 13220,
            13219, 13230, 13229, 13228, 13224, 13223,
            13222 };
    /**
     * ScoreState given to start; state 9 writes its score.
     */
    private static ScoreState viewport;

    public static int getState() {
        return state;
    }

    /**
     * Nulls every row before dropping the outer arrays. Afterwards update and the input methods
     * must not run until start calls setupLevel and onTap rebuilds the grid.
     */
    public static void releaseResources() {
        GameScreen.release();
        PathFollower.release();
        int index;
        if (CellTable.cellGrid != null) {
            for (index = 0; index < CellTable.cellGrid.length; ++index) {
                CellTable.cellGrid[index] = null;
            }
        }

        CellTable.cellGrid = null;
        CellTable.selectedIndices = null;
        if (PathState.walls != null) {
            for (index = 0; index < PathState.walls.length; ++index) {
                PathState.walls[index] = null;
            }
        }

        PathState.walls = null;
        PathState.walker = null;
        PathState.probe = null;
        PathState.hitPoint = null;
        PathState.ghost = null;
        PathLoader.release();
        selectedCells = null;
    }

    /**
     * Per-frame driver. First it applies any queued phase, then it polls the condition of the
     * current state; ticks accumulate into elapsedTicks for every deadline check.
     */
    public static void update(int ticks) {
        elapsedTicks += ticks;
        Point vec;
        int remaining;
        int heading;
        int offsetX;
        // A phase queued by beginPhase waits here until SlotGroup reports it is settled. Clearing
        // transitionPending is what lets the waiting states proceed.
        if (transitionPending && SlotGroup.isSettled()) {
            MusicPlayer.switchTrack(pendingStage, 0, needsRedraw,
                    pendingFlush);
            MusicPlayer.setChannelParam(0, baseIndex);
            MusicPlayer.setChannelParam(1, frameCounter);
            MusicPlayer.stopAll();
            transitionPending = false;
        }

        switch (state) {
        // The confirm button is usable only while at least one slot is selected.
        case 1:
            if (selectedCount > 0) {
                ButtonBar.setActive(true);
            } else {
                ButtonBar.setActive(false);
            }
            break;
        case 2:
            // Waits out the 1500-tick delay from setState(2) and any busy music or screen, then
            // snaps the cursor to the camera and takes the mover's angle as the starting aim.
            if (elapsedTicks > nextStepTime
                    && !MusicPlayer.isRunning()
                    && !GameScreen.isBusy()
                    && !transitionPending) {
                vec = PathFollower.getCameraPosition();
                GameScreen.moveCursor(vec.x, vec.y);
                stepIndex = PathFollower.getMoverAngle();
                setState(3);
            }
            break;
        // States 3 to 5 only keep the cursor and camera on the path position; advanceState moves
        // through them, and stepIndex can change only in state 3.
        case 3:
            vec = PathFollower.getCameraPosition();
            GameScreen.setCursor(vec.x, vec.y);
            CameraControl.setAngle(stepIndex);
            CameraControl.setPosition(vec);
            break;
        case 4:
            vec = PathFollower.getCameraPosition();
            GameScreen.setCursor(vec.x, vec.y);
            CameraControl.setAngle(stepIndex);
            CameraControl.setPosition(vec);
            break;
        case 5:
            vec = PathFollower.getCameraPosition();
            GameScreen.setCursor(vec.x, vec.y);
            CameraControl.setAngle(stepIndex);
            CameraControl.setPosition(vec);
            break;
        // The shot is in flight: the cursor leads the mover along its heading until PathFollower
        // stops it.
        case 6:
            MusicPlayer.initRandom();
            vec = PathFollower.getCameraPosition();
            remaining = PathFollower.getRemaining();
            heading = PathFollower.getHeading();
            // Offset the cursor along the current heading (fixed-point)
            offsetX = EvtaNex.mulFixed(remaining * 16,
                    TrigTable.sin[heading]) >> 16;
            int offsetY = EvtaNex.mulFixed(remaining * 16,
                    TrigTable.cos[heading]) >> 16;
            GameScreen.setCursor(vec.x + offsetX, vec.y + offsetY);
            // Advancing after placing the cursor means the next frame shows the new position.
            PathFollower.advance(ticks);
            if (!PathFollower.isMoving()) {
                // Arrival records the shot count in the grid, for example 4 after three misses,
                // and plays phase 12 for a first-shot arrival or 11 otherwise.
                if (PathFollower.isArrived()) {
                    if (comboCount == 1) {
                        beginPhase(12);
                    } else {
                        beginPhase(11);
                    }

                    int roll = MersenneTwister.nextRange(0, 3);
                    if (roll < 3) {
                        ActionQueue.scheduleWithDefault(1338);
                    }

                    stepIndex = PathFollower.getMoverAngle();
                    nextStepTime = elapsedTicks + 1000L;
                    CellTable.setCell(subStep, round, comboCount);
                    comboCount = 0;
                    setState(7);
                } else {
                    // On a miss, the ninth shot still closes the slot with 9 recorded; otherwise
                    // aiming resumes in state 3 and comboCount is kept.
                    beginPhase(10);
                    if (comboCount == 9) {
                        stepIndex = PathFollower.getMoverAngle();
                        nextStepTime = elapsedTicks + 1000L;
                        CellTable.setCell(subStep, round, comboCount);
                        comboCount = 0;
                        setState(7);
                    } else {
                        stepIndex = PathFollower.getMoverAngle();
                        setState(3);
                    }
                }
            }
            break;
        // After the pause, the digit display is released and the summary of state 8 begins.
        case 7:
            if (elapsedTicks > nextStepTime && !MusicPlayer.isRunning()
                    && !GameScreen.isBusy() && !transitionPending) {
                DigitDisplay.release();
                setState(8);
            }
            break;
        // Leaving state 8 happens in advanceState, not here.
        case 8:
            if (elapsedTicks > nextStepTime && !MusicPlayer.isRunning()
                    && !transitionPending) {
                ;
            }
            break;
        case 9:
            if (!MusicPlayer.isRunning() && !transitionPending) {
                setState(10);
            }
            break;
        case 10:
            if (elapsedTicks > nextStepTime && !MusicPlayer.isRunning()) {
                setState(11);
            }
            break;
        // The intro ends once its music and any queued phase are done, which opens slot selection.
        case 0:
            if (!MusicPlayer.isRunning() && !transitionPending) {
                setState(1);
            }
        }

    }

    /**
     * States 0, 8 and 9 pass a tap to MusicPlayer.playNext. In state 1 a tap either confirms or
     * toggles a slot.
     */
    public static void onTap(int x, int y) {
        int cell;
        int index;
        switch (state) {
        case 0:
        case 8:
        case 9:
            MusicPlayer.playNext();
            break;
        case 1:
            cell = GameScreen.mapPoint(x, y);
            // The confirm area is tested before the slot mapping, so a tap there never toggles a
            // slot, and confirming with nothing selected does nothing.
            if (GameScreen.hitTest(x, y)) {
                if (selectedCount > 0) {
                    subStep = 0;
                    boolean[] cells = selectedCells;
                    int count = 0;

                    int position;
                    // Two passes compact the flags into indices; for flags {true,false,true} this
                    // gives selectedIndices [0,2] and a 2 by 9 grid.
                    for (position = 0; position < cells.length; ++position) {
                        if (cells[position]) {
                            ++count;
                        }
                    }

                    CellTable.selectedIndices = new int[count];
                    position = 0;

                    for (index = 0; index < cells.length; ++index) {
                        if (cells[index]) {
                            CellTable.selectedIndices[position] = index;
                            ++position;
                        }
                    }

                    index = count;
                    int[] dimensions = new int[2];
                    dimensions[0] = index;
                    dimensions[1] = 9;
                    // Creates a zero-filled int[count][9]: one row per selected slot and one
                    // column per round.
                    CellTable.cellGrid = (int[][]) Array.newInstance(Integer.TYPE, dimensions);
                    beginPhase(3);
                    setState(2);
                }
            } else if (cell >= 0 && cell < selectedCells.length) {
                selectedCells[cell] = !selectedCells[cell];
                SlotGroup.setHighlight(cell, selectedCells[cell]);
                if (selectedCells[cell]) {
                    ++selectedCount;
                } else {
                    --selectedCount;
                }
            }
        }

    }

    /**
     * The parameter named state shadows the int field, so setState and the class-qualified
     * viewport assignment are what reach the static fields.
     */
    public static void start(ScoreState state) {
        int index;
        // Halve the launch scales once when the config flag is set
        if (!scalesAdjusted) {
            scalesAdjusted = true;
            if (ServiceConfig.pendingSync) {
                scaleLow /= 2;
                scaleHigh /= 2;
                scaleMax /= 2;
            }
        }

        MusicPlayer.startWithLoop(tileCodes.length, tileCodes, 18, 0, 3);
        nextStepTime = 1000L;
        elapsedTicks = 0L;
        lastRoll = 0;
        lastReading = 0;
        stepIndex = 0;
        selectedCount = 0;
        round = 0;
        baseIndex = 0;
        subStep = 0;
        comboCount = 0;
        GameScreen.init();
        // Round 0 is loaded here so that PathState and PathFollower exist before any state polls
        // them.
        setupLevel(round);
        selectedCells = new boolean[3];
        for (index = 0; index < selectedCells.length; ++index) {
            selectedCells[index] = false;
        }

        introPlayed = false;
        bonusShown = false;
        transitionPending = false;
        firstRun = true;
        beginPhase(1);
        StateMachine.viewport = state;
        state.score = 0;
        state.bonus = 0;
        setState(0);
    }

    public static boolean isFinished() {
        return state == 11;
    }

    /**
     * undoStep and advanceStep adjust the aim only in state 3 and apply no bound to stepIndex.
     */
    public static void undoStep() {
        if (state == 3) {
            --stepIndex;
        }

    }

    /**
     * Only queues the stage; update performs the switch. For example, confirming on the first run
     * queues phase 3 and then phase 4 from setState(2) before any update, so phase 4 is the one
     * applied.
     */
    private static void beginPhase(int stage) {
        pendingStage = stage;
        frameCounter = 0;
        flagC = false;
        needsRedraw = true;
        pendingFlush = true;
        transitionPending = true;
    }

    public static void scrollToCell(int x, int y) {
        GameScreen.setCursor(x * 3, y * 2);
    }

    public static void advanceStep() {
        if (state == 3) {
            ++stepIndex;
        }

    }

    /**
     * ServiceConfig.state shifts the loaded level: 1 adds 6 and 2 adds 9, so round 2 with state 2
     * loads level 11.
     */
    private static void setupLevel(int level) {
        int index = 0;
        if (ServiceConfig.state == 1) {
            level += 6;
        }

        if (ServiceConfig.state == 2) {
            level += 9;
        }

        DigitDisplay.load(level);
        GameScreen.layoutSidePanel();
        PathState.walker = new AimVector();
        PathState.ghost = new AimVector();
        PathState.walker.scale = 524288;
        PathState.probe = new AimVector();
        PathState.hitPoint = new Point();
        // PathLoader must be loaded before getPointCount sizes the walls. PathFollower.init runs
        // last because it follows the freshly built PathState.
        PathLoader.load(level);
        PathState.walls = new AimVector[PathLoader.getPointCount()];

        for (index = 0; index < PathState.walls.length; ++index) {
            PathState.walls[index] = new AimVector(PathLoader.getSegment(index));
        }

        for (index = 0; index < PathState.walls.length; ++index) {
            PathState.walls[index].scale = 524288;
        }

        PathFollower.init();
    }

    /**
     * Advances the shot steps 3 to 4 to 5 to 6, each entry capturing the meter. In state 8 it
     * moves to the next slot or round once the screen and phase queue are idle.
     */
    public static void advanceState() {
        switch (state) {
        case 3:
            setState(4);
            break;
        case 4:
            MeterPanel.getProgress();
            setState(5);
            break;
        case 5:
            setState(6);
            break;
        case 8:
            if (!GameScreen.isBusy() && !transitionPending) {
                // subStep wraps at selectedCount and then bumps round; with two slots, subStep
                // goes 0, 1, then back to 0 with round + 1.
                ++subStep;
                if (subStep >= selectedCount) {
                    subStep = 0;
                    ++round;
                }

                if (round >= 9) {
                    setState(9);
                } else {
                    setupLevel(round);
                    stepIndex = PathFollower.getMoverAngle();
                    setState(2);
                }
            }
        }

    }

    /**
     * The field is assigned before the entry actions, so anything these calls read through
     * getState already sees the new state.
     */
    private static void setState(int state) {
        StateMachine.state = state;
        int rangeStart;
        int rangeEnd;
        int roll;
        switch (state) {
        case 0:
            SlotGroup.setMode(0, baseIndex);
            break;
        case 2:
            ButtonBar.setActive(false);
            MusicPlayer.playPrevious();
            MusicPlayer.update();
            // baseIndex must be refreshed before it offsets the range; with baseIndex 1 the range
            // passed is 20 to 23.
            updateBaseIndex();
            rangeStart = baseIndex + 19;
            rangeEnd = baseIndex + 22;
            MusicPlayer.startWithLoop(tileCodes.length, tileCodes, rangeStart,
                    rangeEnd, 3);
            if (firstRun) {
                beginPhase(4);
                firstRun = false;
            } else {
                roll = MersenneTwister.nextRange(0, 3);
                if (roll == 0) {
                    beginPhase(2);
                }
            }

            nextStepTime = elapsedTicks + 1500L;
            GameScreen.selectLevel(1);
            MeterPanel.setMode(0);
            CameraControl.setFaded(false);
            SlotGroup.setMode(1, baseIndex);
            break;
        case 3:
            if (!introPlayed) {
                beginPhase(6);
                introPlayed = true;
            }

            GameScreen.selectLevel(2);
            MeterPanel.setMode(0);
            ScoreLabels.setVisible(false);
            CameraControl.setFaded(false);
            break;
        case 4:
            roll = MersenneTwister.nextRange(0, 4);
            if (roll == 0) {
                beginPhase(7);
            }

            ++comboCount;
            MeterPanel.setMode(1);
            break;
        case 5:
            roll = MersenneTwister.nextRange(0, 4);
            if (roll == 0) {
                beginPhase(8);
            }

            lastRoll = MeterPanel.getProgress();
            MeterPanel.setMode(2);
            break;
        case 6:
            if (!bonusShown) {
                beginPhase(9);
                bonusShown = true;
            }

            lastReading = MeterPanel.getProgress();
            MeterPanel.setMode(0);
            CameraControl.setFaded(true);
            // lastRoll is taken relative to 32768 to scale scaleMax into an offset that is added
            // to stepIndex. The strength interpolates from scaleLow toward scaleHigh by
            // lastReading.
            int aimOffset = EvtaNex.mulFixed(scaleMax, lastRoll - 32768) >> 16;
            PathFollower.startMove(scaleLow + EvtaNex
                    .mulFixed(scaleHigh - scaleLow, lastReading), aimOffset + stepIndex);
            PathFollower.requestTarget(true);
            break;
        case 7:
            // Clearing the flag lets the next slot's first shot play phase 9 again.
            bonusShown = false;
            nextStepTime = elapsedTicks + 1500L;
            GameScreen.selectLevel(1);
            MeterPanel.setMode(0);
            break;
        case 8:
            MusicPlayer.playPrevious();
            MusicPlayer.update();
            updateBaseIndex();
            rangeStart = baseIndex + 25;
            rangeEnd = baseIndex + 28;
            MusicPlayer.startWithLoop(tileCodes.length, tileCodes, rangeStart,
                    rangeEnd, 3);
            beginPhase(14);
            GameScreen.selectLevel(3);
            ScoreLabels.setVisible(true);
            SlotGroup.setMode(2, baseIndex);
            break;
        // End of the rounds: the score is set to 2000 and phase 17 is queued; update then moves
        // through states 10 and 11.
        case 9:
            SlotGroup.setMode(3, baseIndex);
            GameScreen.selectLevel(0);
            ActionQueue.scheduleWithDefault(1320);
            viewport.score = 2000;
            HudCounters.addLabel(1000, 320, 192);
            beginPhase(17);
        }

    }

    /**
     * Finds the slot index of the subStep-th true flag. For flags {true,false,true} and subStep 1,
     * the count reaches 0 at index 0 and returns 2 at index 2. Because advanceState keeps subStep
     * below selectedCount, a match is found.
     */
    private static void updateBaseIndex() {
        baseIndex = subStep;

        for (int index = 0; index < selectedCells.length; ++index) {
            if (selectedCells[index]) {
                if (baseIndex == 0) {
                    baseIndex = index;
                    return;
                }

                --baseIndex;
            }
        }

    }
}
