/*
 * Plays a compiled command stream against a set of ChannelState objects. create builds a sequencer
 * either from a cached SequenceHeader filled by loadHeaders or straight from AssetArchive, then
 * rewinds with seek(0). advance adds ticks, with one time unit per 10 ticks, runs each command
 * once its start time is reached, and keeps interpolated ramps running in activeCommands until
 * their end time. Channel 255 sends play and stop events to ServiceBridge, and parameter 7
 * reorders channelOrder, which is copied into channelIndex at the end of each advance and seek.
 * Seeking replays from time zero with events muted, and a looping sequence wraps by seeking back
 * into its loop section.
 */
package app.sequence;

import app.economy.Easing;
import app.economy.ServiceBridge;
import app.font.Effects;
import app.render.tiles.TileCache;
import app.storage2.AssetArchive;

public final class EventSequencer {
    /**
     * When non-null, create looks ids up here before falling back to reading the archive.
     */
    public static SequenceHeader[] headers;
    /**
     * Draw order being built: the entry at a position is the channel drawn there, rearranged by
     * parameter-7 commands during execution.
     */
    private short[] channelOrder;
    public ChannelState[] channels;
    public int[] channelIndex;
    /**
     * Length of the whole sequence in ticks, ten per time unit.
     */
    private int loopLength;
    private int duration;
    private int currentTime;
    private boolean looping;
    /**
     * Start of the repeated section, already in ticks.
     */
    private int loopStart;
    private boolean resetting;
    /**
     * Offset of the first command not yet started; advance stops at the first command whose start
     * lies ahead, so commands must be stored in start order.
     */
    private int commandPos;
    /**
     * Ticks since time zero or the last seek; currentTime is this divided by 10.
     */
    private int tickAccum;
    /**
     * Offsets of ramps still in progress, with -1 marking a free slot; the slot count comes from
     * the sequence data.
     */
    private int[] activeCommands;
    /**
     * Flat records: an immediate is word, start, value; a ramp is word, start, from value, end
     * time, to value.
     */
    private short[] commands;
    /**
     * Parallel with keyOut: a parameter-0 value equal to keyIn[k] is replaced by keyOut[k].
     */
    private short[] keyIn;
    private short[] keyOut;
    /**
     * Cleared during seek so replaying earlier commands sends nothing to ServiceBridge.
     */
    private boolean emitEvents = true;

