/*
 * Drives a stage-selection overlay for a car controller and a hit-count indicator animation. The
 * constructor lays out six rectangular touch regions, registers them with RegionTracker, sets up
 * two springs and loads the timelines. Each update steps the springs until both finish (phase 0).
 * After that it runs the interactive phase: a four-state loop (idle, ramp up, choose, ramp down)
 * that reads regions and keys, records a pending stage, and hands it to selector.tryAction when
 * the ramp-down ends. Press timers flagged by markPressed and the slotHits-driven intro/loop/outro
 * cycle also advance on each interactive update.
 */
package app.map.tiles;

import app.core.game.engine.mathutil.FixedMath;
import app.mathutil.TrigTable;
import app.control.state.CarController;
import app.control.state.CarState;
import app.animation2.FixedVector;
import app.animation2.FrameTimer;
import app.animation2.LayoutConstants;
import app.animation2.LevelScreen;
import app.animation2.PlayerData;
import app.animation2.PlayerInput;
import app.animation2.RegionTracker;
import app.animation2.SparkPool;
import app.animation2.Timeline;
import app.game.logic.state.SpringMotion;

public final class GameStateMachine {
    int originX;
    int originY;
    int selectedIndex;
    CarController selector;
    /**
     * Stays 0 while the springs settle and becomes 1 once both report done; update never sets it
     * back to 0.
     */
    int phase;
    /**
     * Selection step: 0 idle, 1 ramping transitionProgress up, 2 choosing, 3 ramping down.
     */
    int state;
    boolean fullUnlocks;
    /**
     * Progress in 16.16 fixed point, from 0 to 65536 (1.0).
     */
    int transitionProgress;
    /**
     * -1 while nothing is chosen; otherwise an unlocked stage that waits for the ramp-down to
     * finish before it is applied.
     */
    private int pendingChoice;
    private int[] hitBoxes;
    private int[] regionIds;
    int lowerSpan;
    boolean[] regionActive;
    FixedVector sway;
    SpringMotion springLeft;
    SpringMotion springRight;
    private Timeline popupTimer;
    private boolean popupActive;
    Timeline[] pressTimers;
    boolean[] pressActive;
    Timeline introTimer;
    Timeline loopTimer;
    Timeline outroTimer;
    /**
     * 0 waits for hits, 1 plays introTimer, 2 plays loopTimer, 3 plays outroTimer.
     */
    int hudState;

