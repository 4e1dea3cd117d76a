/*
 * Lays out a gridSize by gridSize board of SpritePlayer cells, each 58 by 57 pixels plus cellGap,
 * from (gridX, gridY). Each row has a label to its left and each column has one above it. init
 * must run first, because it allocates cells, cellActive and the labels. findCell hit-tests a
 * point, setCellActive marks a cell used, shiftScroll advances only used cells, and draw paints
 * the background, cells and labels.
 */
package app.ui.board;

import app.animation.SpritePlayer;
import app.economy.GameState;
import app.geometry2.Point2D;
import app.font.Effects;
import app.font.FontTable;
import app.render.tiles.TileCache;

public final class BoardGrid {

	private static SpritePlayer[] cells;
	public static int gridSize = 6;

	private static int gridX = 10 + 544;
	private static int gridY = 256;
	private static int cellGap = 4;
	private static int selectedFrame = 0;
	private static int idleFrame = 1;

	private static short[] cellSpriteIds = new short[] { 13264, 13265 };
	private static String[] rowTextTop;
	private static String[] rowTextBottom;
	private static boolean[] cellActive;
	private static boolean scaledLayout = false;
	private static int cursor;
	private static int scrollOffset;

	/**
	 * Returns the index of the first cell that contains the point, or -1 when no cell does or when
	 * that cell is already active.
	 */
	public static int findCell(Point2D point) {
		for (int i = 0; i < cells.length; ++i) {
			if (cells[i].containsPoint(point)) {
				return cellActive[i] ? -1 : i;
			}
		}
		return -1;
	}

	public static void init() {
		// The halving happens on the first init only, because scaledLayout stays true: 554, 256
		// and 4 become 277, 128 and 2.
		if (!scaledLayout) {
			scaledLayout = true;
			if (GameState.paused) {
				int n = 2;
				gridX /= n;
				gridY /= n;
				cellGap /= n;
			}
		}
		scrollOffset = 0;
		cursor = 0;
		SpritePlayer[] cellPlayers = cells = new SpritePlayer[gridSize * gridSize];
		cellActive = new boolean[cellPlayers.length];
		for (int i = 0; i < cellPlayers.length; ++i) {
			// Column is i % gridSize and row is i / gridSize: with gridSize 6, cell 7 sits at (554
			// + 62, 256 + 61) = (616, 317).
			int cellX = gridX + (cellGap + 58) * (i % gridSize);
			int cellY = gridY + (cellGap + 57) * (i / gridSize);
			cellPlayers[i] = new SpritePlayer(cellSpriteIds);
			// Cells are positioned by their centre, using integer halves 29 and 28.
			cellPlayers[i].setPosition(cellX + 58 / 2, cellY + 57 / 2);
			cellPlayers[i].setTarget(58, 57);
			cellPlayers[i].setOrigin(Effects.originX(1693), Effects.originY(1693));
			cellPlayers[i].autoAdvance = false;
			cellActive[i] = false;
		}
		rowTextTop = new String[gridSize];
		rowTextBottom = new String[gridSize];
		for (int i = 0; i < gridSize; ++i) {
			// Labels start empty, so draw can measure them before any setRowText call.
			rowTextTop[i] = (String) "";
			rowTextBottom[i] = (String) "";
		}
	}

	public static void shiftScroll(int delta) {
		scrollOffset += delta;
		for (int i = 0; i < cells.length; ++i) {
			if (cellActive[i]) {
				// Only active cells move with the scroll; the others are advanced by 0.
				cells[i].advance(delta);
				continue;
			}
			cells[i].advance(0);
		}
	}

	public static void setCellActive(int index, boolean flag) {
		// The cell becomes active whatever the flag is. The flag picks frame 0 or frame 1, and the
		// opacity is set to 0.
		cellActive[index] = true;
		if (flag) {
			cells[index].setFrame(selectedFrame);
		} else {
			cells[index].setFrame(idleFrame);
		}
		cells[index].setOpacity(0);
	}

	// Top labels join up to three values with spaces; bottom labels put each value on its own line.
	public static void setRowText(boolean top, int slot, int[] values) {
		if (top) {
			rowTextTop[slot] = (String) "";
			// Negative values are skipped, and this branch reads indexes 0 to 2, so values needs
			// at least three entries. Example: {3, -1, 5} gives "3 5", and {-1, 2, -1} gives " 2".
			if (values[0] >= 0) {
				String[] valueLine = rowTextTop;
				int valueRow = slot;
				valueLine[valueRow] = valueLine[valueRow] + values[0];
			}
			if (values[1] >= 0) {
				String[] spaceLine = rowTextTop;
				int spaceRow = slot;
				spaceLine[spaceRow] = spaceLine[spaceRow] + " ";
				String[] valueLine = rowTextTop;
				int valueRow = slot;
				valueLine[valueRow] = valueLine[valueRow] + values[1];
			}
			if (values[2] >= 0) {
				String[] spaceLine = rowTextTop;
				int spaceRow = slot;
				spaceLine[spaceRow] = spaceLine[spaceRow] + " ";
				String[] valueLine = rowTextTop;
				int valueRow = slot;
				valueLine[valueRow] = valueLine[valueRow] + values[2];
			}
		} else {
			// Example: {3, -1, 5} gives "3\n5\n".
			rowTextBottom[slot] = (String) "";
			for (int i = 0; i < values.length; ++i) {
				if (values[i] < 0)
					continue;
				String[] valueLine = rowTextBottom;
				int valueRow = slot;
				valueLine[valueRow] = valueLine[valueRow] + values[i];
				String[] breakLine = rowTextBottom;
				int breakRow = slot;
				breakLine[breakRow] = breakLine[breakRow] + "\n";
			}
		}
	}

	/**
	 * Only the entries are nulled, so init must run again before draw, shiftScroll or findCell.
	 */
	public static void releaseCells() {
		for (int i = 0; i < cells.length; ++i) {
			cells[i] = null;
		}
	}

	public static void draw() {
		TileCache.drawAt(1694, 640, 384);
		TileCache.drawAt(1695, 640, 384);
		for (int i = 0; i < cells.length; ++i) {
			cells[i].drawAtStart();
		}
		int refx = 58 + cellGap;
		int refy = 57 + cellGap;
		for (int j = 0; j < gridSize; ++j) {
			int cw1 = FontTable.measureText(rowTextTop[j], 3);
			// Row labels are right-aligned to end cellGap pixels left of the grid, one row pitch
			// apart.
			TileCache.drawSprite(gridX - (cw1 + cellGap), gridY + refy * j + 1, cw1, 56, rowTextTop[j], 3, 0, 99,
					true);
			// The height allows 56 pixels per two characters: "3\n5\n" has length 4 and gives 112,
			// so multi-digit values make the label taller than its line count.
			int cw2 = rowTextBottom[j].length() / 2 * 56;
			TileCache.drawSprite(gridX + refx * j + 25, gridY - cw2 + 1, 33, cw2, rowTextBottom[j], 3, 0, 99, true);
		}
	}
}
