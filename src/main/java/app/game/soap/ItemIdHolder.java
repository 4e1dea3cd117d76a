package app.game.soap;

/**
 * Mutable holder for a single item id, starting at zero.
 */
public final class ItemIdHolder {
	public int itemId;
	
	public ItemIdHolder() {
	}
}
