package app.ellatec.soap;

/**
 * Plain holder; availableItemTypes stays null until assigned, while the int fields default to 0.
 */
public final class FoodStock {
    public int slotId;
    public int defaultFeatureId;
    public int defaultTypeId;
    public int posY;
    public int posX;
    public int slotType;
    public int floorId;
    public int[] availableItemTypes;
}
