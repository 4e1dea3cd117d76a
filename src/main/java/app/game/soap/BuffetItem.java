/*
 * Mutable record for one parsed buffet entry; every field starts at zero.
 */
package app.game.soap;

public final class BuffetItem {
	public int buffetId;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int chefHat;
	public int plates;
	
	public BuffetItem() {
	}
}
