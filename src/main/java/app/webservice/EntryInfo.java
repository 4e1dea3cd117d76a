package app.webservice;

/**
 * Plain mutable holder of three int values and two strings, with no logic.
 */
public final class EntryInfo {

    public int valueA;
    public String textA;

    public String textB;
    public int valueB;

    public int valueC;
}
