/*
 * Plain record that ZooCache.parse fills from each ItemArray entry element.
 */
package app.webservice;

public final class ZooItem {
    public short attractionNr;
    public short slotId;
    public short itemType;
    public short itemId;
    public long finishTime;
}
