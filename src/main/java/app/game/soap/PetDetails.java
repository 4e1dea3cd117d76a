/*
 * Mutable pet cost record; the numbers start at zero and isNew at false.
 */
package app.game.soap;

public final class PetDetails {
	public int buildingId;
	public int costRuby;
	public int costSapphire;
	public int replaceCostCrown;
	public int costCrown;
	public boolean isNew;
	public int replaceCostRuby;
	public int replaceCostSapphire;
	
	public PetDetails() {
	}
}
