/*
 * Runs an on-screen picker over four indices for the player controller. First, two spring motions
 * slide in. Then a per-frame state machine opens the picker, spins a cursor, takes a choice from
 * input zones or held buttons, closes again, and only then passes the chosen index to
 * board.tryAction. The constructor lays out six zones and loads the tracks. update must be called
 * once per frame and scales every step by FrameTimer.frameCost, while pulse and flash tracks and a
 * four-step sound sequence driven by ActorState.savedP run alongside.
 */
package app.flow;

import app.evtanex.EvtaNex;
import app.evtanex.SineTable;
import app.fx.tween.ActorState;
import app.fx.tween.BattleFlow;
import app.fx.tween.EffectPool;
import app.fx.tween.FrameTimer;
import app.fx.tween.InputState;
import app.fx.tween.LayoutConstants;
import app.fx.tween.Position;
import app.fx.tween.Track;
import app.fx.tween.Zone;
import app.game.player.PlayerController;
import app.game.player.PlayerState;
import app.minigame.physics.SpringMotion;

public final class Controller {
    PlayerController board;
    /**
     * 0 while slideA and slideB are still moving, 1 once both have finished; only update changes
     * it.
     */
    int phase;
    /**
     * Picker step: 0 waiting, 1 timer rising, 2 choosing, 3 timer falling.
     */
    int state;
    Position spinner;
    boolean canSwipe;
    /**
     * 16.16 progress for steps 1 and 3, held between 0 and 65536.
     */
    int timer;
    /**
     * Index accepted by trySelect and applied when step 3 ends; -1 means none.
     */
    private int pendingIndex;
    /**
     * Six rectangles of four ints each, built as centre minus and plus a half size; zone k starts
     * at index 4k.
     */
    private int[] zones;
    private int[] zoneKinds;
    boolean[] zoneActive;
    SpringMotion slideA;
    SpringMotion slideB;
    private Track flash;
    private boolean flashing;
    Track[] pulses;
    boolean[] pulseOn;
    Track sndStart;
    Track sndStep;
    Track sndEnd;
    /**
     * Sound step: 0 idle, 1 start track, 2 step track, 3 end track.
     */
    int musicState;
    int gap;
    int baseX = 42;
    int baseY = 42;
    int selected = 0;

    public Controller(PlayerController player) {
        this.baseX = 816;
        this.baseY = 459 - (EvtaNex.mul(Zone.lastY, 35389440) >> 16);
        this.board = player;
        this.phase = 0;
        this.state = 0;
        this.canSwipe = ActorState.isBufferFull();
        this.timer = 0;
        this.pendingIndex = -1;
        this.zones = new int[24];
        this.zoneKinds = new int[6];
        this.zoneKinds[0] = 0;
        this.zoneKinds[4] = 4;
        this.zones[0] = this.baseX - 57;
        this.zones[1] = this.baseY - 57;
        this.zones[2] = this.baseX + 57;
        this.zones[3] = this.baseY + 57;
        // Zone 4 is centred on the layout's screen size values, not on baseX and baseY.
        this.zones[16] = LayoutConstants.screenWidth - 57;
        this.zones[17] = LayoutConstants.screenHeight - 57;
        this.zones[18] = LayoutConstants.screenWidth + 57;
        this.zones[19] = LayoutConstants.screenHeight + 57;
        // Zones 1 to 3 stack upward. The first centre is baseY - 114, and each next one is 103
        // higher, so gap ends as 114 + 103 + 103 = 320.
        int nextY = baseY - 114 + 0;
        this.zoneKinds[1] = 1;
        this.zones[4] = this.baseX - 51;
        this.zones[5] = nextY - 51;
        this.zones[6] = this.baseX + 51;
        this.zones[7] = nextY + 51;
        nextY -= 103;
        this.zoneKinds[2] = 2;
        this.zones[8] = this.baseX - 52;
        this.zones[9] = nextY - 51;
        this.zones[10] = this.baseX + 52;
        this.zones[11] = nextY + 51;
        nextY -= 103;
        this.zoneKinds[3] = 3;
        this.zones[12] = this.baseX - 51;
        this.zones[13] = nextY - 51;
        this.zones[14] = this.baseX + 51;
        this.zones[15] = nextY + 51;
        this.gap = baseY - nextY;
        this.zoneKinds[5] = 5;
        // Zone 5 is a fixed 94 by 94 box.
        this.zones[20] = 863;
        this.zones[21] = 11;
        this.zones[22] = 957;
        this.zones[23] = 105;
        // The Zone queries in update use the kind numbers 0 to 5 registered here.
        Zone.initialize(6, this.zones, this.zoneKinds, true);
        this.zoneActive = new boolean[6];
        for (int k = 0; k < 6; k++) {
            this.zoneActive[k] = false;
        }
        this.spinner = new Position();
        this.selected = 0;
        this.slideA = new SpringMotion();
        this.slideB = new SpringMotion();
        int startX = LayoutConstants.noneValue << 16;
        int startY = (LayoutConstants.noneValue << 16) + (LayoutConstants.boardHeight << 16);
        this.slideA.start(-19660800, LayoutConstants.noneValue << 16, startX, LayoutConstants.noneValue << 16);
        this.slideB.start(-14614528, LayoutConstants.noneValue << 16, startY, LayoutConstants.noneValue << 16);
        this.flash = Track.load((short) 12885);
        this.flashing = false;
        this.pulses = new Track[3];
        this.pulseOn = new boolean[3];
        // Each pulse track starts rewound and stays off until activatePulse turns it on.
        for (int j = 0; j < this.pulses.length; j++) {
            this.pulses[j] = Track.load((short) 12884);
            this.pulses[j].reset();
            this.pulses[j].seek(0);
            this.pulseOn[j] = false;
        }
        this.sndStart = Track.load((short) 12888);
        this.sndStep = Track.load((short) 12889);
        this.sndEnd = Track.load((short) 12890);
        this.sndStart.reset();
        this.sndStep.reset();
        this.sndEnd.reset();
        this.sndStart.seek(0);
        this.sndStep.seek(0);
        this.sndEnd.seek(0);
        this.musicState = 0;
    }

