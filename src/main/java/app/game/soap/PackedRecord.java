/*
 * Plain data holder of four public fields and no methods; each starts at zero.
 */
package app.game.soap;

public final class PackedRecord {

	public int id;
	public int count;
	public long timestamp;
	public short slot;
}
