/*
 * Builds and draws three tile columns. Each column holds a sprite from animFrames chosen by caller
 * ids, plus sprites from faceFrames and backFrames that share one random index. loadTiles applies
 * the one-time halving, discards any previous sprites and builds new ones. drawTiles repositions
 * every column relative to MenuCursor's point and advances the animation. animateTiles renders
 * backs, then faces, then shadows. loadTiles must precede the other two calls, which dereference
 * the arrays it fills.
 */
package app.game.board;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.media.Sprite;

// tile loading, rendering, and rearrangement animations
public final class TileSet {
	/**
	 * One x offset per column; its length sets the column count (3) for every loop and array here.
	 */
	private static int[] rowOffsets = {-566, -427, -288};

	private static int rowY = 240;

	private static Sprite[] tileFaces;

	private static Sprite[] tileShadows;

	private static short[] faceFrames = {13356, 13358, 13360, 13362, 13364, 13366, 13368, 13370};

	private static Sprite[] tileBacks;

	private static short[] backFrames = {13355, 13357, 13359, 13361, 13363, 13365, 13367, 13369};

	/**
	 * The tileIds values given to loadTiles go to setFrame on sprites built from this list.
	 */
	private static short[] animFrames = {13427, 13428, 13429, 13430, 13431, 13432, 13433, 13434, 13435, 13436, 13437, 13438, 13439, 13440, 13441, 13442, 13443, 13444, 13445, 13446, 13447, 13448, 13449, 13450, 13451, 13452, 13453, 13454, 13456, 13457, 13458, 13459, 13460, 13461, 13462, 13463, 13464, 13465, 13466, 13467, 13468, 13469, 13471, 13472, 13473, 13474, 13475, 13476, 13477, 13478, 13479, 13480, 13481, 13455, 13470, 13482, 13487, 13491, 13486, 13485, 13495, 13489, 13488, 13492, 13484, 13494, 13483, 13490, 13493};

	// positions are adjusted only on the first load
	private static boolean resolutionApplied = false;

	/**
	 * Null-checks only tileFaces, so it relies on the three arrays being set and cleared together,
	 * as loadTiles and this method do.
	 */
	public static void unloadTiles() {
		if(tileFaces != null) {
			for(int i = 0; i < rowOffsets.length; i++) {
				tileFaces[i].stop();
				tileShadows[i].stop();
				tileBacks[i].stop();

				tileFaces[i] = null;
				tileShadows[i] = null;
				tileBacks[i] = null;
			}
		}
		tileFaces = null;
		tileShadows = null;
		tileBacks = null;
	}

	public static void drawTiles(int dx) {
		Vector2i point = MenuCursor.getPoint();

		for(int i = 0; i < rowOffsets.length; i++) {
			// x follows the cursor point plus the column offset, e.g. point.x 100 and offset -566
			// give -466; y stays at rowY.
			tileFaces[i].setPosition(point.x + rowOffsets[i], rowY); // xPos, yPos (x += delta)
			tileShadows[i].setPosition(point.x + rowOffsets[i], rowY); // xPos, yPos
			tileBacks[i].setPosition(point.x + rowOffsets[i], rowY); // xPos, yPos

			tileFaces[i].advance(dx); // delta
			tileShadows[i].advance(dx); // delta
			tileBacks[i].advance(dx); // delta
		}
	}

	public static void loadTiles(int[] tileIds) {
		if(!resolutionApplied) {
			resolutionApplied = true;
			// halve positions once when the flag is set
			if(ServerConfig.tutorialDone) {
				rowOffsets[0] /= 2;
				rowOffsets[1] /= 2;
				rowOffsets[2] /= 2;
				rowY /= 2;
			}
		}

		// Stops and drops the previous sprites before building new ones.
		if(tileBacks != null) unloadTiles();

		tileFaces = new Sprite[rowOffsets.length];
		tileShadows = new Sprite[rowOffsets.length];
		tileBacks = new Sprite[rowOffsets.length];

		int[] randomIds = new int[rowOffsets.length];

		// Redraws each index until it differs from all earlier ones, so the three columns get
		// distinct indices. The loop needs at least as many frames as columns (8 for 3) to end.
		for(int i = 0; i < randomIds.length; i++) {
			boolean duplicate = true;

			while(duplicate) {
				randomIds[i] = MersenneRandom.nextRange(0, faceFrames.length - 1);
				duplicate = false;

				for(int j = 0; j < i; j++) {
					if(randomIds[j] == randomIds[i])
						duplicate = true;
				}
			}
		}

		for(int i = 0; i < rowOffsets.length; i++) {
			tileFaces[i] = new Sprite(animFrames); // ids
			tileFaces[i].setPosition(rowOffsets[i], rowY); // xPos, yPos
			// The frame comes straight from the caller's ids, so tileIds must have at least
			// rowOffsets.length entries.
			tileFaces[i].setFrame(tileIds[i]); // frame

			tileShadows[i] = new Sprite(faceFrames); // ids
			tileShadows[i].setPosition(rowOffsets[i], rowY); // xPos, yPos
			tileShadows[i].setFrame(randomIds[i]); // frame

			tileBacks[i] = new Sprite(backFrames); // ids
			tileBacks[i].setPosition(rowOffsets[i], rowY); // xPos, yPos
			tileBacks[i].setFrame(randomIds[i]); // frame
		}
	}

	public static void animateTiles() {
		for(int i = 0; i < rowOffsets.length; i++) {
			// Back first, then face, then shadow, the order in which the three layers are
			// rendered.
			tileBacks[i].render();

			tileFaces[i].render();
			tileShadows[i].render();
		}
	}
}
