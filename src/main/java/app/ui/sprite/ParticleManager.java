/*
 * Keeps eight particle emitters ordered by ascending life span, plus randomly scattered front and
 * back SpritePlayer sprites and a table of random slot points. GameScreen calls init, then move
 * once per update with a screen-space origin, then draw during render, and dispose at teardown;
 * move and draw dereference the arrays and points init creates. move shifts each emitter by the
 * origin minus the screen height, restarts dead emitters and re-sorts, so draw walks the emitters
 * in life-span order as of the last sort.
 */
package app.ui.sprite;

import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import app.geometry2.Point2D;
import effects.ParticleEmitter;
import app.font.Screen;

public final class ParticleManager {
	public static int frontCount = 8;
	public static int backCount = 12;
	public static int slotCount = 32;
	public static int spawnDelay = 100;
	public static int fadeLimit = 95;

	/**
	 * Sets the length of the particles array; sortParticles and the loops in move and draw all
	 * depend on it.
	 */
	private static int particleCount = 8;
	public static SpritePlayer[] frontSprites;
	public static SpritePlayer[] backSprites;
	public static Point2D[] slots;

	private static int screenHeight;
	private static ParticleEmitter[] particles;
	private static Point2D origin;
	private static Point2D halfOrigin;
	private static Point2D offsetPos;

	public static void init() {
		screenHeight = 768;

		particles = new ParticleEmitter[particleCount];
		for (int i = 0; i < particleCount; i++) { particles[i] = new ParticleEmitter(); }

		slots = new Point2D[slotCount];
		// Sorting here orders the emitters before the first move; slots is only allocated at this
		// point and is filled at the end of init.
		sortParticles();

		origin = new Point2D();
		halfOrigin = new Point2D();
		offsetPos = new Point2D();

		frontSprites = new SpritePlayer[frontCount];
		backSprites = new SpritePlayer[backCount];

		for (int i = 0; i < frontSprites.length; i++) {
			frontSprites[i] = new SpritePlayer((short) 12905);
			// Each sprite gets a random position in 0 to 1920 on both axes and a random opacity in
			// 0 to 7000 from MersenneTwister, so the layout differs on every init.
			frontSprites[i].setPosition(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
			frontSprites[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
		}

		for (int i = 0; i < backSprites.length; i++) {
			backSprites[i] = new SpritePlayer((short) 12906);
			backSprites[i].setPosition(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
			backSprites[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
		}

		for (int i = 0; i < slots.length; i++) {
			slots[i] = new Point2D(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
		}
	}

	public static void move(int x, int y) {
		origin.x = x;
		origin.y = y;
		// Only the x of halfOrigin is halved; y is copied as is.
		halfOrigin.x = x / 2;
		halfOrigin.y = y;

		offsetPos.x = origin.x;
		// With GameScreen passing viewSize.y / 2 + 768, subtracting screenHeight leaves
		// offsetPos.y at viewSize.y / 2, for example 150 for a view y of 300.
		offsetPos.y = origin.y - screenHeight;

		boolean resorted = false;
		for (int i = 0; i < particleCount; i++) {
			particles[i].applyOffset(offsetPos);
			// A dead emitter restarts, and the array is re-sorted after the loop so that life
			// spans stay ascending.
			if (!particles[i].isAlive()) {
				particles[i].restart();
				resorted = true;
			}
		}
		// The order is restored once after the pass, so no entry is moved while the loop runs.
		if (resorted) sortParticles();
		for (int i = 0; i < frontSprites.length; i++) { frontSprites[i].update(); }
		for (int i = 0; i < backSprites.length; i++) { backSprites[i].update(); }
	}

	/**
	 * Must follow init, since it walks each array; move or draw afterwards would throw until init
	 * runs again.
	 */
	public static void dispose() {
		for (int i = 0; i < particles.length; i++) { particles[i] = null; }
		particles = null;
		origin = null;
		halfOrigin = null;
		offsetPos = null;

		for (int i = 0; i < frontSprites.length; i++) { frontSprites[i] = null; }
		frontSprites = null;

		for (int i = 0; i < backSprites.length; i++) { backSprites[i] = null; }
		backSprites = null;

		for (int i = 0; i < slots.length; i++) { slots[i] = null; }
		slots = null;
	}

	public static void draw() {
		int originX = origin.x;
		int originY = origin.y;

		Screen.resetScreen(-1);
		int originX2 = origin.x;
		int originY2 = origin.y;

		// Emitters draw in array order, so those earlier in the life-span sort are drawn first and
		// end up underneath.
		for (int i = 0; i < particleCount; i++) { particles[i].draw(); }
	}

	// Bubble sort of the emitters by ascending life span
	private static void sortParticles() {
		// sorted actually records whether the pass swapped anything. Passes repeat until one makes
		// no swap, and because only strictly smaller life spans move, equal ones keep their order.
		boolean sorted = true;
		while (sorted) {
			sorted = false;
			for (int i = 1; i < particles.length; i++) {
				if (particles[i].getLifeSpan() < particles[i - 1].getLifeSpan()) {
					ParticleEmitter tmp = particles[i - 1];
					particles[i - 1] = particles[i];
					particles[i] = tmp;
					sorted = true;
				}
			}
		}
	}
}
