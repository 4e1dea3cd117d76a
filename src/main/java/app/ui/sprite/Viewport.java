/*
 * Holds the rotation, position and fade that GameScreen.render passes to drawSized;
 * GameScreen.init creates position and fade, so the setters need init first.
 */
package app.ui.sprite;

import app.ease.Interpolator;
import app.geometry2.Point2D;

public final class Viewport {
	static int angle;
	static Point2D position;
	static Interpolator fade;

	public static void setAngle(int degrees) {
		// Java's remainder keeps the sign, so 370 becomes 10 and -30 stays -30.
		angle = degrees % 360;
	}

	public static void setOffset(Point2D offset) {
		position.x = offset.x;
		position.y = offset.y;
	}

	public static void setFaded(boolean faded) {
		if (faded) {
			fade.setTarget(0);
		} else {
			fade.setTarget(255);
		}
	}
}
