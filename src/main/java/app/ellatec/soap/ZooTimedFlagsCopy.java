package app.ellatec.soap;

/**
 * Same fields as ZooTimedFlags, but a distinct, non-assignable type.
 */
public final class ZooTimedFlagsCopy {
    
    public long timestamp;
    public short state;
    public short level;
    public boolean active;
}
