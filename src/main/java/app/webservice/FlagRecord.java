/*
 * Plain holder of one boolean and two int values, without behaviour.
 */
package app.webservice;

public final class FlagRecord {
	public boolean flag;
	public int firstValue;
	public int secondValue;
}