    public static EventSequencer create(short sequenceId, short[] keyIn, short[] keyOut) {
        if (headers == null) {
            // Entry layout: duration, a flags byte (bit 0 looping, bit 1 a 32-bit command count),
            // channel count, loop start if looping, slot count, command count, then the commands.
            AssetArchive.selectEntry(sequenceId);
            EventSequencer seq = new EventSequencer();
            seq.duration = AssetArchive.readShort();
            // Converts time units to ticks, so a duration of 120 gives 1200 ticks.
            seq.loopLength = seq.duration * 10;
            int flags = AssetArchive.readUnsignedByte();
            seq.looping = (flags & 1) > 0;
            int channelCount = AssetArchive.readUnsignedByte();
            seq.channelOrder = new short[channelCount];
            seq.channelIndex = new int[channelCount];
            seq.channels = new ChannelState[channelCount];

            for(int i = 0; i < channelCount; ++i) {
                seq.channels[i] = new ChannelState();
                seq.channelOrder[i] = (short)i;
            }

            if (seq.looping) {
                // The loop start is stored in time units and kept in ticks, so 30 becomes 300.
                seq.loopStart = (short)AssetArchive.readUnsignedShort4() * 10;
            }

            seq.activeCommands = new int[AssetArchive.readShort()];
            if ((flags & 2) > 0) {
                seq.commands = new short[AssetArchive.readInt()];
            } else {
                // The mask reads the 16-bit count as unsigned, allowing up to 65535 commands.
                seq.commands = new short[AssetArchive.readShort() & '\uffff'];
            }

            for(int i = 0; i < seq.commands.length; ++i) {
                seq.commands[i] = AssetArchive.readShort();
            }

            // Released only after the last command is read, since every read above uses the
            // selected entry.
            AssetArchive.release();
            seq.tickAccum = 0;
            seq.currentTime = 0;
            seq.commandPos = 0;
            seq.resetting = false;

            for(int i = 0; i < seq.activeCommands.length; ++i) {
                seq.activeCommands[i] = -1;
            }

            seq.keyIn = keyIn;
            seq.keyOut = keyOut;
            // Loads every channel-255 parameter-0 target through ServiceBridge before any playback
            // can dispatch it.
            seq.scanMarkers(false);
            // Resets all channels and applies the commands that start at time zero, with events
            // muted.
            seq.seek(0);
            return seq;
        } else {
            // A matching cached header saves reading the archive; its loop start is already in
            // ticks.
            for(int i = 0; i < headers.length; ++i) {
                if (headers[i].sequenceId == sequenceId) {
                    SequenceHeader header = headers[i];
                    EventSequencer seq = new EventSequencer();
                    seq.duration = header.duration;
                    seq.loopLength = seq.duration * 10;
                    seq.looping = header.looping;
                    seq.channelOrder = new short[header.channelCount];
                    seq.channelIndex = new int[header.channelCount];
                    seq.channels = new ChannelState[header.channelCount];

                    for(int i1 = 0; i1 < header.channelCount; ++i1) {
                        seq.channels[i1] = new ChannelState();
                        seq.channelOrder[i1] = (short)i1;
                    }

                    seq.loopStart = header.loopStart;
                    seq.activeCommands = new int[header.activeSlotCount];
                    // Shared by reference with the cached header, so every sequencer made for this
                    // id reads the same array.
                    seq.commands = header.commands;
                    seq.tickAccum = 0;
                    seq.currentTime = 0;
                    seq.commandPos = 0;
                    seq.resetting = false;

                    for(int i1 = 0; i1 < seq.activeCommands.length; ++i1) {
                        seq.activeCommands[i1] = -1;
                    }

                    seq.keyIn = keyIn;
                    seq.keyOut = keyOut;
                    seq.scanMarkers(false);
                    seq.seek(0);
                    return seq;
                }
            }

            // An id missing from the cache is read from the archive exactly as when no cache
            // exists.
            AssetArchive.selectEntry(sequenceId);
            EventSequencer seq = new EventSequencer();
            seq.duration = AssetArchive.readShort();
            seq.loopLength = seq.duration * 10;
            int flags = AssetArchive.readUnsignedByte();
            seq.looping = (flags & 1) > 0;
            int channelCount = AssetArchive.readUnsignedByte();
            seq.channelOrder = new short[channelCount];
            seq.channelIndex = new int[channelCount];
            seq.channels = new ChannelState[channelCount];

            for(int i = 0; i < channelCount; ++i) {
                seq.channels[i] = new ChannelState();
                seq.channelOrder[i] = (short)i;
            }

            if (seq.looping) {
                seq.loopStart = (short)AssetArchive.readUnsignedShort4() * 10;
            }

            seq.activeCommands = new int[AssetArchive.readShort()];
            if ((flags & 2) > 0) {
                seq.commands = new short[AssetArchive.readInt()];
            } else {
                seq.commands = new short[AssetArchive.readShort() & '\uffff'];
            }

            for(int i = 0; i < seq.commands.length; ++i) {
                seq.commands[i] = AssetArchive.readShort();
            }

            AssetArchive.release();
            seq.tickAccum = 0;
            seq.currentTime = 0;
            seq.commandPos = 0;
            seq.resetting = false;

            for(int i = 0; i < seq.activeCommands.length; ++i) {
                seq.activeCommands[i] = -1;
            }

            seq.keyIn = keyIn;
            seq.keyOut = keyOut;
            seq.scanMarkers(false);
            seq.seek(0);
            return seq;
        }
    }

    /**
     * Kind 0 plays the slot, kind 1 stops everything for it, and other kinds do nothing; nothing
     * happens at all while emitEvents is false.
     */
    private void dispatch(int kind, int slot) {
       if (emitEvents) {
	     if (kind == 0) {
	        ServiceBridge.play(slot);
	     } else if (kind == 1) {
	        ServiceBridge.stopAllOf(slot);
	     }
       }
    }

    /**
     * Parses each listed entry with the same layout create reads, replacing any earlier cache;
     * calling it lets create skip the archive for these ids.
     */
    public static void loadHeaders(short[] data) {
        headers = new SequenceHeader[data.length];

        for(int i = 0; i < headers.length; ++i) {
            short id = data[i];
            headers[i] = new SequenceHeader();
            headers[i].sequenceId = id;
            AssetArchive.selectEntry(id);
            headers[i].duration = AssetArchive.readShort();
            int flags = AssetArchive.readUnsignedByte();
            headers[i].looping = (flags & 1) > 0;
            headers[i].channelCount = AssetArchive.readUnsignedByte();
            if (headers[i].looping) {
                headers[i].loopStart = (short)AssetArchive.readUnsignedShort4() * 10;
            }

            headers[i].activeSlotCount = AssetArchive.readShort();
            if ((flags & 2) > 0) {
                headers[i].commands = new short[AssetArchive.readInt()];
            } else {
                headers[i].commands = new short[AssetArchive.readShort() & '\uffff'];
            }

            for(int i1 = 0; i1 < headers[i].commands.length; ++i1) {
                headers[i].commands[i1] = AssetArchive.readShort();
            }

            AssetArchive.release();
        }

    }

