/*
 * Holds one package-visible static SourceSlot reference, null until assigned.
 */
package app.loader;

public final class StateHolder {
	static SourceSlot state;
}
