package app.game.scene7;

import app.ease.Interpolator;

//
// Holds the interpolator of the level's counter bar.
//
public final class Counter
{
	/**
	 * Created in LevelController.start. tick sets its target to movesLeft times 255.
	 */
	public static Interpolator bar;
}
