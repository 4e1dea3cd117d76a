/*
 * Mutable holder of four int edges with no behavior or checks.
 */
package app.webservice;

public final class Placement
{
    public int left;
    public int top;
	public int right;
    public int bottom;
}
