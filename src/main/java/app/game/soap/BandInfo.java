/*
 * Holds the Band values HomeData.parse reads; unset fields stay zero or false.
 */
package app.game.soap;

public final class BandInfo {
    public int songId;
    public boolean isMember1;
    public boolean isMember2;
    public boolean isMember3;
    public long cooldownTime;
    public short retriesLeft;
}
