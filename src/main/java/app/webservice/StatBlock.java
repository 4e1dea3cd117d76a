package app.webservice;

/**
 * Plain mutable holder of six int values, with no behaviour.
 */
public final class StatBlock {

    public int valueA;
    public int valueB;
    public int valueC;
    public int valueD;
    public int valueE;
    public int valueF;
}
