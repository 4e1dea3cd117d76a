/*
 * Draws one of two screen layers chosen by a stage number, using static fields that other code
 * fills in: a backdrop sprite, a viewport point, a fade interpolator and two panel cameras. Stage
 * 0 draws nothing once the fade value reaches 255, and any stage other than 0 or 1 draws nothing.
 */
package app.compass;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.font.Screen;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class Overlay {
	public static int index;
	public static SpritePlayer backdrop;
	public static Camera leftPanel;
	public static Point2D viewport;
	public static Interpolator motion;
	public static int stage;
	public static Camera rightPanel;
	public static Interpolator fade;
	static int pendingFrame;

	// Stage 0 draws the backdrop while the fade is not yet opaque; stage 1 draws the panels.
	public static void applyStage(int aValue) {
		switch (aValue) {
		case 0:
			if (fade.value < 255) {
				Screen.setColorRgb(365784);
				// The strip's top moves opposite to the viewport; for example, viewport.y 53 puts
				// it at y 200.
				TileCache.drawOverlay(0, 253 - viewport.y, 1280, 514);
				backdrop.draw(viewport, 0);
				TileCache.drawAt(8036, 640, 0);
				TileCache.drawAt(8037, 640, 0);
			}
			break;
		case 1:
			TileCache.drawAt(8038, 640, 0);
			TileCache.drawAt(8039, 640, 0);
			leftPanel.drawAtOrigin();
			rightPanel.drawAtOrigin();
			break;
		default:
			break;
		}
	}
}
