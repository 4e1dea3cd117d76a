/*
 * Public field holder with three shorts and one long, all zero until set.
 */
package app.game.soap;

public final class TimeRecord {
    public short itemType;
    public short slotId;
    public short itemId;
    public long finishTime;
}
