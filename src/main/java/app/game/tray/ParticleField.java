/*
 * Keeps six drifting particles in static state, ordered by speed. init must run first because it
 * creates the array and the origin. trackOrigin stores a quarter of the given origin and draws the
 * particles, and update moves each one by that stored origin and resets any that left the screen.
 */
package app.game.tray;

import app.geom2.Vector2i;
import app.motion.Drifter;

public final class ParticleField {

	private static Vector2i origin;
	private static Drifter[] particles;
	private static Vector2i particleSize;
	private static int particleCount;

	public static void init() {
		particles = new Drifter[particleCount];
		particleSize = new Vector2i(51, 170);
		// Every particle receives the same size vector object.
		for (int i = 0; i < particleCount; i++)
			particles[i] = new Drifter(particleSize, 0);
		sortByDepth();
		origin = new Vector2i();
	}

	public static void trackOrigin(Vector2i origin) {
        // Integer division truncates toward zero, so (400, 120) gives (100, 30) and -7 gives -1.
        ParticleField.origin.setXY(origin.x / 4, origin.y / 4);
		for (int i = 0; i < particleCount; i++)
			particles[i].draw();
	}

	public static void update() {
		boolean resorted = false;
		for (int i = 0; i < particleCount; i++) {
			particles[i].moveBy(origin);
			if (!particles[i].isOnScreen()) {
				particles[i].reset();
				resorted = true;
			}
		}
		// The order is restored once after the pass, so no entry is moved while the loop runs.
		if (resorted) sortByDepth();
	}

	// bubble sort so slower particles come first
	private static void sortByDepth() {
		boolean swapped = true;
		while (swapped) {
			swapped = false;
			for (int i = 1; i < particles.length; i++) {
				if (particles[i].getSpeed() < particles[i - 1].getSpeed()) {
					final Drifter temp = particles[i - 1];
					particles[i - 1] = particles[i];
					particles[i] = temp;
					swapped = true;
				}
			}
		}
	}

	static {
		particleCount = 6;
	}
}
