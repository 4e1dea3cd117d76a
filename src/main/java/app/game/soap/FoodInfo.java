/*
 * Plain holder of integer fields and one integer array, with no behaviour of its own.
 */
package app.game.soap;

/**
 * FoodInfo object.
 */
public final class FoodInfo {

	public int id;
	public int [] levels;
	public int count;
	public int value;
	public int duration;
	public int multiplier;
	public int progress;
	public int level;
}
