/*
 * Mutable record that BuffetParser fills field by field; any field it does not set stays zero.
 */
package app.webservice;

public final class Buffet
{
	public int buffetId;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int chefHat;
	public int plates;
}
