/*
 * Builds eleven hit rectangles and turns pointer events into LevelLogic calls. init places eight
 * regular buttons and then three wide ones, so indices 0..7 are regular and 8..10 are wide,
 * matching the ranges LevelLogic draws its sequences from. Each handler acts only for pointer ids
 * of 0 or less: it divides the screen coordinates by the cell size, adds the TileCache offsets and
 * forwards the result. init must run first, because the cell sizes stay zero until then.
 */
package app.game.level.layout;

import app.economy.ServiceConfig;
import app.collision.Rect2;
import app.render.tiles.TileCache;
import app.game.level.flow.LevelLogic;

public final class ButtonLayout {
	
	private static int[][] buttonCenters = { { 347, 414 },
		{ 480, 414 }, { 615, 414 }, { 750, 414 },
		{ 306, 484 }, { 466, 484 }, { 630, 484 }, { 787, 484 } };
	private static int[][] wideButtonCenters = { { 494, 599 },
		{ 602, 599 }, { 711, 599 } };
	
	private static int[] buttonSize = { 135, 68 };
	private static int[] wideButtonSize = { 104, 125 };
	
	
	private static int cellWidth, cellHeight;
	
	private static boolean buttonsReady;
	private static Rect2[] buttons;
	
	
	private static boolean initialized = false;
	
	
	public static void init() {
		// correct map positions
		if (!initialized) {
			initialized = true;
			cellWidth = 51;
			cellHeight = 87;
			
			// scale on paused mode
			if (ServiceConfig.paused) {
				for (int i = 0; i < buttonCenters.length; ++i)
					for (int j = 0; j < buttonCenters[i].length; ++j)
						buttonCenters[i][j] /= 2;
				for (int i = 0; i < wideButtonCenters.length; ++i)
					for (int j = 0; j < wideButtonCenters[i].length; ++j)
						wideButtonCenters[i][j] /= 2;
				for (int i = 0; i < buttonSize.length; ++i)
					buttonSize[i] /= 2;
				for (int i = 0; i < wideButtonSize.length; ++i)
					wideButtonSize[i] /= 2;
			}
		}
		
		// create buttons
		buttonsReady = false;
		buttons = new Rect2[buttonCenters.length +
		                    wideButtonCenters.length];
		for (int i = 0; i < buttonCenters.length; ++i) {
			// limit coords
			int x1 = buttonCenters[i][0] - buttonSize[0] / 2;
			int y1 = (buttonCenters[i][1] - buttonSize[1] / 2);
			int x2 = buttonCenters[i][0] + buttonSize[0] / 2;
			int y2 = (buttonCenters[i][1] + buttonSize[1] / 2);
			
			// create
			buttons[i] = new Rect2(x1, y1, x2, y2);
		}
		for (int i = 0; i < wideButtonCenters.length; ++i) {
			// limit coords
			int x1 = wideButtonCenters[i][0] - wideButtonSize[0] / 2;
			int y1 = (wideButtonCenters[i][1] - wideButtonSize[1] / 2);
			int x2 = wideButtonCenters[i][0] + wideButtonSize[0] / 2;
			int y2 = (wideButtonCenters[i][1] + wideButtonSize[1] / 2);
			
			// create
			buttons[buttonCenters.length + i] =
				new Rect2(x1, y1, x2, y2);
		}
	}
	
	public static void onTap(int x, int y, int finger) {
		if (finger <= 0) {
			x = (x / cellWidth) + TileCache.offsetX;
			y = (y / cellHeight) + TileCache.offsetY;
			
			// try to find button
			int button = -1;
			// The first rectangle containing the point wins, and a press that misses every button
			// still calls stopAudio.
			for (int i = 0; i < buttons.length; ++i)
				if (buttons[i].contains(x, y)) {
					button = i;
					break;
				}
			
			// touch button
			if (button >= 0)
				LevelLogic.onPointerDown(button, x, y);
			LevelLogic.stopAudio();
		}
	}
	
	public static void onPress(int x, int y, int finger) {
		if (finger <= 0) {
			x = (x / cellWidth) + TileCache.offsetX;
			y = (y / cellHeight) + TileCache.offsetY;
			LevelLogic.onDrag(x, y);
		}
	}
	
	public static void onRelease(int x, int y, int finger) {
		if (finger <= 0) {
			x = (x / cellWidth) + TileCache.offsetX;
			y = (y / cellHeight) + TileCache.offsetY;
			LevelLogic.onTap(x, y);
		}
	}
	
}
