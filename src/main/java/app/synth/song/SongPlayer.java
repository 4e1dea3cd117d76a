/*
 * Plays a timed event stream that drives Channel parameters, channel draw order and game calls.
 * load caches song headers and event arrays from the archive; create builds a player from that
 * cache or straight from the archive, preloads referenced resources and seeks to zero. advance
 * moves a tick counter, starts records whose row has come, keeps interpolating records running in
 * activeEvents slots until their end row, and copies the resulting draw order into channelOrder.
 * seek rebuilds state by resetting everything and silently replaying up to the target time, which
 * is also how a looping song wraps.
 */
package app.synth.song;

import app.core.state.Easing;
import app.core.state.GameBridge;
import app.graphics.Effects;
import app.storage.BfcArchive;
import game.fog.FogGrid;

public final class SongPlayer {
    private boolean eventsEnabled= true;
    /**
     * Packed records: the first short holds the target channel in bits 8-15 (0xFF for game calls,
     * 0xFE ignored), the command in bits 4-7 and the parameter in bits 0-3. Command 0xF records
     * are three shorts (header, row, value); all others are five (header, start row, start value,
     * end row, end value), with the command passed as the easing mode. Records must be in
     * ascending start-row order, since advance stops at the first one not yet due.
     */
    private short[] events;
    public Channel[] channels;
    public int[] channelOrder;
    private short[] channelOrderBuf;
    /**
     * Slots holding the start index of each running five-short record, -1 when free; the count
     * comes from the song data.
     */
    private int[] activeEvents;
    private short[] instrumentIds;
    private short[] instrumentMap;
    /**
     * Ticks accumulate here and event rows are tick / 10, so loopLength and loopOffset are kept in
     * ticks, rows times 10.
     */
    private int tick;
    private int rowTick;
    private int currentSong;
    private int totalLength;
    private int loopLength;
    private boolean hasLoop;
    private int loopOffset;
    private boolean looping;
    public static SongHeader[] songs;

    public static SongPlayer create(short songId, short[] instrumentIds, short[] instrumentMap) {
        SongPlayer sp= null;
        if (songs != null) {
            for (int i= 0; i < songs.length; i++) {
                if (songs[i].songId != songId) continue;
                final SongHeader s= songs[i];
                sp= new SongPlayer();
                sp.totalLength= s.length;
                sp.loopLength= sp.totalLength * 10;
                sp.hasLoop= s.hasLoop;
                sp.channelOrderBuf= new short[s.channelCount];
                sp.channelOrder= new int[s.channelCount];
                sp.channels= new Channel[s.channelCount];
                for (int j= 0; j < s.channelCount; j++) {
                    sp.channels[j]= new Channel();
                    sp.channelOrderBuf[j]= (short)j;
                }
                sp.loopOffset= s.loopOffset;
                sp.activeEvents= new int[s.eventCount];
                sp.events= s.events;
                sp.tick= 0;
                sp.rowTick= 0;
                sp.currentSong= 0;
                sp.looping= false;
                for (int j= 0; j < sp.activeEvents.length; j++)
                    sp.activeEvents[j]= -1;
                sp.instrumentIds= instrumentIds;
                sp.instrumentMap= instrumentMap;
                sp.applyEvents(false);
                sp.seek(0);
                return sp;
            }
        }
        // Archive layout: a short length, a flag byte (bit 0 loop, bit 1 int-sized event count), a
        // channel-count byte, a loop offset only when looping, the slot count, the event count and
        // then the event shorts.
        BfcArchive.selectEntry(songId);
        sp= new SongPlayer();
        sp.totalLength= BfcArchive.readShort();
        sp.loopLength= sp.totalLength * 10;
        final int flags= BfcArchive.readUnsignedByte();
        sp.hasLoop= (flags & 1) > 0;
        final int channelCount= BfcArchive.readUnsignedByte();
        sp.channelOrderBuf= new short[channelCount];
        sp.channelOrder= new int[channelCount];
        sp.channels= new Channel[channelCount];
        for (int i= 0; i < channelCount; i++) {
            sp.channels[i]= new Channel();
            sp.channelOrderBuf[i]= (short)i;
        }
        // The short cast binds before the multiply, so only the low 16 bits, read as signed, are
        // scaled by 10.
        if (sp.hasLoop) sp.loopOffset= (short)BfcArchive.readUnsignedShort3() * 10;
        sp.activeEvents= new int[BfcArchive.readShort()];
        if ((flags & 2) > 0) sp.events= new short[BfcArchive.readInt()];
        else sp.events= new short[BfcArchive.readShort() & 0xFFFF];
        for (int i= 0; i < sp.events.length; i++)
            sp.events[i]= BfcArchive.readShort();
        BfcArchive.reset();
        sp.tick= 0;
        sp.rowTick= 0;
        sp.currentSong= 0;
        sp.looping= false;
        for (int i= 0; i < sp.activeEvents.length; i++)
            sp.activeEvents[i]= -1;
        sp.instrumentIds= instrumentIds;
        sp.instrumentMap= instrumentMap;
        sp.applyEvents(false);
        sp.seek(0);
        return sp;
    }

