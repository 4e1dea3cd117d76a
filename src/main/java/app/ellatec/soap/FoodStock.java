package app.ellatec.soap;

/**
 * Plain holder; plateNrs stays null until assigned, while the int fields default to 0.
 */
public final class FoodStock {
    public int buildingId;
    public int level;
    public int capacity;
    public int price;
    public int maxServings;
    public int rows;
    public int cols;
    public int[] plateNrs;
}
