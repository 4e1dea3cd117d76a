/*
 * Plain mutable holder of three shorts and a boolean; fields start at zero or false.
 */
package app.webservice;

public final class FlagRecord2 {
	public short first;
	public boolean flag;
	public short second;
	public short third;
}
