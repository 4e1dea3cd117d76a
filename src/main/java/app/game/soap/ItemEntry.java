/*
 * Plain holder for one item entry, filled field by field in ZooEntities.parse.
 */
package app.game.soap;

public final class ItemEntry {
    public long finishTime;
    public short attractionNr;
    public short slotId;
    public short itemType;
    public short itemId;
}
