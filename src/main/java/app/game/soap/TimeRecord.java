package app.game.soap;

/**
 * Plain field holder; every field stays zero until assigned.
 */
public final class TimeRecord {
    public short kind;
    public short flags;
    public short level;
    public long ticks;
}
