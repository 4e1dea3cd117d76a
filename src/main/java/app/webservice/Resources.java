/*
 * Plain holder of seven public int counters; nothing here validates or limits them.
 */
package app.webservice;

public final class Resources
{   
    public int     gold;
    public int     ruby;
    public int     experience;
    public int     visitors;
    public int     capacity;
    public int     food;
    public int     happiness;
}
