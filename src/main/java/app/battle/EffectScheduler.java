/*
 * Plays short-array scripts one at a time from a three-slot queue. update advances only the slot
 * at queueIndex: it interprets opcodes while nothing is pending, and otherwise waits on timers,
 * input and Stage state. It moves to the next slot once the script finishes and Stage is not
 * active. trigger sets a one-time progress bit for its channel and rewinds every queued script to
 * its start. QueueBridge plays and stops the groups that a script hands over through mode and
 * skipTo.
 */
package app.battle;

import app.bits.AssetReader;
import app.game.play.FrameTimer;
import app.game.play.Progress;
import app.game.play.Stage;
import app.track.TrackState;
import app.input.KeyInput;
import app.currency.tracking.QueueBridge;

/**
 * Runs scripted tracks one after another from a small queue.
 * Scripts support waits and conditional jumps on level values.
 */
public final class EffectScheduler {
    /**
     * Asset ids for the scripts loaded into players, one TrackState per id.
     */
    private static short[] sampleIds = {(short) 0x327A};
    private TrackState[] players = new TrackState[sampleIds.length];
    private TrackState[] queue;
    private int queueIndex;
    private int queueCount;
    private boolean enabled;

    public EffectScheduler() {
        for (int i = 0; i < sampleIds.length; i++) {
            short sampleId = sampleIds[i];
            TrackState player = new TrackState();
            player.samples = AssetReader.readShortArray(sampleId);
            // There are ten levels, so the level index in a jump opcode must be 0 to 9.
            player.levels = new int[10];
            player.reset();
            this.players[i] = player;
        }

        // Three slots; a null at queueIndex means nothing is running, and trigger requires exactly
        // that.
        this.queue = new TrackState[3];
        for (int i = 0; i < this.queue.length; ++i) {
            this.queue[i] = null;
        }
        this.queueIndex = 0;
        this.queueCount = 0;
        this.enabled = false;
    }

    /**
     * Advances the active track, handling branches and waits.
     * When finished, moves to the next queued track.
     */
    public final void update() {
        if (this.queue[this.queueIndex] != null) {
            TrackState player = this.queue[this.queueIndex];
            int tick = FrameTimer.tickMs;
            if (!player.isFinished()) {
                // elapsedMs is the clock that waits compare against.
                player.elapsedMs += tick;
                // A muted track starts its mode group once Stage accepts input. The group is kept
                // in pending and skipTo so later frames can stop it or notice it ending, and
                // clearing muted and mode keeps this from repeating.
                if (player.muted && Stage.isInputEnabled()) {
                    QueueBridge.play(player.mode);
                    player.pending = player.mode;
                    player.skipTo = player.mode;
                    player.muted = false;
                    player.mode = -1;
                }
                if (!player.hasPending()) {
                    readLoop:
                    while (player.position < player.samples.length) {
                        switch (player.samples[player.position]) {
                            case 0:
                                // wait for the given number of ticks (x10)
                                player.waitUntil = player.elapsedMs + player.samples[player.position + 1] * 10;
                                player.position += 2;
                                continue readLoop;
                            case 8:
                                // conditional jump: skip ahead when the comparison fails
                                int left = player.levels[player.samples[player.position + 1]];
                                short comparison = player.samples[player.position + 2];
                                short right = player.samples[player.position + 3];
                                // Comparison 0 tests greater, 1 less, 2 equal and 3 not equal; any
                                // other code gives 0 and so always jumps.
                                byte cond = comparison == 0 ? (byte) (left > right ? 1 : 0) : (comparison == 2 ? (byte) (left == right ? 1 : 0) : (comparison == 1 ? (byte) (left < right ? 1 : 0) : (comparison == 3 ? (byte) (left != right ? 1 : 0) : 0)));
                                if (cond == 0) {
                                    // The offset counts shorts beyond the five-short instruction:
                                    // with [8, 3, 2, 5, 4] and levels[3] not equal to 5, position
                                    // moves 4 + 5 = 9 ahead, past four shorts.
                                    player.position += player.samples[player.position + 4];
                                }
                                player.position += 5;
                                continue readLoop;
                            case 1:
                                // Opcode 1 is one short long and ends this frame's reading.
                                ++player.position;
                                break readLoop;
                            // An unknown opcode has no known length, so the script ends here.
                            default:
                                player.position = player.samples.length;
                                break readLoop;
                        }
                    }
                } else {
                    // The wait ends only once elapsedMs is strictly past waitUntil; zero means no
                    // wait is set.
                    if (player.waitUntil != 0 && player.waitUntil < player.elapsedMs) {
                        player.waitUntil = 0;
                    }
                    if (player.ended && KeyInput.isKeyPressed(1)) {
                        player.ended = false;
                    }
                    if (player.paused) {
                        // While paused, Stage awaiting input stops the group this track started
                        // and drops the queued mode; Stage being completed or awaiting input lifts
                        // the pause.
                        if (Stage.isAwaitingInput()) {
                            if (player.skipTo >= 0) {
                                QueueBridge.stopGroup(player.skipTo);
                                player.skipTo = -1;
                            }
                            player.muted = false;
                            player.mode = -1;
                        }
                        if (Stage.isCompleted() || Stage.isAwaitingInput()) {
                            player.paused = false;
                        }
                    }
                    // Drops skipTo once QueueBridge no longer reports it playing.
                    if (player.skipTo >= 0 && !QueueBridge.isAnyPlaying(player.skipTo)) {
                        player.skipTo = -1;
                    }
                }
                // Once the script is done, Stage.start is called if Stage.isRunning reports true,
                // before the queue check below.
                if (player.isFinished() && Stage.isRunning()) {
                    Stage.start();
                }
            }
            // This check runs even when the script had already finished, so a finished script
            // stays in place until Stage is no longer active.
            if (this.queue[this.queueIndex].isFinished() && !Stage.isActive()) {
                ++this.queueIndex;
                // A null next slot ends the batch: every slot is cleared and queueIndex and
                // queueCount return to 0, so update idles until the slots are filled again.
                if (this.queue[this.queueIndex] == null) {
                    for (int i = 0; i < this.queue.length; ++i) {
                        this.queue[i] = null;
                    }
                    this.queueIndex = 0;
                    this.queueCount = 0;
                }
            }
        }
    }

