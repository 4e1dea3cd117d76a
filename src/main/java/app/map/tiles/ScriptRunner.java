/*
 * Runs short scripts stored as short arrays, one queued track at a time, and records events as bit
 * flags in PlayerData.totalScore. tick drives the track at currentIndex by advancing its count by
 * the frame rate. When nothing is pending it reads opcodes until a stop; otherwise it waits out
 * delays, a pause, looping and playing sounds. It moves on to the next queue slot once the track
 * is finished and the level screen is not active. onEvent acts only when no track is current and
 * enable has been called, and it then rewinds the queued tracks.
 */
package app.map.tiles;

import app.animation2.FrameTimer;
import app.animation2.LevelScreen;
import app.animation2.PlayerData;
import app.economy.ServiceBridge;
import c.a.a.a.d.KeyInput;
import app.state.TrackState;
import app.storage2.AssetArchive;

public final class ScriptRunner {
    /**
     * Each id is read from the asset archive into one prepared track in effects.
     */
    private static short[] effectIds = { 12922 };

    private TrackState[] effects;
    private TrackState[] queue;
    private int currentIndex;
    private int queuedCount;
    private boolean enabled;

    public ScriptRunner() {
        this.effects = new TrackState[effectIds.length];

        for (int i = 0; i < effectIds.length; i++) {
            short effectId = effectIds[i];
            TrackState track = new TrackState();
            track.samples = AssetArchive.readShortArray(effectId);
            // buffer holds the registers that opcode 8 compares against, so its index operand must
            // lie in 0..9.
            track.buffer = new int[10];
            track.reset();
            this.effects[i] = track;
        }

        // The queue holds up to three tracks, and a null slot marks its end.
        this.queue = new TrackState[3];

        for (int i = 0; i < this.queue.length; i++) {
            this.queue[i] = null;
        }

        this.currentIndex = 0;
        this.queuedCount = 0;
        this.enabled = false;
    }

    public final void tick() {
        if (this.queue[this.currentIndex] != null) {
            TrackState track = this.queue[this.currentIndex];
            int frameRate = FrameTimer.frameRate;
            if (!track.isFinished()) {
                // count is the track's clock, in the same units as frameRate, and delays are
                // measured against it.
                track.count += frameRate;
                if (track.muted && LevelScreen.isInPlay()) {
                    // A muted track plays track.end once the level is in play and keeps that id in
                    // start and offset so offset can be checked and stopped later; end -1 marks it
                    // as played.
                    ServiceBridge.play(track.end);
                    track.start = track.end;
                    track.offset = track.end;
                    track.muted = false;
                    track.end = -1;
                }

                if (!track.hasPending()) {
                    // opcode 0 schedules a delay, 1 ends this pass, 8 skips ahead when its comparison fails
                    while (track.index < track.samples.length) {
                        int opcode = track.samples[track.index];
                        int firstOperand;
                        int condition;
                        int conditionType;
                        int comparisonValue;
                        boolean matched;

                        switch (opcode) {
                            case 0:
                                firstOperand = track.samples[track.index + 1];
                                // A delay operand of 5 read at count 100 sets pending to 150.
                                // continue returns to the while loop, so reading goes on past a
                                // delay; only opcode 1 or an unknown opcode leaves the loop,
                                // through the break after the switch.
                                track.pending = track.count + firstOperand * 10;
                                track.index += 2;
                                continue;
                            case 1:
                                track.index++;
                                break;
                            case 8:
                                // Opcode 8 takes five slots: the opcode, a buffer index, a
                                // condition type, a comparison value and a skip count.
                                condition = track.buffer[track.samples[track.index + 1]];
                                conditionType = track.samples[track.index + 2];
                                comparisonValue = track.samples[track.index + 3];
                                matched = false;
                                switch (conditionType) {
                                    case 0:
                                        matched = condition > comparisonValue;
                                        break;
                                    case 1:
                                        matched = condition < comparisonValue;
                                        break;
                                    case 2:
                                        matched = condition == comparisonValue;
                                        break;
                                    case 3:
                                        matched = condition != comparisonValue;
                                        break;
                                }

                                // The skip is counted from the end of the instruction, so a skip
                                // of 3 at index 10 resumes at 18. An unknown condition type leaves
                                // matched false and so always takes the skip.
                                if (!matched) {
                                    track.index += track.samples[track.index + 4];
                                }

                                track.index += 5;
                                continue;
                            // An unknown opcode has no known length, so the script ends here.
                            default:
                                track.index = track.samples.length;
                                break;
                        }

                        break;
                    }
                } else {
                    // pending 0 means no delay. A delay ends once count passes it, so pending 150
                    // clears when count reaches 151 or more.
                    if (track.pending != 0 && track.pending < track.count) {
                        track.pending = 0;
                    }

                    // Key 1 releases a paused track.
                    if (track.paused && KeyInput.isPressed(1)) {
                        track.paused = false;
                    }

                    if (track.looping) {
                        // Waiting for input stops any sounds of offset and drops an unplayed end,
                        // and looping ends for good when the level finishes or waits for input.
                        if (LevelScreen.isAwaitingInput()) {
                            if (track.offset >= 0) {
                                ServiceBridge.stopAllOf(track.offset);
                                track.offset = -1;
                            }

                            track.muted = false;
                            track.end = -1;
                        }

                        if (LevelScreen.isFinished() || LevelScreen.isAwaitingInput()) {
                            track.looping = false;
                        }
                    }

                    // offset is reset to -1 once nothing from it is playing, so later checks see
                    // no sound.
                    if (track.offset >= 0 && !ServiceBridge.isPlayingAnyOf(track.offset)) {
                        track.offset = -1;
                    }
                }

                // The finished state is checked again after this tick's work, so a track that
                // finishes now can begin the exit in the same tick.
                if (track.isFinished() && LevelScreen.isTransitioning()) {
                    LevelScreen.beginExit();
                }
            }

            // The queue advances only while the level screen is not active. Reaching an empty slot
            // clears the whole queue and rewinds to slot 0.
            if (this.queue[this.currentIndex].isFinished() && !LevelScreen.isActive()) {
                this.currentIndex++;
                if (this.queue[this.currentIndex] == null) {
                    for (int i = 0; i < this.queue.length; i++) {
                        this.queue[i] = null;
                    }

                    this.currentIndex = 0;
                    this.queuedCount = 0;
                }
            }
        }

    }

