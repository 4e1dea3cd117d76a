/*
 * Plain holder of one slot's item fields; nothing here fills them.
 */
package app.game.soap;

public final class ItemInfo2 {
    public short slotId;
    public int itemType;
    public int itemId;
    public int itemCount;
    public long finishTime;
    public String label;
}
