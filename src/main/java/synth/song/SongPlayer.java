/*
 * Plays a timed command list over a set of ChannelState channels. createPlayer builds a player
 * from the TrackHeader cache filled by loadTracks, or reads the entry directly through
 * AssetReader, then calls restart(0). Each advance call adds raw ticks, divides them by 10 into
 * song ticks, starts every command whose start tick has passed and re-evaluates interpolated ones
 * held in activeCommands until their end tick. Instant commands set channel parameters, reorder
 * channelOrder or trigger QueueBridge events; restart replays commands up to a position with
 * events muted, and looping songs call it to jump back to the loop start.
 */
package synth.song;

import app.bits.AssetReader;
import app.currency.tracking.Easing;
import app.currency.tracking.QueueBridge;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

public final class SongPlayer {

    /**
     * Cache searched by trackId in createPlayer; while it is null every player is read from
     * AssetReader.
     */
    public static TrackHeader[] tracks;
    private int commandIndex;
    private boolean restarting;
    public int[] trackOrder;
    public ChannelState[] channels;
    private short[] commandData;
    /**
     * Raw ticks since the last restart; currentTick is this divided by 10.
     */
    private int elapsedTicks;
    private boolean loops;
    /**
     * Slots holding the start offsets of interpolated commands still running; -1 marks a free
     * slot.
     */
    private int[] activeCommands;
    private int currentTick;
    /**
     * Channel indices in their current order, starting as 0, 1, 2 and rearranged by parameter-7
     * commands.
     */
    private short[] channelOrder;
    private int totalLength;
    private short[] instrumentIds;
    /**
     * In raw ticks: totalLength times 10, e.g. 3000 for a 300-tick song; loopStart is likewise
     * stored times 10.
     */
    private int loopLength;
    private short[] instrumentMap;
    private int loopStart;
    /**
     * Cleared while restart replays commands, so dispatchEvent sends nothing to QueueBridge then.
     */
    private boolean applyEvents;

    public SongPlayer() {
        applyEvents = true;
    }

