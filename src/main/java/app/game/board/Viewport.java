package app.game.board;

import app.interpolation.Interpolator;

// shared interpolator of the round
public final class Viewport {
	public static Interpolator view;
}
