/*
 * Plain holder of two ints, a long, a short and two more ints.
 */
package app.webservice;

public final class MixedRecordExt {
	public int firstValue;
	public int secondValue;
	
	public long longValue;
	public short shortValue;
	public int thirdValue;
	public int fourthValue;
}
