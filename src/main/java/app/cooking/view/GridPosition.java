/*
 * Mutable column and row pair, both -1 until assigned.
 */
package app.cooking.view;

public final class GridPosition
{

	// fields
	public int column = -1;
	public int row = -1;
}