    /**
     * Walks the stream record by record and loads the target of each channel-255 parameter-0
     * immediate, the same records that dispatch later plays.
     */
    private void scanMarkers(boolean apply) {
        int i = 0;

        while (true) {
            if (i < this.commands.length) {
                // Record length depends only on the opcode, so each word read here must be a
                // record start for the walk to stay aligned.
                if ((this.commands[i + 0] & 240) >> 4 != 15) {
                    i += 5;
                    continue;
                }

                if ((this.commands[i + 0] & '\uff00') >> 8 == 255 && (this.commands[i + 0] & 15) >> 0 == 0) {
                    ServiceBridge.load(this.commands[i + 2]);
                }

                i += 3;
                continue;
            }

            return;
        }

    }

    // Command word: high byte = channel (255/254 special), bits 4-7 = opcode, low 4 bits = parameter.
    // Opcode 15 is an immediate command (3 shorts); others are interpolated ramps (5 shorts).
    private boolean executeCommand(int i) {
        // Returns true only for ramps, which tells advance to step five shorts and to keep the
        // ramp if unfinished; immediates return false.
        boolean result = false;
        int channel = (this.commands[i + 0] & '\uff00') >> 8;
        int opcode = (this.commands[i + 0] & 240) >> 4;
        int param = (this.commands[i + 0] & 15) >> 0;
        if (opcode == 15) {
            // Channel 255 goes to ServiceBridge, 254 is ignored, and any other value indexes
            // channels.
            if (channel == 255) {
                this.dispatch(param, this.commands[i + 2]);
            } else if (channel != 254) {
                // Moves the channel s places through the draw order, sliding the entries in
                // between by one; an order 0,1,2,3 with channel 1 and s = 2 becomes 0,2,3,1.
                if (param == 7) {
                    short s = this.commands[i + 2];

                    int pos = 0;
                    for (; pos < this.channelOrder.length; pos++) {
                        if (this.channelOrder[pos] == channel) {
                             break;
                        }
                    }
                    // A channel not found in the order is treated as being at position 0.
                    if (pos >= this.channelOrder.length) {
                        pos = 0;
                    }
                    // s must keep target inside the array, since the shift loops and the final
                    // write index up to it.
                    int target = pos + s;
                    if (s < 0) {
                        for (int j = pos; j > target; j--) {
                            this.channelOrder[j]  = this.channelOrder[j  - 1];
                        }
                    }

                    if (s > 0) {
                        for (; pos < target; pos++) {
                            this.channelOrder[pos] = this.channelOrder[pos + 1];
                        }
                    }

                    this.channelOrder[target] = (short) channel;
                    return result;
                }

                // Only the first matching keyIn entry is used; a sprite id with no match passes
                // through unchanged.
                if (param == 0 && this.keyIn != null) {
                    short s = this.commands[i + 2];

                    for(int k = 0; k < this.keyIn.length; ++k) {
                        if (this.keyIn[k] == s) {
                            s = this.keyOut[k];
                            break;
                        }
                    }

                    this.channels[channel].setParam(param, s);
                    return result;
                }

                if (param == 4) {
                    // Times 40 turns stored phase into the 1/14400-turn units setParam expects, so
                    // 90 becomes a quarter turn; stored values above 819 wrap when cast to short.
                    this.channels[channel].setParam(param, (short)(this.commands[i + 2] * 40));
                } else {
                    this.channels[channel].setParam(param, this.commands[i + 2]);
                }
            }
        } else {
            // Elapsed time into the ramp and its full length, both in time units; starting at 10
            // and ending at 30 at time 15 gives delta 5 and span 20.
            int delta = this.currentTime - this.commands[i + 1];
            int span = this.commands[i + 3] - this.commands[i + 1];
            int from = this.commands[i + 2];
            int to = this.commands[i + 4];
            if (param == 4) {
                // Scaled like the immediate phase path so ramped and set phases use one unit.
                from *= 40;
                to *= 40;
            }

            if (param == 3 || param == 9 || param == 10) {
                // The scale parameters are treated as unsigned, so a stored -1 ramps as 65535
                // rather than a negative number.
                from &= '\uffff';
                to &= '\uffff';
            }

            int value = Easing.interpolate(opcode, from, to, delta, span);
            if (channel == 255) {
                this.dispatch(param, value);
            } else if (channel != 254) {
                // The cast back to short is undone for scales because setParam masks those
                // parameters again.
                this.channels[channel].setParam(param, (short)value);
            }

            // Ramps report true even on channel 254, so they still take five shorts.
            result = true;
        }

        return result;
    }

