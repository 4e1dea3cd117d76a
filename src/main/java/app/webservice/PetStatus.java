/*
 * Pairs an int id with an active flag; the defaults are 0 and false.
 */
package app.webservice;

public final class PetStatus
{
	public int id;
	public boolean active;
}