    public GameStateMachine(CarController carController) {
        originX = 42;
        originY = 42;
        selectedIndex = 0;
        originX = 1088;
        // x ends at 1088, and y is 662 minus a value scaled from RegionTracker.touchY, so the
        // whole column of regions moves with it.
        originY = 662 - (FixedMath.fixedMul(RegionTracker.touchY, 49283072) >> 16);
        int baseY = originY;
        int baseX = originX;
        int focusRadius = 57;
        int innerRadius = 114;
        int outerRadius = 51;
        int przesuniecie = 103;
        int id = 12;
        this.selector = carController;
        this.phase = 0;
        this.state = 0;
        this.fullUnlocks = PlayerData.hasFullUnlocks();
        this.transitionProgress = 0;
        this.pendingChoice = -1;
        // four ints per region: left, top, right, bottom
        this.hitBoxes = new int[id * 2];
        // id 12 gives six region ids (id / 2) and 24 box ints (id * 2).
        this.regionIds = new int[id / 2];
        this.regionIds[0] = 0;
        this.regionIds[4] = 4;
        // Region 0 is a 114-pixel square centered on the base point; region 4 (indices 16..19) is
        // the same size, centered on the panel corner.
        this.hitBoxes[0] = ((baseX) - (focusRadius));
        this.hitBoxes[1] = ((baseY) - (focusRadius));
        this.hitBoxes[2] = ((baseX) + (focusRadius));
        this.hitBoxes[3] = ((baseY) + (focusRadius));
        this.hitBoxes[16] = ((LayoutConstants.panelRight) - (focusRadius));
        this.hitBoxes[17] = ((LayoutConstants.panelBottom) - (focusRadius));
        this.hitBoxes[18] = ((LayoutConstants.panelRight) + (focusRadius));
        this.hitBoxes[19] = ((LayoutConstants.panelBottom) + (focusRadius));
        // Regions 1..3 stack upward. Row 1 is innerRadius above the base, and each later row is
        // przesuniecie higher; region 2 is one pixel wider on each side.
        int row1Y = (baseY) - (innerRadius);
        this.regionIds[1] = 1;
        this.hitBoxes[4] = ((baseX) - (outerRadius));
        this.hitBoxes[5] = ((row1Y) - (outerRadius));
        this.hitBoxes[6] = ((baseX) + (outerRadius));
        this.hitBoxes[7] = ((row1Y) + (outerRadius));
        int row2Y = (int) (row1Y - przesuniecie);
        this.regionIds[2] = 2;
        this.hitBoxes[8] = ((baseX) - (outerRadius + 1));
        this.hitBoxes[9] = ((row2Y) - (outerRadius));
        this.hitBoxes[10] = ((baseX) + (outerRadius + 1));
        this.hitBoxes[11] = ((row2Y) + (outerRadius));
        int row3Y = (int) (row2Y - przesuniecie);
        this.regionIds[3] = 3;
        this.hitBoxes[12] = ((baseX) - (outerRadius));
        this.hitBoxes[13] = ((row3Y) - (outerRadius));
        this.hitBoxes[14] = ((baseX) + (outerRadius));
        this.hitBoxes[15] = ((row3Y) + (outerRadius));
        // With the values above this is 114 + 2 * 103 = 320.
        this.lowerSpan = baseY - row3Y;
        this.regionIds[5] = 5;
        // Region 5 is a fixed 94-by-94 box that does not follow the base point.
        this.hitBoxes[20] = 863;
        this.hitBoxes[21] = 11;
        this.hitBoxes[22] = 957;
        this.hitBoxes[23] = 105;
        // All boxes are filled before this call, so the tracker is handed complete coordinates.
        RegionTracker.initRegions(id / 2, this.hitBoxes, this.regionIds, true);
        this.regionActive = new boolean[id / 2];
        for (int r = 0; r < id / 2; r++) {
            this.regionActive[r] = false;
        }
        this.sway = new FixedVector();
        this.selectedIndex = 0;
        this.springLeft = new SpringMotion();
        this.springRight = new SpringMotion();
        // LayoutConstants values are shifted left by 16 into 16.16 fixed point before they reach
        // the springs; the right spring gets originOffset plus centerY as its third value.
        int spacingFixed = LayoutConstants.originOffset << 16;
        int marginFixed = LayoutConstants.centerY << 16;
        int originFixed = (LayoutConstants.originOffset << 16) + marginFixed;
        this.springLeft.setup(-19660800, spacingFixed, spacingFixed, spacingFixed);
        this.springRight.setup(-14614528, spacingFixed, originFixed, spacingFixed);
        this.popupTimer = Timeline.load((short) 12885);
        this.popupActive = false;
        this.pressTimers = new Timeline[3];
        this.pressActive = new boolean[3];
        // Each press timer has its effects stopped and is rewound to 0, so it stays idle until
        // markPressed flags it.
        for (int r = 0; r < this.pressTimers.length; r++) {
            this.pressTimers[r] = Timeline.load((short) 12884);
            this.pressTimers[r].stopEffects();
            this.pressTimers[r].seek(0);
            this.pressActive[r] = false;
        }
        this.introTimer = Timeline.load((short) 12888);
        this.loopTimer = Timeline.load((short) 12889);
        this.outroTimer = Timeline.load((short) 12890);
        this.introTimer.stopEffects();
        this.loopTimer.stopEffects();
        this.outroTimer.stopEffects();
        this.introTimer.seek(0);
        this.loopTimer.seek(0);
        this.outroTimer.seek(0);
        this.hudState = 0;
    }

    /**
     * Moves the cursor to choice even when that stage is locked. Only an unlocked choice becomes
     * pendingChoice and spawns a spark; the return value tells the caller whether to start the
     * ramp-down.
     */
    private boolean selectChoice(int choice) {
        this.selectedIndex = choice;
        boolean selected;
        if (PlayerData.isUnlocked(choice)) {
            this.pendingChoice = choice;
            SparkPool.spawn(1273, 500);
            selected = true;
        } else {
            selected = false;
        }
        return selected;
    }

