/*
 * Plain mutable holder of two public shorts, both zero until assigned.
 */
package app.webservice;

public final class SizePair {
	public short first;
	public short second;
}
