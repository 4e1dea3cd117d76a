/*
 * Plain holder of two ints, a long and a short.
 */
package app.webservice;

public final class MixedRecord {
	public int firstValue;
	public int secondValue;
	
	public long longValue;
	public short shortValue;
}
