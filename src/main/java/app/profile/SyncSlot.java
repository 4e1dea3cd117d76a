package app.profile;

/**
 * Holds the source and task providers of one synchronisation slot.
 **/

public final class SyncSlot
{
    public boolean done;                 // skips fetching the record
    public TrophySource metadata;       // item information
    public ProfileSource source;         // profile source
    public Ratings stream; // rating tasks of this source
    public Scoreboard primary; // scoreboard tasks of this source
}
