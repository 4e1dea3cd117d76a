package app.game.soap;

/**
 * Plain holder; nothing in this class fills or checks the fields.
 */
public final class ItemDetail {
    public short kind;
    public int level;
    public String label;
    public int count;
    public boolean active;
}
