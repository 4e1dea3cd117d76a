package app.ellatec.soap;

/**
 * Plain holder; nothing in this class sets or checks its fields.
 */
public final class CellarSlot2
{
    public int slot;
    public short level;
    public String label;
    public boolean locked;
    
    public int count;
}
