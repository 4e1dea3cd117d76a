/*
 * Mutable wrapper around a single int id field, default zero.
 */
package app.ellatec.soap;

public final class IdHolder {
	public int id;
}