    /**
     * Records index as the cursor even when ActorState.checkState rejects it. Only an accepted
     * index becomes pendingIndex and spawns the effect. The return value tells step 2 whether to
     * start closing.
     */
    private boolean trySelect(int index) {
        this.selected = index;
        if (!ActorState.checkState(index)) {
            return false;
        }
        this.pendingIndex = index;
        EffectPool.spawn(1273, 500);
        return true;
    }

    public void update() {
        int mode;
        int i;
        // Phase 1 only; before that, the else branch advances the slide-in.
        if (this.phase == 1) {
            PlayerState player = this.board.state;
            // The picker logic runs only while no battle flow is active, the player can jump and
            // the machine's stateCode is not 5. Pulses, flash and sound below run either way.
            if (!BattleFlow.isActive() && player.canJump() && (this.board.machine.stateCode == 5 ? 1 : 0) == 0) {
                for (int k = 0; k < 6; k++) {
                    this.zoneActive[k] = Zone.isHit(this.zoneKinds[k]);
                }
                // With controls locked, zone 0 drives player.hurt when pressed and player.stunned
                // when hit.
                if (InputState.isControlLocked()) {
                    if (Zone.isPressed(0)) {
                        player.hurt = true;
                    } else {
                        player.hurt = false;
                    }
                    if (Zone.isHit(0)) {
                        player.stunned = true;
                    } else {
                        player.stunned = false;
                    }
                }
                int moveMode = player.moveMode;
                switch (this.state) {
                    case 0:
                        if (this.canSwipe) {
                            // Locked controls move the opening zone from 0 to 4.
                            if (InputState.isControlLocked()) {
                                i = 4;
                            } else {
                                i = 0;
                            }
                            // Opens on a release of that zone, or, while ActorState.paused, on a
                            // press or hit.
                            if (!this.canSwipe || !Zone.isReleased(i)) {
                                if (!ActorState.paused || (!Zone.isPressed(i) && !Zone.isHit(i))) {
                                    mode = 0;
                                } else {
                                    mode = 1;
                                }
                            } else {
                                mode = 1;
                            }
                            // Fire opens the picker with the cursor on the current moveMode and a
                            // rewound spinner.
                            if (InputState.isFireHeld() && this.canSwipe) {
                                this.spinner.reset();
                                this.selected = moveMode;
                                mode = 1;
                            }
                            // Select tries moveMode + 1, + 2 and + 3 modulo 4 and acts at once
                            // through tryAction on the first index checkState accepts. From
                            // moveMode 1 the order is 2, 3, 0.
                            if (InputState.isSelectHeld()) {
                                int step = 1;
                                while (true) {
                                    if (step >= 4) {
                                        break;
                                    }
                                    int next = (moveMode + step) % 4;
                                    if (!ActorState.checkState(next) || next == moveMode) {
                                        step++;
                                    } else {
                                        this.board.tryAction(next);
                                        this.selected = next;
                                        break;
                                    }
                                }
                            }
                            // Turbo walks the other way: from moveMode 1, (1 + 4 - step) % 4 gives
                            // 0, 3, 2.
                            if (InputState.isTurboHeld()) {
                                int step = 1;
                                while (true) {
                                    if (step >= 4) {
                                        break;
                                    }
                                    int back = (moveMode + 4) - step;
                                    int prev = back % 4;
                                    if (!ActorState.checkState(prev) || prev == moveMode) {
                                        step++;
                                    } else {
                                        this.board.tryAction(prev);
                                        this.selected = prev;
                                        break;
                                    }
                                }
                            }
                        } else {
                            mode = 0;
                        }
                        if (mode != 0) {
                            this.state = 1;
                            this.timer = 0;
                            break;
                        }
                        break;
                    case 1:
                        // At frameCost 64 this adds (64 * 9921) >> 6 = 9921 per frame, so 65536 is
                        // reached on the seventh frame. The shift by 0 has no effect.
                        this.timer += ((FrameTimer.frameCost * 9921) >> 6) << 0;
                        if (this.timer >= 65536) {
                            this.timer = 65536;
                            this.state = 2;
                            break;
                        }
                        break;
                    case 2:
                        Position pos = this.spinner;
                        // The spinner angle advances with frameCost and wraps so pos.y stays at or
                        // below 23527424 (359 << 16). This keeps idx at most 359 for the cosine
                        // lookup.
                        pos.y += (FrameTimer.frameCost * 1706666) >> 6;
                        while (pos.y > 23527424) {
                            pos.y -= 23527424;
                        }
                        int idx = pos.y >> 16;
                        pos.x = (EvtaNex.mul(SineTable.cosTable[idx], 3092) + 65536) + 3092;
                        boolean complete;
                        // Zone 4 confirms the current cursor. Otherwise each of zones 0 to 3 that
                        // fires calls trySelect, and the last one checked decides complete.
                        if (!Zone.isReleased(4) && (!ActorState.paused || (!Zone.isPressed(4) && !Zone.isHit(4)))) {
                            complete = false;
                            for (int zone = 0; zone < 4; zone++) {
                                if (Zone.isReleased(zone) || (ActorState.paused && (Zone.isPressed(zone) || Zone.isHit(zone)))) {
                                    complete = trySelect(zone);
                                }
                            }
                        } else {
                            complete = trySelect(this.selected);
                        }
                        // Held buttons are checked after the zones. Right, jump or fire confirm
                        // the cursor and override complete. Dash or select move the cursor forward
                        // and menu or turbo move it back, wrapping within 0 to 3 and rewinding the
                        // spinner without touching complete.
                        if (InputState.isRightHeld() || InputState.isJumpHeld() || InputState.isFireHeld()) {
                            complete = trySelect(this.selected);
                        } else if (InputState.isDashHeld() || InputState.isSelectHeld()) {
                            this.selected++;
                            if (this.selected >= 4) {
                                this.selected = 0;
                            }
                            this.spinner.reset();
                        } else if (InputState.isMenuHeld() || InputState.isTurboHeld()) {
                            this.selected--;
                            if (this.selected < 0) {
                                this.selected = 3;
                            }
                            this.spinner.reset();
                        }
                        // Closing starts from a full timer of 65536.
                        if (complete) {
                            this.state = 3;
                            this.timer = 65536;
                            break;
                        }
                        break;
                    case 3:
                        // Falls at the same rate as opening. The pending index reaches
                        // board.tryAction only when the timer hits 0, and is then cleared so it
                        // acts once.
                        this.timer -= (FrameTimer.frameCost * 9921) >> 6;
                        if (this.timer <= 0) {
                            if (this.pendingIndex >= 0) {
                                this.board.tryAction(this.pendingIndex);
                                this.pendingIndex = -1;
                            }
                            this.timer = 0;
                            this.state = 0;
                            break;
                        }
                        break;
                }
            }
            // A pulse runs only while on. It is rewound and switched off when advance reports its
            // end, so activatePulse can start it again.
            for (int k = 0; k < this.pulses.length; k++) {
                if (this.pulseOn[k] && this.pulses[k].advance(FrameTimer.frameCost)) {
                    this.pulses[k].seek(0);
                    this.pulseOn[k] = false;
                }
            }
            if (this.flashing && this.flash.advance(FrameTimer.frameCost)) {
                this.flash.seek(0);
                this.flashing = false;
            }
            // While savedP is positive, the start track plays and then the step track keeps
            // advancing. When savedP drops to 0 or below, the end track plays out and returns to
            // idle. A positive savedP during the end track restarts from the start track.
            switch (this.musicState) {
                case 0:
                    if (ActorState.savedP > 0) {
                        this.sndStart.seek(0);
                        this.musicState = 1;
                        break;
                    }
                    break;
                case 1:
                    if (ActorState.savedP > 0) {
                        if (this.sndStart.advance(FrameTimer.frameCost)) {
                            this.sndStep.seek(0);
                            this.musicState = 2;
                            break;
                        }
                    } else {
                        this.sndEnd.seek(0);
                        this.musicState = 3;
                        break;
                    }
                    break;
                case 2:
                    if (ActorState.savedP > 0) {
                        this.sndStep.advance(FrameTimer.frameCost);
                        break;
                    } else {
                        this.sndEnd.seek(0);
                        this.musicState = 3;
                        break;
                    }
                case 3:
                    if (ActorState.savedP > 0) {
                        this.sndStart.seek(0);
                        this.musicState = 1;
                        break;
                    } else if (this.sndEnd.advance(FrameTimer.frameCost)) {
                        this.musicState = 0;
                        break;
                    }
                    break;
            }
        } else {
            // Before phase 1 only the slides move; the picker turns on once both report finished.
            this.slideA.advance(FrameTimer.frameCost);
            this.slideB.advance(FrameTimer.frameCost);
            if (this.slideA.isFinished() && this.slideB.isFinished()) {
                this.phase = 1;
            }
        }
    }

    /**
     * Only indices 0 to 2 are valid. A pulse that is already on keeps running from where it is.
     */
    public void activatePulse(int index) {
        if (!this.pulseOn[index]) {
            this.pulseOn[index] = true;
        }
    }
}
