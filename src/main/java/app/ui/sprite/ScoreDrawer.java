/*
 * Draws one score column per selection: a header tile, up to nine positive cell values from
 * Selection.grid and, when any value is positive, a total beneath them, all shifted by the view
 * offset. initLayout halves the layout tables once when ServiceConfig.paused is set, and drawing
 * happens only while setVisible(true) is in effect.
 */
package app.ui.sprite;

import app.economy.ServiceConfig;
import app.font.FontTable;
import app.game.board4.Selection;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.font.Screen;

public final class ScoreDrawer {

	private static boolean visible;

	/**
	 * One entry per column; drawScores indexes columnX and cellPositions by selection index, so
	 * Selection.selected must not have more than three entries.
	 */
	private static int[] columnX = { 720, 888, 1056 };
	private static int originY = 160;
	private static int rowHeight = 48;
	private static int labelY = 160;
	private static int[][] cellPositions = {
		{ 744, 600 },
		{ 912, 600 },
		{ 1080, 600 },
	};

	private static int labelOffset = 32;
	private static int textWidth = 128;
	private static int textHeight = 80;
	private static int labelGap = 16;

	private static boolean initialized = false;

	public static void initLayout() {
		if (!initialized) {
			initialized = true;
			// Halve all layout coordinates once when the flag is set
			if (ServiceConfig.paused) {
				for (int i = 0; i < columnX.length; i++) { columnX[i] /= 2; }
				originY /= 2;
				rowHeight /= 2;
				labelY /= 2;
				for (int i = 0; i < cellPositions.length; i++) {
					for (int j = 0; j < cellPositions[i].length; j++) { cellPositions[i][j] /= 2; }
				}
				labelOffset /= 2;
				textWidth /= 2;
				textHeight /= 2;
				labelGap /= 2;
			}
		}
		// Every init hides the scores again, even after the one-time layout step.
		visible = false;
	}

	public static void enter() {}

	public static void exit() {}

	public static void drawScores(Point2D offset) {
		if (visible) {
			Screen.resetScreen(-1);

			for (int i = 0; i < Selection.selected.length; i++) {
				TileCache.drawAt(1360, columnX[i] - offset.x + labelOffset, originY - rowHeight - offset.y);

				int rowTotal = 0;
				for (int col = 0; col < 9; col++) {
					int x = columnX[i] - offset.x;
					// Rows step down by rowHeight; unhalved, row 2 with offset.y 0 lands at 160 +
					// 96 = 256.
					int y = originY + (rowHeight * col) - offset.y;

					int value = Selection.grid[i][col];
					if (value > 0) {
						// Subtracting half the measured text width centers the number on the
						// column x.
						TileCache.drawSprite(x - (FontTable.measureText("" + value, 0) / 2), y,
							textWidth, textHeight, "" + value, 0, 0, 2, true);
						rowTotal += value;
					}
				}
				if (rowTotal > 0) {
					TileCache.drawAt(1354, cellPositions[i][0] - offset.x, cellPositions[i][1] - offset.y);
					int x = columnX[i] - offset.x;
					// The total sits one row below the ninth value plus labelGap, for example 160
					// + 432 + 16 = 608 when unhalved and unscrolled.
					int y = originY + (rowHeight * 9) + labelGap - offset.y;
					TileCache.drawSprite(x - (FontTable.measureText("" + rowTotal, 0) / 2), y,
						textWidth, textHeight, "" + rowTotal, 0, 0, 2, true);
				}
			}
		}
	}

	public static void setVisible(boolean visible) {
		ScoreDrawer.visible = visible;
	}
}
