package app.scene3;

import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import app.geometry2.Point2D;
import effects.ParticleEmitter;

public final class SpriteManager {
	private static int offsetY;
	public static int spriteCount = 8;
	private static Point2D scratch;
	public static Point2D[] points;
	public static SpritePlayer[] sprites;
	public static SpritePlayer[] ornaments;
	public static int pointCount = 32;
	private static Point2D origin;
	private static ParticleEmitter[] tiles;
	private static Point2D target;
	private static int tileCount = 8;
	public static int ornamentCount = 12;

	public static void load() {
		offsetY = 768;

		tiles = new ParticleEmitter[tileCount];

		for (int i = 0; i < tileCount; i++) {
			
			tiles[i] = new ParticleEmitter();
			
		}
		
		points = new Point2D[pointCount];

		// Orders the emitters by ascending lifespan, so every entry must already be created here.
		sortTiles();

		origin = new Point2D();
		target = new Point2D();
		scratch = new Point2D();

		// create sprites and ornaments at random positions and opacities
		sprites = new SpritePlayer[spriteCount];
		ornaments = new SpritePlayer[ornamentCount];

		for (int i = 0; i < sprites.length; i++) {

			sprites[i] = new SpritePlayer((short) 12905);
			// Both coordinates come from the same 0 to 1920 range.
			sprites[i].setPosition(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
			sprites[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
			
		}

		for (int i = 0; i < ornaments.length; i++) {
			
			ornaments[i] = new SpritePlayer((short) 12906);
			ornaments[i].setPosition(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
			ornaments[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
			
		}

		for (int i = 0; i < points.length; i++) {

			points[i] = new Point2D(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));

		}
	}

	/**
	 * origin.y is 768 - 16 = 752, so scratch.y is 752 - 768 = -16 on every call.
	 */
	public static void update(int deltaX, int deltaY) {

		origin.x = 0;
		origin.y = 768 - 16;
		target.x = 0;
		target.y = 768 - 16;
		scratch.x = origin.x;
		scratch.y = origin.y - offsetY;

		boolean resorted = false;
		for (int i = 0; i < tileCount; i++) {

			tiles[i].applyOffset(scratch);

			// A spent emitter is restarted, then the array is sorted again so the ascending
			// lifespan order holds.
			if (!tiles[i].isAlive()) {
				
				tiles[i].restart();
				
				resorted = true;
				
			}
		}
		// The order is restored once after the pass, so no entry is moved while the loop runs.
		if (resorted) sortTiles();

		for (int i = 0; i < sprites.length; i++) {

			sprites[i].update();
		}

		for (int i = 0; i < ornaments.length; i++) {

			ornaments[i].update();
		}
	}

	/**
	 * Entries are cleared before the arrays are dropped. After this, update and sync throw until
	 * load runs again.
	 */
	public static void unload() {
		for (int i = 0; i < tiles.length; i++) tiles[i] = null;

		tiles = null;

		origin = null;
		target = null;
		scratch = null;

		for (int i = 0; i < sprites.length; i++) sprites[i] = null;

		sprites = null;

		for (int i = 0; i < ornaments.length; i++) ornaments[i] = null;

		ornaments = null;

		for (int i = 0; i < points.length; i++) points[i] = null;

		points = null;
	}

	public static void sync() {
		int translateX1 = origin.x;
		int translateY1 = origin.y;
		int translateX2 = origin.x;
		int translateY2 = origin.y;

		for (int i = 0; i < tileCount; i++) {
			
			tiles[i].draw();
			
		}
	}

	/**
	 * Makes passes that swap neighbours until a pass makes no swap. Equal lifespans are never
	 * swapped, so they keep their order.
	 */
	private static void sortTiles() {
		boolean unsorted = true;

		// check for tiles that are out of order
		while (unsorted) {

			// did we reorder?
			unsorted = false;

			for (int i = 1; i < tiles.length; i++) {

				// if the i'th tiles has a shorter lifespan than
				// the preceding tile, swap their positions in
				// the array
				if (tiles[i].getLifeSpan() < tiles[i - 1].getLifeSpan()) {

					ParticleEmitter swap = tiles[i - 1];

					tiles[i - 1] = tiles[i];

					tiles[i] = swap;

					// we need to check the entire array
					// again, as more than one set of tiles
					// may be out of order
					unsorted = true;
					
				}
			}
		}
	}
}