    /**
     * Rewinds channels, draw order and ramps, then replays silently up to time, taken in ticks
     * modulo the loop length; with loopLength 1200, seek(1500) replays 300 ticks.
     */
    public final void seek(int time) {
        this.tickAccum = 0;
        this.currentTime = 0;
        this.commandPos = 0;

        for(int i1 = 0; i1 < this.channels.length; ++i1) {
            this.channels[i1].reset();
            this.channelOrder[i1] = (short)i1;
        }

        for(int i1 = 0; i1 < this.activeCommands.length; ++i1) {
            this.activeCommands[i1] = -1;
        }

        this.resetting = true;
        this.emitEvents = false;
        // The remainder keeps currentTime below duration, so this advance neither stops at once
        // nor triggers the loop seek again.
        this.advance(time % this.loopLength);
        this.emitEvents = true;

        // channelIndex copies channelOrder: it maps a draw position to the channel drawn there.
        for(int i1 = 0; i1 < this.channelIndex.length; ++i1) {
            this.channelIndex[i1] = this.channelOrder[i1];
        }

        this.resetting = false;
    }

    /**
     * For every parameter-0 immediate on a normal channel, acquires the value as an image, or
     * locks it as a tile when useEffects is false. This is the same word that becomes spriteId.
     */
    public void applyMarkers(boolean useEffects) {
        int i = 0;

        while (true) {
            if (i < this.commands.length) {
                // Same record walk as scanMarkers, stepping five for ramps and three for
                // immediates.
                if ((this.commands[i + 0] & 240) >> 4 != 15) {
                    i += 5;
                    continue;
                }

                if ((this.commands[i + 0] & 15) >> 0 != 0) {
                    i += 3;
                    continue;
                }

                int channel = (this.commands[i + 0] & '\uff00') >> 8;
                if (channel != 255 && channel != 254) {
                    if (useEffects) {
                        Effects.acquireImage(this.commands[i + 2]);
                    } else {
                        TileCache.lock(this.commands[i + 2]);
                    }
                }

                i += 3;
                continue;
            }

            return;
        }

    }

    public final boolean isFinished() {
       // Compares time units; a looping sequence is sent back by advance before it can stay here.
       return this.currentTime >= this.duration;
    }

    /**
     * Returns true once the sequence has reached its end; a wrap of a looping sequence returns
     * false.
     */
    public final boolean advance(int ticks) {
        boolean finished = false;
        // A finished sequence ignores further ticks and keeps its last state until seek is called.
        if (this.currentTime >= this.duration) {
            finished = true;
            return finished;
        }

        this.tickAccum += ticks;
        // Integer division keeps leftover ticks in tickAccum, so 25 ticks give time 2 with 5 ticks
        // carried.
        this.currentTime = this.tickAccum / 10;
        if (this.looping && this.currentTime >= this.duration) {
            int span = this.loopLength - this.loopStart;
            int start = this.loopStart;
            // Overshoot is folded into the loop section: loopLength 1200, loopStart 300 and
            // tickAccum 1250 seek to 50 % 900 + 300 = 350, replaying silently so events in that
            // section are not sent.
            this.seek((this.tickAccum - this.loopLength) % span + start);
        } else {
            // Running ramps update first and free their slot once currentTime reaches their end
            // time.
            for(int i1 = 0; i1 < this.activeCommands.length; ++i1) {
                if (this.activeCommands[i1] != -1) {
                    this.executeCommand(this.activeCommands[i1]);
                    if (this.currentTime >= this.commands[this.activeCommands[i1] + 3]) {
                        this.activeCommands[i1] = -1;
                    }
                }
            }

            // Each command whose start has come runs once now, in stream order; a ramp that has
            // not ended takes the first free slot, and with none free it runs only this once.
            while (this.commandPos < this.commands.length && this.currentTime >= this.commands[this.commandPos + 1]) {
                if (this.executeCommand(this.commandPos)) {
                    if (this.currentTime < this.commands[this.commandPos + 3]) {
                        for(int i1 = 0; i1 < this.activeCommands.length; ++i1) {
                            if (this.activeCommands[i1] == -1) {
                                this.activeCommands[i1] = this.commandPos;
                                break;
                            }
                        }
                    }

                    this.commandPos += 5;
                } else {
                    this.commandPos += 3;
                }
            }

            // Published only after all reordering for this step is done.
            for(int i1 = 0; i1 < this.channelIndex.length; ++i1) {
                this.channelIndex[i1] = this.channelOrder[i1];
            }

            if (this.currentTime >= this.duration) {
                finished = true;
            }
        }

        return finished;
    }
}
