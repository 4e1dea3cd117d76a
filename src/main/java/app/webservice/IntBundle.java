/*
 * Plain holder of five int values, without behaviour.
 */
package app.webservice;

public final class IntBundle {
	public int firstValue;
	public int secondValue;
	
	public int thirdValue;
	public int fourthValue;
	public int fifthValue;
}
