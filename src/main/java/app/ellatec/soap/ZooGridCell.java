/*
 * Plain holder for a grid cell's X and Y position, floor id and vendor type.
 */
package app.ellatec.soap;

public final class ZooGridCell {
    
    public int posX;
    public int floorId;
    public int vendorType;
    public int posY;
}
