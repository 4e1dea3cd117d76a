package app.fx.tween;

import app.core.state.Easing;
import app.evtanex.EvtaNex;
import app.graphics.Effects;
import app.storage.BfcArchive;
import game.fog.FogGrid;

/**
 * A keyframe animation track.
 *
 * <p>Each track contains multiple {@link Channel}s (visual layers). Commands target
 * channels with interpolated parameter values over time.
 * The track is rendered by iterating channels and drawing each via Effects.drawEffect().
 *
 * <p>Architecture:
 * <ul>
 *   <li>Load from binary: {@link #load(short)}</li>
 *   <li>Update: {@link #advance(int)} — ticks forward and executes commands</li>
 *   <li>Draw: {@link #drawChannels(int, int)} — renders all active channels</li>
 * </ul>
 */
public final class Track {

    // =====================
    //  Binary data cursor
    // =====================

    private static byte[] data;
    /**
     * Shared read cursor over data; load resets it before each entry, so two loads must not
     * interleave.
     */
    private static int    pos;

    private static int    readByte()
    {
        return data[pos++] & 0xFF;
    }
    private static short readShort()
    {
        // Big-endian and signed: bytes 0xFF 0xFE read as -2.
        short v = (short)((data[pos] << 8) | (data[pos + 1] & 0xFF));
        pos += 2; return v;
    }

    // =====================
    //  Track state
    // =====================

    private Channel[]   channels;       // Visual layers
    private short[]     slotOrder;      // Channel render order
    private short[]     activeSlots;    // Which commands are currently active
    private short[]     commands;       // Packed command stream
    private int[]       order;          // Channel ID → render index mapping

    private int         duration;       // Total duration in logic ticks
    private int         elapsed;        // Elapsed time in draw ticks (10x finer)
    private int         tick;           // Current logic tick
    private int         cmdIndex;       // Current command read position

    private boolean     looping;        // Set while replaying during a seek
    private boolean     soundOn;        // Sound channel state
    private int         repeatCount;    // Remaining repeat iterations
    private int         ticksPerUnit;   // Animation unit length (for looping)
    private int         offsetTicks;    // Loop offset time
    private boolean     hasOffset;      // Whether offset correction is needed


    // =====================
    //  Creation
    // =====================

    /** Loads a Track from a BFC archive entry. */
    public static Track load(short id)
    {
        Track t = new Track();
        pos  = 0;
        data = BfcArchive.readEntry(id);

        // Header
        t.duration     = readShort();
        // Example: a duration of 30 gives 300 draw ticks per loop.
        t.ticksPerUnit = t.duration * 10;       // Draw-tick length of one animation loop
        int flags      = readByte();
        t.hasOffset    = (flags & 0x01) > 0;
        int chCount    = readByte();

        // Channels
        t.slotOrder = new short[chCount];
        t.channels  = new Channel[chCount];
        for (int i = 0; i < chCount; i++)
        {
            t.channels[i] = new Channel();
            t.slotOrder[i] = (short) i;
        }

        // Loop offset (only present when flag & 0x01 is set)
        if (t.hasOffset)
        {
            // This is the same big-endian signed read as readShort, then scaled to draw ticks:
            // 0x0005 becomes 50.
            int hi = data[pos] & 0xFF, lo = data[pos + 1] & 0xFF;
            pos += 2;
            t.offsetTicks = (short) ((hi << 8) | lo) * 10;
        }

        // Command stream
        short activeCount = readShort(); t.activeSlots = new short[activeCount];
        short cmdCount    = readShort(); t.commands     = new short[cmdCount];
        for (int i = 0; i < t.commands.length; i++)
        {
            t.commands[i] = readShort();
        }

        // Init
        BfcArchive.reset();
        t.elapsed     = 0;
        t.tick        = 0;
        t.cmdIndex    = 0;
        t.looping     = false;
        t.repeatCount = 1;

        // -1 marks a free slot; advance only re-runs entries that are 0 or more.
        for (int i = 0; i < t.activeSlots.length; i++)
            t.activeSlots[i] = -1;

        // Filled from slotOrder on every draw.
        t.order = new int[chCount];
        return t;
    }

    // =====================
    //  Command execution
    // =====================

