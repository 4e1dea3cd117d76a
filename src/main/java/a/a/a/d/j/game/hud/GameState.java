package a.a.a.d.j.game.hud;

import app.anim.curve.EasedValue;
import app.geometry.Point;
import app.render.TextureManager;

public final class GameState {

	/** Current gameplay state. */
	public static int state;

	/** Top-left corner of the visible part of the map. */
	public static Point cursor;

	/** Fade level, eased between 0 and 255. */
	public static EasedValue meter;

	/**
	 * meter must be set first. State 2 also fades the meter to 0 and frees two sprite ranges.
	 */
	public static void setState(int newState) {
		state = newState;
		switch (state) {
		case 0:
			meter.setTarget(0);
			break;
		case 1:
			meter.setTarget(0xff);
			break;
		case 2:
			meter.setTarget(0);
			TextureManager.releaseSpriteRange(2853, 11);
			TextureManager.releaseSpriteRange(1831, 20);
			break;
		}
	}
	
}
