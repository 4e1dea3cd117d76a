/*
 * Plain mutable quest record of five int fields, all starting at zero.
 */
package app.webservice;

public final class Quest
{
	public int id;
	public int goal;
	public int progress;
	public int reward;
	public int status;
}