    /**
     * Executes a command at the given stream index.
     * Returns true for interpolated commands (which persist), false for one-shot commands.
     */
    private boolean executeCommand(int at)
    {
        // Unpack: [channel : 8 bits][type : 4 bits][param : 4 bits]
        int channel = (commands[at + 0] & 0xFF00) >> 8;   // Target channel ID
        int type    = (commands[at + 0] & 0x00F0) >> 4;   // 0xF=special, otherwise interpolation curve
        int param   = (commands[at + 0] & 0x000F) >> 0;   // Parameter slot (0x7 with type 0xF = reorder)

        boolean interpolated = false;

        // One-shot entries are 3 shorts: header, start tick, value. Interpolated entries are 5:
        // header, start tick, start value, end tick, end value.
        if (type == 0xF)
        {
            if (channel == 0xFF)      return false;   // Reserved channel ID: no-op
            if (channel == 0xFE)      return false;   // Reserved channel ID: no-op
            if (param   == 0x7)
            {
                // Reorder: shift this channel's slot by the signed delta in commands[at+2]
                short from  = commands[at + 2];
                int   pos   = 0;
                for (pos = 0; pos < slotOrder.length; pos++)
                    if (slotOrder[pos] == channel) break;
                if (pos >= slotOrder.length) pos = 0;   // Not found: start from the first slot
                // Example: slotOrder {0,1,2,3}, channel 1, delta +2 gives pos 1 and to 3. Entries
                // 2 and 3 shift down, giving {0,2,3,1}. to must stay inside the array or the final
                // write throws.
                int to = pos + from;

                if (from < 0)
                {
                    for (int i = pos; i > to; --i)
                        slotOrder[i] = slotOrder[i - 1];
                }
                if (from > 0)
                {
                    for (int i = pos; i < to; ++i)
                        slotOrder[i] = slotOrder[i + 1];
                }
                slotOrder[to] = (short) channel;
            }
            else
            {
                // Direct parameter set on a channel
                channels[channel].setParam(param, commands[at + 2]);
            }
        }
        else
        {
            // Interpolated parameter over time using a specific easing curve
            int t0  = tick - commands[at + 1];                  // Elapsed since command started
            // Both times are logic ticks; t0 and dur are measured from the entry's start tick.
            int dur = commands[at + 3] - commands[at + 1];      // Total duration of this interpolation
            int v0  = commands[at + 2];                         // Start value
            int v1  = commands[at + 4];                         // End value

            // Use unsigned interpolation for parameters where negative values are invalid
            if (param == 0x3 || param == 0x9 || param == 0xA)
            {
                // Slots 3, 9 and 0xA take the full 0..65535 range.
                v0 &= 0xFFFF;
                v1 &= 0xFFFF;
            }

            interpolated = true;
            int value    = Easing.interpolate(type, v0, v1, t0, dur);

            // Reserved channels still count as interpolated, so they hold an active slot until
            // their end tick.
            if (channel != 0xFF && channel != 0xFE)
                channels[channel].setParam(param, (short) value);
        }

        return interpolated;
    }

    // =====================
    //  Public API
    // =====================

    /** Triggers the sound commands of the track. */
    public final void reset()
    {
        // Walks every sound command, whatever the current tick.
        triggerSounds(false);
    }

    // Global factor applied to channel offsets and scales when drawing
    public static int seekCount = 0;
    /** Resets all channels and replays the track up to the given time. */
    public final void seek(int t)
    {
        // Replays from zero: channels, slotOrder and active slots return to their load state
        // before advancing.
        elapsed  = 0;
        tick     = 0;
        cmdIndex = 0;

        for (int i = 0; i < channels.length; i++)
        {
            channels[i].reset();
            slotOrder[i] = (short) i;
        }
        for (int i = 0; i < activeSlots.length; i++)
            activeSlots[i] = -1;

        // The modulo requires duration above zero. Example: 350 with a 300-tick loop replays 50.
        looping = true;
        advance(t % ticksPerUnit);
        looping = false;
    }

    /** Draws all visible channels at the given screen position. */
    public final void drawChannels(int x, int y)
    {
        // Rebuilt on each draw because reorder commands change slotOrder; order[c] is the slot
        // index of channel c.
        for (int i = 0; i < order.length; i++)
            order[slotOrder[i]] = i;

        for (int i = 0; i < slotOrder.length; i++)
        {
            Channel ch = channels[slotOrder[i]];
            int seek = seekCount;
            if (ch.visible)
            {
                int px = EvtaNex.mul(ch.offsetX, seek) >> 15;
                int py = EvtaNex.mul(ch.offsetY, seek) >> 15;
                int sx = EvtaNex.mul(ch.scaleX << 4, seek/400);
                int sy = EvtaNex.mul(ch.scaleY << 4, seek/400);
                Effects.drawEffect(ch.spriteId, x + px, y + py, ch.flipX, ch.angle, ch.scaleParam, sx, sy);
            }
        }
    }

    /**
     * Same as drawChannels, but the caller's scale replaces each channel's scaleParam.
     */
    public final void drawChannelsScaled(int x, int y, int scale)
    {
        for (int i = 0; i < order.length; i++)
            order[slotOrder[i]] = i;

        for (int i = 0; i < slotOrder.length; i++)
        {
            Channel ch = channels[slotOrder[i]];
            int seek = seekCount;
            if (ch.visible)
            {
                int px = EvtaNex.mul(ch.offsetX, seek) >> 15;
                int py = EvtaNex.mul(ch.offsetY, seek) >> 15;
                int sx = EvtaNex.mul(ch.scaleX << 4, seek/400);
                int sy = EvtaNex.mul(ch.scaleY << 4, seek/400);
                Effects.drawEffect(ch.spriteId, x + px, y + py, ch.flipX, ch.angle, scale, sx, sy);
            }
        }
    }

