package app.webservice;

/**
 * Plain mutable record of a short kind, three int ids, name text and a timestamp.
 */
public final class ItemRecord {

    public short kind;
    public int idA;
    public int idB;
    public int idC;
    public String nameText;

    public long timeStamp;
}
