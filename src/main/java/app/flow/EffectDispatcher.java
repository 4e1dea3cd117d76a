/*
 * Runs small opcode scripts stored as short arrays, one cursor at a time from a three-entry
 * pending queue, and raises bits in ActorState.total when triggered. Each tick adds frameCost to
 * the current cursor's level and starts its queued sound once BattleFlow is busy. It then either
 * decodes opcodes or, while the cursor is busy, clears expired waits, key state, locks and
 * finished sounds. When the current cursor finishes and BattleFlow is inactive, the queue
 * advances, and it is cleared on reaching an empty entry.
 */
package app.flow;

import app.core.state.GameBridge;
import app.engine.playback.PlaybackCursor;
import app.fx.tween.ActorState;
import app.fx.tween.BattleFlow;
import app.fx.tween.FrameTimer;
import app.input3.KeyState;
import app.storage.BfcArchive;

public final class EffectDispatcher {
    private static short[] effectIds = {
            12922
    };
    /**
     * One cursor per id in effectIds, built in the constructor.
     */
    private PlaybackCursor[] effects = new PlaybackCursor[effectIds.length];
    private PlaybackCursor[] pending;
    private int currentIndex;
    private int pendingCount;
    private boolean enabled;

    public EffectDispatcher() {
        for (int i = 0; i < effectIds.length; i++) {
            short s = effectIds[i];
            PlaybackCursor cursor = new PlaybackCursor();
            // samples is the script; offsets holds ten variables that opcode 8 reads by index.
            cursor.samples = BfcArchive.readShortArray(s);
            cursor.offsets = new int[10];
            cursor.reset();
            this.effects[i] = cursor;
        }
        // Queue of up to three cursors played in order; a null entry marks the end.
        this.pending = new PlaybackCursor[3];
        for (int i = 0; i < this.pending.length; i++) {
            this.pending[i] = null;
        }
        this.currentIndex = 0;
        this.pendingCount = 0;
        this.enabled = false;
    }

    public final void tick() {
        // Nothing happens while the current queue entry is empty.
        if (this.pending[this.currentIndex] != null) {
            PlaybackCursor cursor = this.pending[this.currentIndex];
            int currentTick = FrameTimer.frameCost;
            if (!cursor.isFinished()) {
                // level is the cursor's running clock, which opcode 0 and the wait check compare
                // against.
                cursor.level += currentTick;
                // A queued sound id waits in lastOffset until BattleFlow is busy; target then
                // keeps it so it can later be stopped or forgotten.
                if (cursor.ready && BattleFlow.isBusy()) {
                    GameBridge.play(cursor.lastOffset);
                    cursor.sentAction = cursor.lastOffset;
                    cursor.target = cursor.lastOffset;
                    cursor.ready = false;
                    cursor.lastOffset = -1;
                }
                if (!cursor.isBusy()) {
                    // run script opcodes until a stop opcode (1) or the end of the script
                    decode:
                    while (cursor.phase < cursor.samples.length) {
                        switch (cursor.samples[cursor.phase]) {
                            case 0:
                                // Sets a wait deadline: with level 100 and argument 3, count
                                // becomes 100 + 30 = 130.
                                cursor.count = cursor.level + cursor.samples[cursor.phase + 1] * 10;
                                cursor.phase += 2;
                                break;

                            case 1:
                                cursor.phase += 1;
                                break decode;

                            case 8:
                                // conditional jump: skip ahead when the comparison fails
                                int var = cursor.offsets[cursor.samples[cursor.phase + 1]];
                                short op = cursor.samples[cursor.phase + 2];
                                short operand = cursor.samples[cursor.phase + 3];
                                // op 0 tests greater, 1 less, 2 equal and 3 not equal; any other
                                // op fails the test and so takes the jump.
                                boolean cond = op == 0 ? var > operand :
                                        op == 2 ? var == operand :
                                                op == 1 ? var < operand :
                                                        op == 3 && var != operand;
                                if (!cond) {
                                    // The jump counts from the end of this five-short instruction:
                                    // with offsets[2] = 4 and samples 8, 2, 2, 5, 3, the equality
                                    // fails and phase moves 3 + 5 = 8 shorts on, skipping three.
                                    cursor.phase += cursor.samples[cursor.phase + 4];
                                }
                                cursor.phase += 5;
                                break;

                            // An unknown opcode has no known length, so the script ends here.
                            default:
                                cursor.phase = cursor.samples.length;
                                break decode;
                        }
                    }
                } else {
                    // The wait ends once level passes count; zero means no wait is set.
                    if (cursor.count != 0 && cursor.count < cursor.level) {
                        cursor.count = 0;
                    }
                    // A fresh press of key 1 clears active.
                    if (cursor.active && KeyState.wasJustPressed(1)) {
                        cursor.active = false;
                    }
                    // A locked cursor stops its sound and drops any queued one in stage 3, and
                    // unlocks in stage 3 or 4.
                    if (cursor.locked) {
                        if (BattleFlow.isStage3()) {
                            if (cursor.target >= 0) {
                                GameBridge.stopAllOf(cursor.target);
                                cursor.target = -1;
                            }
                            cursor.ready = false;
                            cursor.lastOffset = -1;
                        }
                        if (BattleFlow.isStage4() || BattleFlow.isStage3()) {
                            cursor.locked = false;
                        }
                    }
                    // Forget the target once none of its sounds is still playing.
                    if (cursor.target >= 0 &&
                            !GameBridge.isPlayingAnyOf(cursor.target)) {
                        cursor.target = -1;
                    }
                }

                // On the tick a cursor finishes, a running BattleFlow gets beginStage.
                if (cursor.isFinished() && BattleFlow.isRunning()) {
                    BattleFlow.beginStage();
                }
            }

            // Checked even for a cursor that was already finished, so the queue waits until
            // BattleFlow stops being active.
            if (this.pending[this.currentIndex].isFinished() && !BattleFlow.isActive()) {
                this.currentIndex++;
                // An empty next entry means the queue is done: all entries are cleared and both
                // counters reset.
                if (this.pending[this.currentIndex] == null) {
                    for (int i = 0; i < this.pending.length; i++) {
                        this.pending[i] = null;
                    }
                    this.currentIndex = 0;
                    this.pendingCount = 0;
                }
            }
        }
    }

