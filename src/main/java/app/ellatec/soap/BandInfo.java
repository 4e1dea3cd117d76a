/*
 * Mutable holder that GameState.parse fills from the Band element; missing tags keep Java
 * defaults.
 */
package app.ellatec.soap;

public final class BandInfo
{
    public int songId;
    public short retriesLeft;
    public long cooldownTime;
    public boolean isMember1;
    public boolean isMember2;
    public boolean isMember3;
}
