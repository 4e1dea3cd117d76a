/*
 * Plain data holder: attraction number, slot, item type, item id and finish time.
 */
package app.ellatec.soap;

public final class ZooItem
{
    public short attractionNr;
    public short slotId;
    public short itemType;
    public short itemId;
    public long finishTime;

}
