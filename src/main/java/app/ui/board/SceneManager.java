/*
 * Builds and runs a background scene of 16 particle emitters kept sorted by life span, 8 and 12
 * SpritePlayers using sprite ids 12905 and 12906, and a pool of 32 points. The sprites and points
 * get random coordinates from MersenneTwister. initialize must run first. update restarts dead
 * emitters and ticks the sprites. render draws the sprites and then the particles. dispose nulls
 * every reference, so initialize is needed again before any other call.
 */
package app.ui.board;

import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import app.geometry2.Point2D;
import app.font.Screen;
import effects.ParticleEmitter;

public final class SceneManager {

	public static SpritePlayer[] frameSprites;
	public static SpritePlayer[] tileSprites;
	private static ParticleEmitter[] particles;
	public static Point2D[] pointPool;
	private static int particleCount = 16;

	public static int frameSpriteCount = 8;
	public static int tileSpriteCount = 12;
	public static int pointPoolSize = 32;
	public static int lowerLimit = 100;
	public static int upperLimit = 95;

	private static Point2D origin;
	private static Point2D originOffset;
	private static Point2D scratchPoint;
	private static int baseY = 0;

	public static void initialize() {
		particles = new ParticleEmitter[particleCount];
		for (int i = 0; i < particleCount; ++i) {
			particles[i] = new ParticleEmitter();
		}

		pointPool = new Point2D[pointPoolSize];
		// Sorting here needs the emitters already built; the point pool is filled later in this
		// method.
		sortParticles();

		origin = new Point2D();
		originOffset = new Point2D();
		scratchPoint = new Point2D();

		frameSprites = new SpritePlayer[frameSpriteCount];
		tileSprites = new SpritePlayer[tileSpriteCount];

		for (int i = 0; i < frameSprites.length; ++i) {
			frameSprites[i] = new SpritePlayer((short) 12905);
			frameSprites[i].setPosition(MersenneTwister.nextIntInRange(0, 1920),
					MersenneTwister.nextIntInRange(0, 1920));
			// Each sprite gets a random opacity between 0 and 7000 so they start out of step.
			frameSprites[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
		}

		for (int i = 0; i < tileSprites.length; ++i) {
			tileSprites[i] = new SpritePlayer((short) 12906);
			tileSprites[i].setPosition(MersenneTwister.nextIntInRange(0, 1920),
					MersenneTwister.nextIntInRange(0, 1920));
			tileSprites[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
		}

		for (int i = 0; i < pointPool.length; ++i) {
			pointPool[i] = new Point2D(MersenneTwister.nextIntInRange(0, 1920),
					MersenneTwister.nextIntInRange(0, 1920));
		}
	}

	public static void update(int dx, int dy) {
		// origin and originOffset are zeroed each frame, so scratchPoint is (0, -baseY), which is
		// (0, 0) while baseY stays 0.
		origin.x = 0;
		origin.y = 0;
		originOffset.x = 0;
		originOffset.y = 0;
		scratchPoint.x = origin.x;
		scratchPoint.y = origin.y - baseY;

		boolean resorted = false;
		for (int i = 0; i < particleCount; ++i) {
			// Every emitter gets the offset before its liveness is checked, dead ones included.
			particles[i].applyOffset(scratchPoint);
			if (particles[i].isAlive()) {
				continue;
			}
			// A dead emitter is restarted; the array is sorted again after the loop.
			particles[i].restart();
			resorted = true;
		}
		// The order is restored once after the pass, so no entry is moved while the loop runs.
		if (resorted) sortParticles();

		for (int i = 0; i < frameSprites.length; ++i) {
			frameSprites[i].update();
		}

		for (int i = 0; i < tileSprites.length; ++i) {
			tileSprites[i].update();
		}
	}

	public static void dispose() {
		for (int i = 0; i < particles.length; ++i) {
			particles[i] = null;
		}
		particles = null;
		origin = null;
		originOffset = null;
		scratchPoint = null;

		for (int i = 0; i < frameSprites.length; ++i) {
			frameSprites[i] = null;
		}
		frameSprites = null;

		for (int i = 0; i < tileSprites.length; ++i) {
			tileSprites[i] = null;
		}
		tileSprites = null;

		for (int i = 0; i < pointPool.length; ++i) {
			pointPool[i] = null;
		}
		pointPool = null;
	}

	public static void render() {
		int startX = origin.x;
		int startY = origin.y;
		// The screen reset comes before any drawing. The draws then run back to front: frame
		// sprites, tile sprites, then particles on top.
		Screen.resetScreen(-1);
		int endX = origin.x;
		int endY = origin.y;

		for (int i = 0; i < frameSprites.length; ++i) {
			frameSprites[i].draw(originOffset, 0);
		}

		for (int i = 0; i < tileSprites.length; ++i) {
			tileSprites[i].draw(originOffset, 0);
		}

		for (int i = 0; i < particleCount; ++i) {
			particles[i].draw();
		}
	}

	// Bubble sort by life span, shortest first.
	private static void sortParticles() {
		boolean swapped = true;
		while (swapped) {
			swapped = false;
			// Each pass compares each neighbouring pair, so a pass with no swap means the array is
			// sorted.
			for (int i = 1; i < particles.length; ++i) {
				int left = particles[i].getLifeSpan();
				int right = particles[i - 1].getLifeSpan();
				// Equal life spans are left in place. Example: spans {5, 3, 4} become {3, 5, 4},
				// then {3, 4, 5}, and a second pass with no swaps ends the loop.
				if (left >= right) {
					continue;
				}
				ParticleEmitter tmp = particles[i - 1];
				particles[i - 1] = particles[i];
				particles[i] = tmp;
				swapped = true;
			}
		}
	}
}
