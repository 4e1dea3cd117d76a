/*
 * Plain mutable record with public fields and no behaviour of its own.
 */
package app.ellatec.soap;

public final class CellarSlot2
{
    public int userIdFrom;
    public short textId;
    public String userName;
    public boolean isDelivered;
    
    public int messageId;
}
