package app.webservice;

/**
 * Mutable holder for the Band element's fields, filled by ScoreResponse.parse; fields left unset
 * stay zero or false.
 */
public final class BandInfo {

    public int songId;

    public long cooldownTime;

    public short retriesLeft;

    public boolean isMember1;
    public boolean isMember2;
    public boolean isMember3;
}
