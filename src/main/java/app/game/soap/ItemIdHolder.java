package app.game.soap;

/**
 * Mutable holder for a single building id, starting at zero.
 */
public final class ItemIdHolder {
	public int buildingId;
	
	public ItemIdHolder() {
	}
}
