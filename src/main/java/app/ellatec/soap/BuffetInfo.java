/*
 * Mutable holder of six int fields that BuffetInfoParser fills from XML child tags.
 */
package app.ellatec.soap;

public final class BuffetInfo {
	public int buffetId;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int chefHat;
	public int plates;
}
