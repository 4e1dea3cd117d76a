/*
 * Mutable pair of an int id and a boolean flag.
 */
package app.ellatec.soap;

public final class FlagRecord {
	public int id;
	public boolean enabled;
}
