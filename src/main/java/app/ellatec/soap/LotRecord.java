/*
 * Mutable holder of a shop type and number, a finish time and a construction flag.
 */
package app.ellatec.soap;

public final class LotRecord {
	public short shopType;
	public short shopNr;
	public long finishTime;
	public boolean isUnderConstruction;
}
