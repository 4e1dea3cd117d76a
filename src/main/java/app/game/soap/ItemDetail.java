package app.game.soap;

/**
 * A received message record; nothing in this class fills or checks the fields.
 */
public final class ItemDetail {
    public short textId;
    public int userIdFrom;
    public String userName;
    public int messageId;
    public boolean isDelivered;
}
