/*
 * Plain mutable holder of a long, two shorts and a boolean, with no methods.
 */
package app.webservice;

public final class StatusRecord2 {
	public long value;
	public short first;
	public boolean flag;
	public short second;
}
