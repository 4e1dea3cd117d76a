/*
 * Plain holder for a timestamp, an attraction number, an animal type and a delivered flag.
 */
package app.ellatec.soap;

public final class ZooTimedFlags {
    
    public long timestamp;
    public short attractionNr;
    public short animalType;
    public boolean isDelivered;
}