    public final void onEvent(byte eventType) {
        // Nothing happens while a track is current or before enable. Each event type sets one bit
        // of totalScore; types 3 and 4 share a bit, event 0 also requires slotIndex 0, and types
        // without a case set nothing.
        if (this.queue[this.currentIndex] == null && this.enabled) {
            switch (eventType) {
                case 0:
                    if (PlayerData.slotIndex == 0 && (PlayerData.totalScore & 1) == 0) {
                        PlayerData.totalScore |= 1;
                    }
                    break;
                case 1:
                    if ((PlayerData.totalScore & 0x800) == 0) {
                        PlayerData.totalScore |= 2048;
                    }
                    break;
                case 2:
                    if ((PlayerData.totalScore & 0x4000) == 0) {
                        PlayerData.totalScore |= 16384;
                    }
                    break;
                case 3:
                case 4:
                    if ((PlayerData.totalScore & 0x2000) == 0) {
                        PlayerData.totalScore |= 8192;
                    }
                    break;
                case 5:
                    if ((PlayerData.totalScore & 0x1000) == 0) {
                        PlayerData.totalScore |= 4096;
                    }
                    break;
                case 6:
                    if ((PlayerData.totalScore & 0x8000) == 0) {
                        PlayerData.totalScore |= 32768;
                    }
                    break;
                case 7:
                    if ((PlayerData.totalScore & 0x10000) == 0) {
                        PlayerData.totalScore |= 65536;
                    }
                    break;
                case 8:
                    if ((PlayerData.totalScore & 0x20000) == 0) {
                        PlayerData.totalScore |= 131072;
                    }
                    break;
                case 9:
                    if ((PlayerData.totalScore & 0x40000) == 0) {
                        PlayerData.totalScore |= 262144;
                    }
                    break;
                case 10:
                    if ((PlayerData.totalScore & 0x80000) == 0) {
                        PlayerData.totalScore |= 524288;
                    }
                    break;
                case 11:
                    if ((PlayerData.totalScore & 0x200000) == 0) {
                        PlayerData.totalScore |= 2097152;
                    }
                    break;
                case 12:
                    if ((PlayerData.totalScore & 0x100000) == 0) {
                        PlayerData.totalScore |= 1048576;
                    }
                    break;
                case 13:
                    if ((PlayerData.totalScore & 32) == 0) {
                        PlayerData.totalScore |= 32;
                    }
                    break;
                case 14:
                    if ((PlayerData.totalScore & 64) == 0) {
                        PlayerData.totalScore |= 64;
                    }
                    break;
                case 16:
                    if ((PlayerData.totalScore & 256) == 0) {
                        PlayerData.totalScore |= 256;
                    }
                    break;
            }

            // Rewinds the first queuedCount tracks and returns to slot 0 so they run again from
            // their start.
            if (this.queuedCount > 0) {
                for (int i = 0; i < this.queuedCount; i++) {
                    this.queue[i].reset();
                }
            }

            this.currentIndex = 0;
        }

    }

    /**
     * True while any track is queued; tick clears the count when it empties the queue.
     */
    public final boolean hasQueued() {
        return this.queuedCount > 0;
    }

    /**
     * Must be called before onEvent has any effect.
     */
    public final void enable() {
        this.enabled = true;
    }
}