    /**
     * Target 0 plays and target 1 stops the given value; other targets do nothing, and nothing
     * happens while seek replays with eventsEnabled false.
     */
    private void dispatch(int target, int value) {
        if (this.eventsEnabled)
            if (target == 0) GameBridge.play(value);
            else if (target == 1) GameBridge.stopAllOf(value);
    }

    public static void load(short[] songIds) {
        songs= new SongHeader[songIds.length];
        for (int i= 0; i < songs.length; i++) {
            final short id= songIds[i];
            songs[i]= new SongHeader();
            songs[i].songId= id;
            BfcArchive.selectEntry(id);
            songs[i].length= BfcArchive.readShort();
            final int flags= BfcArchive.readUnsignedByte();
            songs[i].hasLoop= (flags & 1) > 0;
            songs[i].channelCount= BfcArchive.readUnsignedByte();
            if (songs[i].hasLoop) songs[i].loopOffset= (short)BfcArchive.readUnsignedShort3() * 10;
            songs[i].eventCount= BfcArchive.readShort();
            if ((flags & 2) > 0) songs[i].events= new short[BfcArchive.readInt()];
            else songs[i].events= new short[BfcArchive.readShort() & 0xFFFF];
            for (int j= 0; j < songs[i].events.length; j++)
                songs[i].events[j]= BfcArchive.readShort();
            BfcArchive.reset();
        }
    }

    /**
     * Walks the stream with the same 3/5 stride as advance and calls GameBridge.load for each
     * three-short record on channel 0xFF with parameter 0, the same values dispatch later passes
     * to GameBridge.play.
     */
    private void applyEvents(boolean excludeFade) {
        int i= 0;
        while (i < this.events.length) {
            if ((this.events[i + 0] & 0xF0) >> 4 == 0xF) {
                switch ((this.events[i + 0] & 0xFF00) >> 8) {
                case 0xFF:
                    switch ((this.events[i + 0] & 0xF) >> 0) {
                    case 0:
                        GameBridge.load(this.events[i + 2]);
                        break;
                    }
                    break;
                }
                i= i + 3;
            } else {
                i= i + 5;
            }
        }
    }

    // Fixed events (command 0xF) take three shorts and return false; timed events take five and return true.
    private boolean runEvent(int currentIndex) {
        int channel= (this.events[currentIndex + 0] & 0xFF00) >> 8;

        int command= (this.events[currentIndex + 0] & 0xF0) >> 4;
        int param = (this.events[currentIndex + 0] & 0xF) >> 0;
        if (command == 0xF) {
            switch (channel) {
            case 0xFF:
                this.dispatch(param, this.events[currentIndex + 2]);
                break;
            case 0xFE:
                break;
            default:
                // Parameter 7 moves the channel d places in the draw order, shifting those
                // between; with order [0,1,2,3], channel 1 and d = 2 give [0,2,3,1], channel 2 and
                // d = -2 give [2,0,1,3]. A channel not found is treated as at place 0.
                if (param == 7) {
                    short d= this.events[currentIndex + 2];
                    int index= 0;
                    for (int i= 0; i < this.channelOrderBuf.length; i++) {
                        if (this.channelOrderBuf[i] != channel) continue;
                        index= i;
                        break;
                    }
                    int val= index + d;
                    for (int i= index; d < 0 && i > val; i--)
                        this.channelOrderBuf[i]= this.channelOrderBuf[i - 1];
                    for (int i= index; d > 0 && i < val; i++)
                        this.channelOrderBuf[i]= this.channelOrderBuf[i + 1];
                    this.channelOrderBuf[val]= (short)channel;
                } else if ((param == 0) && (this.instrumentIds != null)) {
                    short newInstrId= this.events[currentIndex + 2];
                    for (int i= 0; i < this.instrumentIds.length; i++) {
                        if (this.instrumentIds[i] != newInstrId) continue;
                        newInstrId= this.instrumentMap[i];
                        break;
                    }
                    this.channels[channel].setParam(param, newInstrId);
                } else if (param == 4) {
                    // Scaling by 40 makes one unit 1/360 of a turn once Channel divides by 14400:
                    // a value of 90 becomes 3600, a quarter turn.
                    this.channels[channel].setParam(param, (short)(this.events[currentIndex + 2] * 40));
                } else {
                    this.channels[channel].setParam(param, this.events[currentIndex + 2]);
                }
                break;
            }
            return false;
        } else {
            // offset is rows elapsed since the start row and duration the full span, both handed
            // with the command to Easing.interpolate.
            int offset = this.rowTick - this.events[currentIndex + 1];
            int duration= this.events[currentIndex + 3] - this.events[currentIndex + 1];
            int start= this.events[currentIndex + 2];
            int end= this.events[currentIndex + 4];
            if (param == 4) {
                start*= 40;
                end*= 40;
            }
            // Size values are masked to unsigned before blending, matching how Channel reads them,
            // so a step from 0x4000 to 0xC000 blends between 16384 and 49152 rather than toward
            // -16384.
            if ((param == 3) || (param == 9) || (param == 10)) {
                start&= 0xFFFF;
                end&= 0xFFFF;
            }
            int progress= Easing.interpolate(command, start, end, offset, duration);
            switch (channel) {
            case 0xFF:
                this.dispatch(param, progress);
                break;
            case 0xFE:
                break;
            default:
                this.channels[channel].setParam(param, (short)progress);
                break;
            }
        }
        return true;
    }

