/*
 * Places the objects hidden in a round. spawn draws count distinct entries from spawnPositions at
 * random and builds one AnimatedActor for each, sized from spriteSizes by slot. During state 2,
 * GameView ticks and draws them relative to GameState.cursor. LevelScreen hit-tests taps with
 * findHit, and show switches a found object to its revealed frame set.
 */
package a.a.a.d.j.game.hud;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class Spawner {
	private static int[][] spawnPositions = { { 742, 1455 }, { 868, 998 }, { 844, 1280 }, { 1041, 2146 }, { 1513, 1730 },
			{ 1596, 2040 }, { 2831, 2014 }, { 1888, 1654 }, { 2360, 1260 }, { 2928, 958 }, { 2933, 730 },
			{ 2121, 916 }, { 1824, 1500 }, { 1407, 621 }, { 1229, 1094 }, { 1921, 1098 }, { 1205, 1471 },
			{ 2925, 1499 }, { 2660, 1365 }, { 1501, 1268 }, { 2409, 997 }, { 2326, 810 }, { 2399, 1899 },
			{ 1847, 677 }, { 2921, 1316 } };
	private static int[] spawnIndices;
	private static AnimatedActor[] spawnSprites;
	private static int[][] spriteSizes =

	{ { 89, 110 }, { 86, 155 }, { 186, 79 }, { 62, 171 }, { 123, 80 }, { 156, 70 }, { 97, 98 }, { 60, 59 },
			{ 77, 131 }, { 47, 92 }, { 127, 77 }, { 191, 78 } };
	private static int spawnSize;
	public static short[] spriteIds = { 13231, 13232, 13233, 13234, 13235, 13236, 13237, 13238, 13239, 13240, 13241,
			13242, 13243, 13244, 13245, 13246, 13247, 13248, 13249, 13250, 13251, 13252, 13253, 13254 };

	public static int findHit(Point pt) {
		// Returns the first actor that contains the point, in slot order, or -1 when none does.
		// The slot index is the index LevelScreen uses in revealed.
		for (int i = 0; i < spawnSprites.length; i++) {
			if (spawnSprites[i].containsPoint(pt)) {
				return i;
			}
		}
		return -1;
	}

	public static void init() {
		// Spawning zero objects creates empty arrays before LevelScreen.start calls spawn with the
		// real count.
		spawn(0, 0);
	}

	public static void show(int idx) {
		// Revealed frame sets sit 12 after the hidden ones, so a depth of 5 shows set 17.
		spawnSprites[idx].switchFrameSet(spawnSize + 12);
		spawnSprites[idx].setFrameIndex(0);

	}

	/**
	 * count must not exceed 12 sprite sizes or 25 positions. With more positions needed than exist,
	 * the loop never ends.
	 */
	public static void spawn(int depth, int count) {
		spawnIndices = new int[count];
		for (int i = 0; i < spawnIndices.length; i++) {
			// pick a position index not used by an earlier slot
			boolean unique = false;
			while (!unique) {
				// An index already taken by a lower slot is drawn again, so later slots need more
				// tries as the pool fills.
				int idx = MersenneTwister.nextRange(0, spawnPositions.length - 1);
				unique = true;
				for (int k = 0; k < i; k++) {
					if (spawnIndices[k] == idx) {
						unique = false;
					}

				}
				if (unique) {
					spawnIndices[i] = idx;
				}
			}

		}
		spawnSprites = new AnimatedActor[count];
		for (int i = 0; i < count; i++) {
			spawnSprites[i] = new AnimatedActor(spriteIds);
			spawnSprites[i].setWorldPos(spawnPositions[spawnIndices[i]][0], spawnPositions[spawnIndices[i]][1]);
			spawnSprites[i].setTarget(spriteSizes[i][0], spriteSizes[i][1]);
			// The origin is half the size, which centres the sprite on its position. For example,
			// 89 by 110 gives 44, 55.
			spawnSprites[i].setOrigin(spriteSizes[i][0] / 2, spriteSizes[i][1] / 2);
			spawnSprites[i].state = 1;
			spawnSprites[i].switchFrameSet(depth);
			// Position, size and origin are halved together.
			if (ServiceConfig.pendingSync) {
				// These calls replace the full-size values set just above. For example, position
				// 742, 1455 becomes 371, 727.
				spawnSprites[i].setWorldPos(spawnPositions[spawnIndices[i]][0] / 2,
						spawnPositions[spawnIndices[i]][1] / 2);
				spawnSprites[i].setTarget(spriteSizes[i][0] / 2, spriteSizes[i][1] / 2);
				spawnSprites[i].setOrigin(spriteSizes[i][0] / 2 / 2, spriteSizes[i][1] / 2 / 2);
			}

		}
		// spawnSize remembers the hidden frame set so that show can offset from it.
		spawnSize = depth;
	}

	public static void setPosition(Point referencePoint) {
		for (int i = 0; i < spawnSprites.length; i++) {
			spawnSprites[i].drawRotated(referencePoint, 0);
		}
	}

	public static void clear() {
		if (spawnSprites != null) {
			for (int i = 0; i < spawnSprites.length; i++) {
				spawnSprites[i] = null;
			}
		}
		spawnSprites = null;
	}

	public static void updateAll() {
		for (int i = 0; i < spawnSprites.length; i++) {
			spawnSprites[i].tick();
		}
	}
}
