package app.webservice;

/**
 * Plain mutable holder of seven int values and two boolean flags, without behaviour.
 */
public final class MemberFlags {
    public int valueA;
    public int valueB;

    public boolean flagA;
    public boolean flagB;

    public int valueC;
    public int valueD;

    public int valueE;
    public int valueF;
    public int valueG;
}
