/*
 * Holds the board's background scene in static state. load builds drifting particles kept ordered
 * by speed, plus tile sprites, cell sprites and points at random positions. update moves the
 * particles and advances the sprite animation clocks, and render draws tiles, then cells, then
 * particles. unload clears every reference. load must run before update or render, since both
 * dereference the arrays and vectors load creates, and after unload those are null again.
 */
package app.game.board;

import app.core.state.MersenneRandom;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.motion.Drifter;

// game board rendering for background and overlays
public final class BoardRenderer {
	/**
	 * Fixed at 768 by load. update subtracts it from offset.y, so with both at 768 the shadow step
	 * is (0, 0).
	 */
	private static int horizonY;

	private static Vector2i offset;

	// background particles
	private static int particleCount = 16;
	/**
	 * Kept in ascending getSpeed order by sortParticles, which runs after load and after any reset
	 * in update.
	 */
	private static Drifter[] particles;

	//other sprites to be drawn on screen
	public static int tileCount = 8;
	public static Sprite[] tiles;
	public static int cellCount = 12;
	public static Sprite[] cells;

	public static int pointCount = 32;
	/**
	 * Filled with random coordinates by load; this class only allocates and clears them.
	 */
	public static Vector2i[] points;

	private static Vector2i camera;
	private static Vector2i shadow;

	public static void load() {
		horizonY = 768;
		particles = new Drifter[particleCount];
		for(int i = 0; i < particleCount; i++) {
			particles[i] = new Drifter();
		}

		points = new Vector2i[pointCount];

		// Sorting before the first update puts the freshly created particles in speed order, so
		// drawing order follows speed from the start.
		sortParticles();

		offset = new Vector2i();
		camera = new Vector2i();
		shadow = new Vector2i();

		tiles = new Sprite[tileCount];
		cells = new Sprite[cellCount];

		for(int i = 0; i < tiles.length; i++) {
			tiles[i] = new Sprite((short)12905); // id
			tiles[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920)); // xPos, yPos
			tiles[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000)); // randomTime
		}

		for(int i = 0; i < cells.length; i++) {
			cells[i] = new Sprite((short)12906); // id
			cells[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920)); // xPos, yPos
			cells[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000)); // randomTime
		}

		for(int i = 0; i < points.length; i++) {
			points[i] = new Vector2i(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920)); // x, y
		}
	}

	// update positions and animations
	public static void update(int anchor, int camX) {
		offset.x = 0;
		offset.y = 768;
		camera.x = 0;
		camera.y = 768;

		shadow.x = offset.x;
		shadow.y = offset.y - horizonY;

		boolean resorted = false;
		for(int i = 0; i < particleCount; i++) {
			// shadow is offset minus (0, horizonY), here (0, 768 - 768) = (0, 0).
			particles[i].moveBy(shadow);

			// The array is sorted again after the loop if any particle was reset, to keep the speed order.
			if(!particles[i].isOnScreen()) {
				particles[i].reset();
				resorted = true;
			}
		}
		// Sorting only when a reset happened skips the full bubble pass on frames where no
		// particle changed.
		if(resorted) {
			sortParticles();
		}

		for(int i = 0; i < tiles.length; i++) {
			tiles[i].updateTime();
		}

		for(int i = 0; i < cells.length; i++) {
			cells[i].updateTime();
		}
	}

	/**
	 * Any call to update or render after this dereferences null, so load must run again first.
	 */
	public static void unload() {
		for(int i = 0; i < particles.length; i++) {
			particles[i] = null;
		}
		particles = null;

		offset = null;
		camera = null;
		shadow = null;

		for(int i = 0; i < tiles.length; i++) {
			tiles[i] = null;
		}
		tiles = null;

		for(int i = 0; i < cells.length; i++) {
			cells[i] = null;
		}
		cells = null;

		for(int i = 0; i < points.length; i++) {
			points[i] = null;
		}
		points = null;
	}

	// draw tiles, cells and particles
	public static void render() {
		int offsetX = offset.x;
		int offsetY = offset.y;

		int offsetX2 = offset.x;
		int offsetY2 = offset.y;

		// Draw order is tiles, then cells, then particles.
		for(int i = 0; i < tiles.length; i++) {
			tiles[i].drawLayers(camera, 0); // viewport, layer
		}

		for(int i = 0; i < cells.length; i++) {
			cells[i].drawLayers(camera, 0); // viewport, layer
		}

		for(int i = 0; i < particleCount; i++) {
			particles[i].draw();
		}
	}

	// bubble sort by speed
	private static void sortParticles() {
		// Repeats full passes until one pass makes no swap. Strict < leaves equal speeds in their
		// current order. For example, speeds 3,1,2 become 1,3,2 and then 1,2,3 in the first pass,
		// and a second pass confirms it.
		boolean swapped = true;

		while(swapped) {
			swapped = false;

			for(int i = 1; i < particles.length; i++) {
				if(particles[i].getSpeed() < particles[i-1].getSpeed()) {
					Drifter temp = particles[i-1];

					particles[i - 1] = particles[i];
					particles[i] = temp;

					swapped = true;
				}
			}
		}
	}
}
