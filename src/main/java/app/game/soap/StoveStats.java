/*
 * Mutable stove record whose fields all start at zero.
 */
package app.game.soap;

public final class StoveStats {
	public int stoveId;
	public int stoveNr;
	public int floorNr;
	public int buildingId;
	public int level;
	
	public StoveStats() {
	}
}
