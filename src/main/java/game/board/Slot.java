/*
 * Pairs a position mover with a timer; PawnGrid.update advances both each frame.
 */
package game.board;

import app.interpolation.Interpolator;
import app.interpolation.PointInterpolator;

public final class Slot
{
	Interpolator timer;
	PointInterpolator mover;
}