    public final void trigger(byte kind) {
        if (this.pending[this.currentIndex] == null && this.enabled) {
            switch (kind) {
                case 0:
                    // Kind 0 sets bit 1 only when ActorState.slot is 0.
                    if (ActorState.slot == 0 &&
                            (ActorState.total & 1) == 0) {
                        ActorState.total |= 1;
                    }
                    break;

                case 1:
                    if ((ActorState.total & 2048) == 0) {
                        ActorState.total |= 2048;
                    }
                    break;

                case 2:
                    if ((ActorState.total & 16384) == 0) {
                        ActorState.total |= 16384;
                    }
                    break;

                // Kinds 3 and 4 share bit 8192; kind 15 and kinds above 16 set no bit but still
                // restart the queue below.
                case 3:
                case 4:
                    if ((ActorState.total & 8192) == 0) {
                        ActorState.total |= 8192;
                    }
                    break;

                case 5:
                    if ((ActorState.total & 4096) == 0) {
                        ActorState.total |= 4096;
                    }
                    break;

                case 6:
                    if ((ActorState.total & 32768) == 0) {
                        ActorState.total |= 32768;
                    }
                    break;

                case 7:
                    if ((ActorState.total & 65536) == 0) {
                        ActorState.total |= 65536;
                    }
                    break;

                case 8:
                    if ((ActorState.total & 131072) == 0) {
                        ActorState.total |= 131072;
                    }
                    break;

                case 9:
                    if ((ActorState.total & 262144) == 0) {
                        ActorState.total |= 262144;
                    }
                    break;

                case 10:
                    if ((ActorState.total & 524288) == 0) {
                        ActorState.total |= 524288;
                    }
                    break;

                case 11:
                    if ((ActorState.total & 2097152) == 0) {
                        ActorState.total |= 2097152;
                    }
                    break;

                case 12:
                    if ((ActorState.total & 1048576) == 0) {
                        ActorState.total |= 1048576;
                    }
                    break;

                case 13:
                    if ((ActorState.total & 32) == 0) {
                        ActorState.total |= 32;
                    }
                    break;

                case 14:
                    if ((ActorState.total & 64) == 0) {
                        ActorState.total |= 64;
                    }
                    break;

                case 16:
                    if ((ActorState.total & 256) == 0) {
                        ActorState.total |= 256;
                    }
                    break;
            }
            // Restarts every queued cursor and the queue position, so a trigger replays the queue
            // from its first entry.
            if (this.pendingCount > 0) {
                for (int i = 0; i < this.pendingCount; i++) {
                    this.pending[i].reset();
                }
            }
            this.currentIndex = 0;
        }
    }

    public final boolean hasPending() {
        // True while any cursor is queued; tick sets pendingCount back to 0 when it clears the
        // queue.
        return this.pendingCount > 0;
    }

    public final void enable() {
        this.enabled = true;
    }
}
