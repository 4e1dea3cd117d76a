/*
 * Mutable holder of one boolean and seven ints, with no behavior of its own.
 */
package app.webservice;

public final class ZooCounters {
    public boolean flag;
    public int count;
    public int value1;
    public int value2;
    public int value3;
    public int value4;
    public int value5;
    public int value6;
}
