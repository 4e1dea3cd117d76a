package app.game.soap;

/**
 * Plain holder for pet fields; all start at zero or false.
 */
public final class PetDetails {
	public int count;
	public int row;
	public int column;
	public int cost;
	public int slot;
	public boolean enabled;
	public int price;
	public int quantity;
	
	public PetDetails() {
	}
}
