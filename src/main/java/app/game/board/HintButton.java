/*
 * Places a clickable hint button with two FogGrid images drawn around it, halving its coordinates
 * once when ServerConfig.tutorialDone is set. load builds the picture, update advances it, hitTest
 * checks a point against it, and render draws it between the two images.
 */
package app.game.board;

import app.core.state.ServerConfig;
import game.fog.FogGrid;
import app.gfx.Picture;
import app.graphics.TextRenderer;

public final class HintButton {
	// icon draw positions
	private static int[] buttonPos = {990, 642};

	// button position
	private static int[] hoverPos = {992, 618};

	// overlay draw position
	private static int[] pressedPos = {990, 640};

	/**
	 * Guards the halving so repeated load calls divide the positions only once, e.g. 990 becomes
	 * 495, not 247.
	 */
	private static boolean initialized = false;

	private static Picture button;

	public static void load() {
		if(!initialized) {
			initialized = true;
			if(ServerConfig.tutorialDone) {
				buttonPos[0] /= 2; buttonPos[1] /= 2;
				hoverPos[0] /= 2; hoverPos[1] /= 2;
				pressedPos[0] /= 2; pressedPos[1] /= 2;
			}
		}
		button = new Picture(1868);
		button.setPosition(hoverPos[0], hoverPos[1]);
		button.setSize(189, 203);
	}

	public static void update(int dt) {
		button.advance();
	}

	public static boolean hitTest(int x, int y) {
		return button.containsPoint(x, y);
	}

	public static void unload() {
	}

	public static void render() {
		TextRenderer.resetViewport(-1);
		FogGrid.drawAt(1869, buttonPos[0], buttonPos[1]);

		button.drawCurrent();

		FogGrid.drawAt(1870, pressedPos[0], pressedPos[1]);
	}
}
