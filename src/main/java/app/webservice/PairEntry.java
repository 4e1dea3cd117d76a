/*
 * Mutable pair of two public short fields with no behavior.
 */
package app.webservice;

public final class PairEntry {
	public short first;
	public short second;
}