    /**
     * Clears channels, draw order, slots and the record pointer, then replays from zero with
     * dispatch off, so channel parameters land where they would be but no game calls repeat. The
     * target is reduced modulo loopLength, so seeking 1250 ticks in a 1000-tick song replays 250.
     */
    public final void seek(int ticks) {
        this.tick= 0;
        this.rowTick= 0;
        this.currentSong= 0;
        for (int i= 0; i < this.channels.length; i++) {
            this.channels[i].reset();
            this.channelOrderBuf[i]= (short)i;
        }
        for (int i= 0; i < this.activeEvents.length; i++)
            this.activeEvents[i]= -1;
        this.looping= true;
        this.eventsEnabled= false;
        this.advance(ticks % this.loopLength);
        this.eventsEnabled= true;
        // channelOrder copies the buffer: channelOrder[i] is the channel drawn at place i.
        for (int i= 0; i < this.channelOrder.length; i++)
            this.channelOrder[i]= this.channelOrderBuf[i];
        this.looping= false;
    }

    /**
     * Visits each three-short record on a drawing channel with parameter 0 and passes its sprite
     * id, not mapped through instrumentMap, to Effects.applyEffect when bankMode is set and to
     * FogGrid.markVisible otherwise.
     */
    public void flushEvents(boolean bankMode) {
        int i= 0;
        while (i < this.events.length) {
            if ((this.events[i + 0] & 0xF0) >> 4 == 0xF) {
                switch ((this.events[i + 0] & 0xFF00) >> 8) {
                case 0xFE:
                case 0xFF:
                    break;
                default:
                    switch ((this.events[i + 0] & 0xF) >> 0) {
                    case 0:
                        if (bankMode) Effects.applyEffect(this.events[i + 2]);
                        else FogGrid.markVisible(this.events[i + 2]);
                        break;
                    }
                    break;
                }
                i= i + 3;
            } else {
                i= i + 5;
            }
        }
    }

    /**
     * A looping song never stays finished, since advance seeks back as soon as its row reaches
     * totalLength.
     */
    public final boolean isFinished() {
        return this.rowTick >= this.totalLength;
    }

    public final boolean advance(int dt) {
        // A finished non-looping song ignores further time and keeps reporting true.
        if (this.rowTick >= this.totalLength) return true;
        this.tick+= dt;
        this.rowTick= this.tick / 10;
        // Wraps into the loop by reducing the overshoot past the end by the loop span: with
        // totalLength 100 (1000 ticks) and loopOffset 200, tick 1030 seeks to 200 + 30 % 800 =
        // 230.
        if (this.hasLoop && this.rowTick >= this.totalLength) {
            int ticks= this.loopLength - this.loopOffset;
            // The seek target stays below loopLength, so the advance inside seek does not wrap
            // again.
            this.seek(this.loopOffset + ((this.tick - this.loopLength) % ticks));
            return false;
        }
        // Running records are applied first and freed once their end row is reached, so the update
        // at or after the end row is their last.
        for (int i= 0; i < this.activeEvents.length; i++) {
            if (this.activeEvents[i] == -1) continue;
            this.runEvent(this.activeEvents[i]);
            if (this.rowTick < this.events[this.activeEvents[i] + 3]) continue;
            this.activeEvents[i]= -1;
        }
        // Due records run in stream order; a five-short record whose end row is still ahead takes
        // the first free slot, and if every slot is taken it runs only this once.
        while (this.currentSong < this.events.length &&
               this.rowTick >= this.events[this.currentSong + 1]) {
            if (this.runEvent(this.currentSong)) {
                if (this.rowTick < this.events[this.currentSong + 3]) {
                    for (int i= 0; i < this.activeEvents.length; i++) {
                        if (this.activeEvents[i] != -1) continue;
                        this.activeEvents[i]= this.currentSong;
                        break;
                    }
                }
                this.currentSong+= 5;
            } else {
                this.currentSong+= 3;
            }
        }
        // The published draw order is refreshed only after every record of this step has run.
        for (int i= 0; i < this.channelOrder.length; i++)
            this.channelOrder[i]= this.channelOrderBuf[i];
        return this.rowTick >= this.totalLength;
    }
}
