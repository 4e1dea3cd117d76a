/*
 * Plain holder for a timestamp, an attraction number and type, and an under-construction flag.
 */
package app.ellatec.soap;

public final class ZooTimedFlagsCopy {
    
    public long timestamp;
    public short attractionNr;
    public short attractionType;
    public boolean isUnderConstruction;
}