    /**
     * Looks up trackId in the cache first and reads the entry from AssetReader when the cache is
     * null or lacks it; instrumentIds and instrumentMap are kept by reference for remapping
     * parameter-0 values.
     */
    public static SongPlayer createPlayer(short trackId, short[] instrumentIds, short[] instrumentMap) {
        TrackHeader header = null;
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].trackId == trackId) {
                    header = tracks[i];
                    SongPlayer song = new SongPlayer();
                    song.totalLength = header.totalLength;
                    song.loopLength = song.totalLength * 10;
                    song.loops = header.hasLoop;
                    song.channelOrder = new short[header.channelCount];
                    song.trackOrder = new int[header.channelCount];
                    song.channels = new ChannelState[header.channelCount];
                    for (int j = 0; j < header.channelCount; j++) {
                        song.channels[j] = new ChannelState();
                        song.channelOrder[j] = (short) j;
                    }
                    song.loopStart = header.loopStart;
                    song.activeCommands = new int[header.activeCommandCount];
                    song.commandData = header.commandData;
                    song.elapsedTicks = 0;
                    song.currentTick = 0;
                    song.commandIndex = 0;
                    song.restarting = false;
                    for (int j = 0; j < song.activeCommands.length; j++) {
                        song.activeCommands[j] = -1;
                    }
                    song.instrumentIds = instrumentIds;
                    song.instrumentMap = instrumentMap;
                    // Passes global type-0 values to QueueBridge.load before playback
                    // starts.
                    song.skipCommands(false);
                    song.restart(0);
                    return song;
                }
            }
        }
        // Entry layout: short length, flag byte (1 = loops, 2 = int command count), channel count
        // byte, loop start if looping, active slot count, command count, then the commands.
        AssetReader.selectEntry(trackId);
        SongPlayer song = new SongPlayer();
        song.totalLength = AssetReader.readShort();
        song.loopLength = song.totalLength * 10;
        int flags = AssetReader.readUnsignedByte();
        song.loops = (flags & 1) > 0;
        int channelCount = AssetReader.readUnsignedByte();
        song.channelOrder = new short[channelCount];
        song.trackOrder = new int[channelCount];
        song.channels = new ChannelState[channelCount];
        for (int i = 0; i < channelCount; i++) {
            song.channels[i] = new ChannelState();
            song.channelOrder[i] = (short) i;
        }
        if (song.loops) {
            // The read value is cast to short before scaling to raw ticks, e.g. 150 becomes 1500.
            song.loopStart = (short) AssetReader.readUnsignedShort2() * 10;
        }
        song.activeCommands = new int[AssetReader.readShort()];
        if ((flags & 2) > 0) {
            song.commandData = new short[AssetReader.readInt()];
        } else {
            // Masking reads the short count as unsigned, allowing up to 65535 commands without the
            // wide-count flag.
            song.commandData = new short[AssetReader.readShort() & 65535];
        }
        for (int i = 0; i < song.commandData.length; i++) {
            song.commandData[i] = AssetReader.readShort();
        }
        AssetReader.reset();
        song.elapsedTicks = 0;
        song.currentTick = 0;
        song.commandIndex = 0;
        song.restarting = false;
        for (int i = 0; i < song.activeCommands.length; i++) {
            song.activeCommands[i] = -1;
        }
        song.instrumentIds = instrumentIds;
        song.instrumentMap = instrumentMap;
        song.skipCommands(false);
        song.restart(0);
        return song;
    }

    /**
     * Event parameter 0 plays and 1 stops a group through QueueBridge; other parameters do
     * nothing.
     */
    private void dispatchEvent(int eventParam, int value) {
        if (applyEvents) {
            if (eventParam == 0) {
                QueueBridge.play(value);
            } else if (eventParam == 1) {
                QueueBridge.stopGroup(value);
            }
        }
    }

    /**
     * Replaces the whole cache; each entry is read in the same layout createPlayer reads.
     */
    public static void loadTracks(short[] ids) {
        tracks = new TrackHeader[ids.length];
        for (int i = 0; i < tracks.length; i++) {
            short trackId = ids[i];
            tracks[i] = new TrackHeader();
            tracks[i].trackId = trackId;
            AssetReader.selectEntry(trackId);
            tracks[i].totalLength = AssetReader.readShort();
            int flags = AssetReader.readUnsignedByte();
            tracks[i].hasLoop = (flags & 1) > 0;
            tracks[i].channelCount = AssetReader.readUnsignedByte();
            if (tracks[i].hasLoop) {
                tracks[i].loopStart = (short) AssetReader.readUnsignedShort2() * 10;
            }
            tracks[i].activeCommandCount = AssetReader.readShort();
            if ((flags & 2) > 0) {
                tracks[i].commandData = new short[AssetReader.readInt()];
            } else {
                tracks[i].commandData = new short[AssetReader.readShort() & 65535];
            }
            for (int j = 0; j < tracks[i].commandData.length; j++) {
                tracks[i].commandData[j] = AssetReader.readShort();
            }
            AssetReader.reset();
        }
    }

    // Commands with type 15 take 3 shorts (header, tick, value); all others
    // are interpolated and take 5 (header, start tick, start value, end tick, end value).
    private void skipCommands(boolean flag) {
        int commandStart = 0;
        while (commandStart < commandData.length) {
            // Header short: high byte is the channel, bits 4-7 the event type, bits 0-3 the
            // parameter; masking strips sign extension so channel 255 reads as 255.
            int eventType = (commandData[commandStart + 0] & 240) >> 4;
            if (eventType == 15) {
                int channelId = (commandData[commandStart + 0] & '\uff00') >> 8;
                eventType = (commandData[commandStart + 0] & 15) >> 0;
                if (channelId == 255 && eventType == 0) {
                    QueueBridge.load(commandData[commandStart + 2]);
                }
                commandStart += 3;
                continue;
            }
            commandStart += 5;
        }
    }

    /**
     * Returns true for interpolated (5-short) commands and false for instant (3-short) ones, which
     * advance uses to step commandIndex; channel 255 goes to dispatchEvent and channel 254 is
     * skipped.
     */
    private boolean executeCommand(int commandStart) {
        boolean eased = false;
        int channelId = (commandData[commandStart + 0] & '\uff00') >> 8;
        int eventType = (commandData[commandStart + 0] & 240) >> 4;
        int parameterId = (commandData[commandStart + 0] & 15) >> 0;
        if (eventType == 15) {
            if (channelId == 255) {
                dispatchEvent(parameterId, commandData[commandStart + 2]);
            } else if (channelId != 254) {
                // Moves channelId by offset places within channelOrder, shifting the ones between:
                // [0,1,2,3] with channel 1 and offset 2 becomes [0,2,3,1]. A channel not found is
                // treated as index 0.
                if (parameterId == 7) {
                    short offset = commandData[commandStart + 2];
                    int currentIndex = 0;
                    while (true) {
                        if (currentIndex >= channelOrder.length) {
                            currentIndex = 0;
                            break;
                        }
                        if (channelOrder[currentIndex] == channelId) {
                            break;
                        }
                        currentIndex++;
                    }
                    int targetIndex = currentIndex + offset;
                    if (offset < 0) {
                        for (int j = currentIndex; j > targetIndex; j--) {
                            channelOrder[j] = channelOrder[j - 1];
                        }
                    }
                    if (offset > 0) {
                        for (int j = currentIndex; j < targetIndex; j++) {
                            channelOrder[j] = channelOrder[j + 1];
                        }
                    }
                    channelOrder[targetIndex] = (short) channelId;
                } else if (parameterId == 0 && instrumentIds != null) {
                    // A value listed in instrumentIds is replaced by the instrumentMap entry at
                    // the same index; unlisted values pass through unchanged.
                    short instrumentId = commandData[commandStart + 2];
                    for (int k = 0; k < instrumentIds.length; k++) {
                        if (instrumentIds[k] == instrumentId) {
                            instrumentId = instrumentMap[k];
                            break;
                        }
                    }
                    channels[channelId].setParameter(parameterId, instrumentId);
                } else if (parameterId == 4) {
                    // Times 40 so ChannelState's division by 14400 yields turns: 90 becomes 3600,
                    // a quarter turn.
                    channels[channelId].setParameter(parameterId, (short) (commandData[commandStart + 2] * 40));
                } else {
                    channels[channelId].setParameter(parameterId, commandData[commandStart + 2]);
                }
            }
        } else {
            // Progress into the command: with start tick 10, end tick 20 and currentTick 15,
            // Easing gets offset 5 of duration 10, along with the event type.
            int tickOffset = currentTick - commandData[commandStart + 1];
            int duration = commandData[commandStart + 3] - commandData[commandStart + 1];
            int startValue = commandData[commandStart + 2];
            int endValue = commandData[commandStart + 4];
            if (parameterId == 4) {
                startValue *= 40;
                endValue *= 40;
            }
            // Scale values are taken as unsigned so, e.g., 40000 eases as positive; setParameter
            // masks again after the short cast.
            if (parameterId == 3 || parameterId == 9 || parameterId == 10) {
                startValue &= 65535;
                endValue &= 65535;
            }
            int interpolatedValue = Easing.interpolate(eventType, startValue, endValue, tickOffset, duration);
            if (channelId == 255) {
                dispatchEvent(parameterId, interpolatedValue);
            } else if (channelId != 254) {
                channels[channelId].setParameter(parameterId, (short) interpolatedValue);
            }
            eased = true;
        }
        return eased;
    }

    /**
     * Resets channels, order and slots, then replays up to ticks % loopLength with events muted so
     * channel state matches that position; restart(3500) with loopLength 3000 replays 500 raw
     * ticks, song tick 50. The modulo keeps currentTick below totalLength, so the nested advance
     * does not loop back into restart.
     */
    public final void restart(int ticks) {
        elapsedTicks = 0;
        currentTick = 0;
        commandIndex = 0;
        for (int i = 0; i < channels.length; i++) {
            channels[i].reset();
            channelOrder[i] = (short) i;
        }
        for (int i = 0; i < activeCommands.length; i++) {
            activeCommands[i] = -1;
        }
        restarting = true;
        applyEvents = false;
        advance(ticks % loopLength);
        applyEvents = true;
        // trackOrder is channelOrder as ints: the channel drawn at each place, back to front.
        for (int i = 0; i < trackOrder.length; i++) {
            trackOrder[i] = channelOrder[i];
        }
        restarting = false;
    }

    /**
     * For every instant parameter-0 command on a real channel, releases the sprite through
     * TextureManager when release is true or loads it through SpriteCache otherwise; values are
     * used as stored, without the instrumentIds remapping.
     */
    public void sendPendingCommands(boolean release) {
        int commandStart = 0;
        while (commandStart < commandData.length) {
            int eventType = (commandData[commandStart + 0] & 240) >> 4;
            if (eventType == 15) {
                eventType = (commandData[commandStart + 0] & 15) >> 0;
                if (eventType == 0) {
                    int channelId = (commandData[commandStart + 0] & '\uff00') >> 8;
                    if (channelId != 255 && channelId != 254) {
                        if (release) {
                            TextureManager.releaseSprite(commandData[commandStart + 2]);
                        } else {
                            SpriteCache.load(commandData[commandStart + 2]);
                        }
                    }
                }
                commandStart += 3;
                continue;
            }
            commandStart += 5;
        }
    }

    /**
     * Compares song ticks, not raw ticks; advance restarts a looping song once it reaches
     * totalLength.
     */
    public final boolean isFinished() {
        return currentTick >= totalLength;
    }

    /**
     * Returns true once the song has ended; raw ticks are summed, so calls with 4 and 6 together
     * raise currentTick by 1.
     */
    public final boolean advance(int ticks) {
        boolean finished = false;
        if (currentTick >= totalLength) {
            finished = true;
        } else {
            elapsedTicks += ticks;
            currentTick = elapsedTicks / 10;
            if (loops && currentTick >= totalLength) {
                // Wraps the overshoot into the loop: totalLength 300, loopStart 1000 and
                // elapsedTicks 3050 give restart((3050 - 3000) % 2000 + 1000), raw tick 1050.
                int loopDuration = loopLength - loopStart;
                int startTick = loopStart;
                restart((elapsedTicks - loopLength) % loopDuration + startTick);
            } else {
                // Running interpolated commands are re-evaluated on each call and freed after the
                // call where currentTick reaches their end tick.
                for (int i = 0; i < activeCommands.length; i++) {
                    if (activeCommands[i] != -1) {
                        executeCommand(activeCommands[i]);
                        if (currentTick >= commandData[activeCommands[i] + 3]) {
                            activeCommands[i] = -1;
                        }
                    }
                }
                // Starts commands in stored order until one begins after currentTick, so
                // commandData must be sorted by start tick.
                while (commandIndex < commandData.length && currentTick >= commandData[commandIndex + 1]) {
                    if (executeCommand(commandIndex)) {
                        // A command ending after currentTick is kept only if a free slot exists;
                        // otherwise it is evaluated just this once.
                        if (currentTick < commandData[commandIndex + 3]) {
                            for (int i = 0; i < activeCommands.length; i++) {
                                if (activeCommands[i] == -1) {
                                    activeCommands[i] = commandIndex;
                                    break;
                                }
                            }
                        }
                        commandIndex += 5;
                    } else {
                        commandIndex += 3;
                    }
                }
                for (int i = 0; i < trackOrder.length; i++) {
                    trackOrder[i] = channelOrder[i];
                }
                if (currentTick >= totalLength) {
                    finished = true;
                }
            }
        }
        return finished;
    }
}