    /**
     * Same as drawChannels, but flipH inverts each channel's own flipX rather than replacing it.
     */
    public final void drawChannelsFlipped(int x, int y, boolean flipH)
    {
        for (int i = 0; i < order.length; i++)
            order[slotOrder[i]] = i;

        for (int i = 0; i < slotOrder.length; i++)
        {
            Channel ch = channels[slotOrder[i]];
            int seek = seekCount;
            if (ch.visible)
            {
                int px = EvtaNex.mul(ch.offsetX, seek) >> 15;
                int py = EvtaNex.mul(ch.offsetY, seek) >> 15;
                int sx = EvtaNex.mul(ch.scaleX << 4, seek/400);
                int sy = EvtaNex.mul(ch.scaleY << 4, seek/400);
                Effects.drawEffect(ch.spriteId, x + px, y + py, flipH ? !ch.flipX : ch.flipX, ch.angle, ch.scaleParam, sx, sy);
            }
        }
    }

    /** Triggers sound effects from the command stream. With stop=true, sounds started earlier are stopped. */
    public void triggerSounds(boolean stop)
    {
        // Uses the same stride as advance: 3 shorts for type 0xF, 5 otherwise.
        for (int cmd = 0; cmd < commands.length; )
        {
            if (((commands[cmd + 0] & 0x00F0) >> 4) == 0xF)
            {
                // One-shot commands
                if (((commands[cmd + 0] & 0x000F) >> 0) == 0)
                {
                    int ch = (commands[cmd + 0] & 0xFF00) >> 8;
                    if (ch != 0xFF && ch != 0xFE)
                    {
                        // soundOn is one flag for the whole track. With stop=true, the first sound
                        // command stops its effect and clears the flag, so later sound commands
                        // take the marking branch.
                        if (soundOn && stop)
                        {
                            Effects.stopEffect(commands[cmd + 2]);
                            soundOn = false;
                        }
                        else
                        {
                            soundOn = true;
                            FogGrid.markVisible(commands[cmd + 2]);
                        }
                    }
                }
                cmd += 3;
            }
            else
            {
                cmd += 5; // Interpolated commands have 5 entries
            }
        }
    }

    /** Returns true if the track has played to completion. */
    public final boolean isFinished()
    {
        // Stays true after a final, non-repeating pass until seek rewinds tick.
        return tick >= duration;
    }

    /**
     * Advances the track by {@code ticks} draw-ticks.
     * Executes all commands due at the new time. Returns true if track is complete.
     */
    public final boolean advance(int ticks)
    {
        // Already finished: nothing to advance
        if (tick >= duration) return true;
        elapsed += ticks;
        // Rounds to nearest: elapsed 14 gives tick 1, 15 gives tick 2.
        tick     = (elapsed + 5) / 10;  // Convert draw-ticks to logic-ticks (rounding)

        // Handle loop transition at end of repeat
        if (tick >= duration)
        {
            // A repeatCount above 1 counts loops down, and 0 loops forever. A count of 1 ends the
            // track unless an offset loop point is set. seek rewinds and replays, so the code
            // below runs on the new time.
            if (repeatCount > 1)
            {
                repeatCount--;
                seek(elapsed - ticksPerUnit);
            }
            else if (repeatCount == 0)
            {
                seek(elapsed - ticksPerUnit);
            }
            else if (hasOffset)
            {
                seek(offsetTicks + elapsed - ticksPerUnit);
            }
        }

        // Re-execute active interpolation commands (updates channel params each frame)
        for (int i = 0; i < activeSlots.length; i++)
        {
            // Active entries run before new ones. An entry is freed only after running at or past
            // its end tick, so its final value is applied.
            if (activeSlots[i] >= 0)
            {
                executeCommand(activeSlots[i]);
                if (tick >= commands[activeSlots[i] + 3])
                    activeSlots[i] = -1;   // Expired
            }
        }

        // Execute newly ready commands
        while (cmdIndex < commands.length && tick >= commands[cmdIndex + 1])
        {
            // The stream must be sorted by start tick, because the loop stops at the first entry
            // that is not yet due.
            if (executeCommand(cmdIndex))
            {
                // Entries already past their end tick are applied once and never slotted. When no
                // slot is free, the entry also runs only this once.
                if (tick < commands[cmdIndex + 3])
                {
                    // Slot the command for persistent re-execution
                    for (int i = 0; i < activeSlots.length; i++)
                    {
                        if (activeSlots[i] == -1)
                        {
                            activeSlots[i] = (short) cmdIndex;
                            break;
                        }
                    }
                }
                cmdIndex += 5;
            }
            else
            {
                cmdIndex += 3;
            }
        }

        return tick >= duration;
    }
}