    /**
     * Works only while the current slot is empty and enable has been called. Each channel sets its
     * own bit in Progress.totalScore once. Channel 0 also needs Progress.index to be 0, channels 3
     * and 4 share bit 8192, and channels with no case set nothing.
     */
    public final void trigger(byte channel) {
        if (this.queue[this.queueIndex] == null && this.enabled) {
            switch (channel) {
                case 0:
                    if (Progress.index == 0 && (Progress.totalScore & 1) == 0) {
                        Progress.totalScore |= 1;
                        break;
                    }
                    break;
                case 1:
                    if ((Progress.totalScore & 2048) == 0) {
                        Progress.totalScore |= 2048;
                        break;
                    }
                    break;
                case 2:
                    if ((Progress.totalScore & 16384) == 0) {
                        Progress.totalScore |= 16384;
                        break;
                    }
                    break;
                case 3:
                case 4:
                    if ((Progress.totalScore & 8192) == 0) {
                        Progress.totalScore |= 8192;
                        break;
                    }
                    break;
                case 5:
                    if ((Progress.totalScore & 4096) == 0) {
                        Progress.totalScore |= 4096;
                        break;
                    }
                    break;
                case 6:
                    if ((Progress.totalScore & 32768) == 0) {
                        Progress.totalScore |= 32768;
                        break;
                    }
                    break;
                case 7:
                    if ((Progress.totalScore & 65536) == 0) {
                        Progress.totalScore |= 65536;
                        break;
                    }
                    break;
                case 8:
                    if ((Progress.totalScore & 131072) == 0) {
                        Progress.totalScore |= 131072;
                        break;
                    }
                    break;
                case 9:
                    if ((Progress.totalScore & 262144) == 0) {
                        Progress.totalScore |= 262144;
                        break;
                    }
                    break;
                case 10:
                    if ((Progress.totalScore & 524288) == 0) {
                        Progress.totalScore |= 524288;
                        break;
                    }
                    break;
                case 11:
                    if ((Progress.totalScore & 2097152) == 0) {
                        Progress.totalScore |= 2097152;
                        break;
                    }
                    break;
                case 12:
                    if ((Progress.totalScore & 1048576) == 0) {
                        Progress.totalScore |= 1048576;
                        break;
                    }
                    break;
                case 13:
                    if ((Progress.totalScore & 0x20) == 0) {
                        Progress.totalScore |= 32;
                        break;
                    }
                    break;
                case 14:
                    if ((Progress.totalScore & 0x40) == 0) {
                        Progress.totalScore |= 64;
                        break;
                    }
                    break;
                case 16:
                    if ((Progress.totalScore & 0x100) == 0) {
                        Progress.totalScore |= 256;
                        break;
                    }
                    break;
            }
            // Queued scripts 0 to queueCount - 1 are reset and queueIndex returns to 0, so the
            // next update starts again from the first one.
            if (this.queueCount > 0) {
                for (int i = 0; i < this.queueCount; ++i) {
                    this.queue[i].reset();
                }
            }
            this.queueIndex = 0;
        }
    }

    /**
     * True while any script is counted in the queue.
     */
    public final boolean hasQueued() {
        return this.queueCount > 0;
    }

    /**
     * Until this is called, trigger does nothing.
     */
    public final void enable() {
        this.enabled = true;
    }
}
