package app.ellatec.soap;

/**
 * Plain holder; nothing in this class sets or checks its fields.
 */
public final class TimedRecord2
{
    public int recordId;
    public String label;
    public long timestamp;
    public short kind;
    public int total;
    public int count;
}