    public final void update() {
        // Phase 0 only steps the springs; no input is handled until both are done.
        if (this.phase != 1) {
            this.springLeft.step(FrameTimer.frameRate);
            this.springRight.step(FrameTimer.frameRate);
            if (this.springLeft.isDone() && this.springRight.isDone()) {
                this.phase = 1;
            }

        } else {
            CarState carState = this.selector.carState;
            // Selection input is read only when no level screen is active, the car has jumps left
            // and the switcher is not at step 5. The timers further down still advance in every
            // phase-1 update.
            if (!LevelScreen.isActive() && carState.hasJumpsLeft() && this.selector.switcher.stepIndex != 5) {
                for (int r = 0; r < 6; r++) {
                    this.regionActive[r] = RegionTracker.isActive(this.regionIds[r]);
                }

                // hitWall and hitRoad follow region 0 only while input is ready; otherwise they
                // keep their last values.
                if (PlayerInput.isInputReady()) {
                    if (RegionTracker.isPressed(0)) {
                        carState.hitWall = true;
                    } else {
                        carState.hitWall = false;
                    }

                    if (RegionTracker.isActive(0)) {
                        carState.hitRoad = true;
                    } else {
                        carState.hitRoad = false;
                    }
                }

                int stage = carState.stage;
                switch (this.state) {
                    case 0: {
                        boolean accept;
                        // Only with fullUnlocks can state 0 accept or cycle stages; otherwise
                        // accept stays false.
                        if (this.fullUnlocks) {
                            // The accept region is 4 when input is ready and 0 otherwise. It
                            // triggers when held, or while paused when pressed or active.
                            int region = (PlayerInput.isInputReady()) ? 4 : 0;
                            accept = this.fullUnlocks && (RegionTracker.isHeld(region) || (PlayerData.isPaused && (RegionTracker.isPressed(region) || RegionTracker.isActive(region))));
                            // Left also accepts, and it points the cursor at the current stage.
                            if (PlayerInput.isLeftHeld() && this.fullUnlocks) {
                                this.sway.reset();
                                this.selectedIndex = stage;
                                accept = true;
                            }

                            if (PlayerInput.isMenuPressed()) {
                                // Menu steps forward to the next unlocked stage and applies it at
                                // once through tryAction; for example, stage 2 tries 3, then 0,
                                // then 1.
                                for (int r = 1; r < 4; r++) {
                                    int candidate = (stage + r) % 4;
                                    if (PlayerData.isUnlocked(candidate) && candidate != stage) {
                                        this.selector.tryAction(candidate);
                                        this.selectedIndex = candidate;
                                        break;
                                    }
                                }
                            }

                            if (PlayerInput.isPausePressed()) {
                                for (int r = 1; r < 4; r++) {
                                    // Pause steps backward, and adding 4 keeps the operand
                                    // non-negative; for example, stage 0 tries 3, then 2, then 1.
                                    int candidate = ((stage + 4) - r) % 4;
                                    if (PlayerData.isUnlocked(candidate) && candidate != stage) {
                                        this.selector.tryAction(candidate);
                                        this.selectedIndex = candidate;
                                        break;
                                    }
                                }
                            }
                        } else {
                            accept = false;
                        }

                        if (accept) {
                            this.state = 1;
                            this.transitionProgress = 0;
                        }

                        break;
                    }

                    case 1:
                        // Progress grows by (frameRate * 9921) >> 6 per update. With a frameRate
                        // of 64 that is 9921, so 65536 is passed on the 7th update and clamped.
                        this.transitionProgress += FrameTimer.frameRate * 9921 >> 6;
                        if (this.transitionProgress >= 65536) {
                            this.transitionProgress = 65536;
                            this.state = 2;
                        }

                        break;

                    case 2: {
                        // sway.fixedY is a 16.16 angle in degrees; with a frameRate of 64 it gains
                        // 1706666, about 26 degrees, per update.
                        this.sway.fixedY = (FrameTimer.frameRate * 1706666 >> 6) + this.sway.fixedY;

                        // keep the sway angle below 359 degrees
                        while (this.sway.fixedY > 23527424) {
                            this.sway.fixedY -= 23527424;
                        }

                        int angle = this.sway.fixedY >> 16;
                        // The whole degree indexes cosTable. The result is 65536 + 3092 plus the
                        // cosine entry passed through fixedMul with 3092, which gives a pulse
                        // around just above 1.0.
                        this.sway.fixedX = FixedMath.fixedMul(TrigTable.cosTable[angle], 3092) + 65536 + 3092;
                        boolean chosen = false;
                        // Region 4 confirms the current cursor. Otherwise each triggered region
                        // among 0..3 calls selectChoice, and the last one checked decides chosen.
                        boolean accept2 = RegionTracker.isHeld(4) || (PlayerData.isPaused && (RegionTracker.isPressed(4) || RegionTracker.isActive(4)));
                        if (accept2) {
                            chosen = this.selectChoice(this.selectedIndex);
                        } else {
                            for (int r = 0; r < 4; r++) {
                                if (RegionTracker.isHeld(r) || (PlayerData.isPaused && (RegionTracker.isPressed(r) || RegionTracker.isActive(r)))) {
                                    chosen = this.selectChoice(r);
                                }
                            }
                        }

                        // Keys run after the regions. Down, right or left confirms the cursor and
                        // overwrites chosen. The cycle keys move the cursor, wrapping 3 to 0 and 0
                        // to 3, and restart the sway, but they leave chosen as the regions set it.
                        if (PlayerInput.isDownHeld() || PlayerInput.isRightHeld() || PlayerInput.isLeftHeld()) {
                            chosen = this.selectChoice(this.selectedIndex);
                        } else if (PlayerInput.isPauseHeld() || PlayerInput.isMenuPressed()) {
                            this.selectedIndex++;
                            if (this.selectedIndex >= 4) {
                                this.selectedIndex = 0;
                            }

                            this.sway.reset();
                        } else if (PlayerInput.isJumpHeld() || PlayerInput.isPausePressed()) {
                            this.selectedIndex--;
                            if (this.selectedIndex < 0) {
                                this.selectedIndex = 3;
                            }

                            this.sway.reset();
                        }

                        if (chosen) {
                            this.state = 3;
                            // The ramp-down starts from full progress.
                            this.transitionProgress = 65536;
                        }
                        break;
                    }

                    case 3:
                        this.transitionProgress -= FrameTimer.frameRate * 9921 >> 6;
                        if (this.transitionProgress <= 0) {
                            // tryAction fires once, when progress reaches 0; resetting to -1 keeps
                            // it from firing again on a later ramp-down.
                            if (this.pendingChoice >= 0) {
                                this.selector.tryAction(this.pendingChoice);
                                this.pendingChoice = -1;
                            }

                            this.transitionProgress = 0;
                            this.state = 0;
                        }
                        break;

                    default:
                        break;
                }

            }

            // A press timer runs only while flagged. When advance returns true the timer is
            // rewound and the flag cleared, so markPressed can start it again.
            for (int r = 0; r < this.pressTimers.length; r++) {
                if (this.pressActive[r] && this.pressTimers[r].advance(FrameTimer.frameRate)) {
                    this.pressTimers[r].seek(0);
                    this.pressActive[r] = false;
                }
            }

            if (this.popupActive && this.popupTimer.advance(FrameTimer.frameRate)) {
                this.popupTimer.seek(0);
                this.popupActive = false;
            }

            // Cycle driven by PlayerData.slotHits: 0 waits for hits; 1 plays the intro and moves
            // to the loop when it finishes; 2 loops; 3 plays the outro and then returns to 0. A
            // change in hits during 1, 2 or 3 jumps straight to the outro or intro, rewinding that
            // timer first.
            switch (this.hudState) {

                case 0:
                    if (PlayerData.slotHits > 0) {
                        this.introTimer.seek(0);
                        this.hudState = 1;
                    }
                    return;

                case 1:
                    if (PlayerData.slotHits <= 0) {
                        this.outroTimer.seek(0);
                        this.hudState = 3;
                        return;
                    }

                    if (this.introTimer.advance(FrameTimer.frameRate)) {
                        this.loopTimer.seek(0);
                        this.hudState = 2;
                    }
                    return;

                case 2:
                    if (PlayerData.slotHits <= 0) {
                        this.outroTimer.seek(0);
                        this.hudState = 3;
                        return;
                    }

                    this.loopTimer.advance(FrameTimer.frameRate);
                    return;

                case 3:
                    if (PlayerData.slotHits > 0) {
                        this.introTimer.seek(0);
                        this.hudState = 1;
                        return;
                    }

                    if (this.outroTimer.advance(FrameTimer.frameRate)) {
                        this.hudState = 0;
                    }
            }
        }
    }

    /**
     * index must be 0..2, the length of pressActive. Flagging a timer that is already running
     * neither rewinds nor restarts it.
     */
    public final void markPressed(int index) {
        if (!this.pressActive[index]) {
            this.pressActive[index] = true;
        }
    }
}
