/*
 * Animates and draws a background scene: speed-sorted wandering particles, two groups of animated
 * sprites scattered at random, and a set of random points. init must run before update, and update
 * before draw, because draw reads viewSize and halfView as update last set them. dispose nulls
 * every array and point, so init must run again before any further update or draw.
 */
package app.game.world.view;

import app.currency.tracking.MersenneTwister;
import app.effects.WanderingSprite;
import app.geometry.Point;
import app.render.ScreenRenderer;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;

public final class WorldView {
	
	private static WanderingSprite[] particles;
	private static Point viewSize;
	private static Point halfView;
	private static Point focus;
	/**
	 * Sets the particle array length in init; update and draw loop to this count, while
	 * sortParticles uses the array length.
	 */
	private static int particleCount = 32;
	public static Point bounds;

	/**
	 * Read only in init to size the arrays; the later loops use each array's own length.
	 */
	public static int cloudSpriteCount = 8;
	public static int otherSpriteCount = 12;
	public static AnimatedActor[] cloudSprites;
	public static AnimatedActor[] otherSprites;

	public static Point[] positions;
	/**
	 * Read only in init to size positions.
	 */
	public static int positionCount = 32;

	public static int maxDistance = 100;
	public static int horizon = 95;

	public static void init() {

		bounds = new Point(102, 34);
		particles = new WanderingSprite[particleCount];
		for (int i = 0; i < particleCount; i++) {
			particles[i] = new WanderingSprite(bounds, -3840);
		}

		positions = new Point[positionCount];
		// Runs after the loop above, because the sort reads every particle's speed. positions
		// is filled only later, at the end of init.
		sortParticles();

		viewSize = new Point();
		halfView = new Point();
		focus = new Point();

		cloudSprites = new AnimatedActor[cloudSpriteCount];
		otherSprites = new AnimatedActor[otherSpriteCount];

		for (int i = 0; i < cloudSprites.length; i++) {
			cloudSprites[i] = new AnimatedActor((short) 12905);
			cloudSprites[i].setWorldPos(MersenneTwister.nextRange(0, 960),
					MersenneTwister.nextRange(0, 960));
			cloudSprites[i].setFrameIndex(MersenneTwister.nextRange(0, 7000));
		}
		for (int i = 0; i < otherSprites.length; i++) {
			otherSprites[i] = new AnimatedActor((short) 12906);
			otherSprites[i].setWorldPos(MersenneTwister.nextRange(0, 960),
					MersenneTwister.nextRange(0, 960));
			otherSprites[i].setFrameIndex(MersenneTwister.nextRange(0, 7000));
		}
		for (int i = 0; i < positions.length; i++) {
			positions[i] = new Point(MersenneTwister.nextRange(0, 960),
					MersenneTwister.nextRange(0, 960));
		}
	}

	public static void update(Point screen) {
		// For a 960x640 screen, viewSize becomes 640x426 (427 truncated by integer division) and
		// halfView becomes 320x213.
		viewSize.x = screen.x * 2 / 3;
		viewSize.y = screen.y * 2 / 3;

		halfView.x = viewSize.x / 2;
		halfView.y = viewSize.y / 2;
		// Particles track focus, which takes viewSize's values rather than halfView's.
		focus.copyFrom(viewSize);

		boolean resorted = false;
		for (int i = 0; i < particleCount; i++) {
			particles[i].trackAnchor(focus);
			// A reset marks the array for one resort after the loop.
			if (!particles[i].isOnScreen()) {
				particles[i].reset();
				resorted = true;
			}
		}
		// The order is restored once after the pass, so no entry is moved while the loop runs.
		if (resorted) sortParticles();
		for (int i = 0; i < cloudSprites.length; i++) {
			cloudSprites[i].tick();
		}
		for (int i = 0; i < otherSprites.length; i++) {
			otherSprites[i].tick();
		}
	}

	public static void dispose() {
		// Calling dispose before init, or update, draw or dispose after it, throws because the
		// arrays are null.
		for (int i = 0; i < particles.length; i++) {
			particles[i] = null;
		}
		particles = null;
		viewSize = null;
		halfView = null;
		focus = null;
		for (int i = 0; i < cloudSprites.length; i++) {
			cloudSprites[i] = null;
		}
		cloudSprites = null;
		for (int i = 0; i < otherSprites.length; i++) {
			otherSprites[i] = null;
		}
		otherSprites = null;
		for (int i = 0; i < positions.length; i++) {
			positions[i] = null;
		}
		positions = null;
	}

	public static void draw() {
		// For example, with viewSize.y 426, screenHeight 640 and hudTopHeight 40: -(426 - 600) / 6
		// = 29, so shakeOffset = 29 - 40 = -11.
		int minY = -(viewSize.y - (HudLayout.screenHeight - HudLayout.hudTopHeight)) / 6;
		int shakeOffset = minY - HudLayout.hudTopHeight;

		ScreenRenderer.setColorRgb(0x1a195a);
		ScreenRenderer.clearScreen();
		ScreenRenderer.setColorRgb(0xddf4f7);
		SpriteCache.drawRegion(0, 512 + shakeOffset,
				640, 512);
		// Tiles sprite 2908 every 64 pixels, giving ten copies at x 0 to 576.
		for (int i = 0; i < 640; i += 64) {	
			SpriteCache.drawSprite(2908, i, shakeOffset);
		}
		// The drawing order sets the layering: sky, then clouds, then the other sprites, then
		// sprite 2909, then particles on top.
		for (int i = 0; i < cloudSprites.length; i++) {
			cloudSprites[i].drawRotated(halfView, 0);
		}
		for (int i = 0; i < otherSprites.length; i++) {
			otherSprites[i].drawRotated(halfView, 0);
		}

		// For example, with leftWidth 300 and halfView.x 320, x = 200 - 320 = -120.
		SpriteCache.drawSprite(2909, HudLayout.leftWidth * 2 / 3 - halfView.x,
				256 - halfView.y);
		// Particles are drawn in ascending speed order, so faster ones are painted over slower
		// ones.
		for (int i = 0; i < particleCount; i++) {
			particles[i].draw();
		}
	}

	/**
	 * Sorts the particle array in place using a bubble sort, ordering particles by
	 * ascending speed.
	 * Called on initialisation and after each particle reset.
	 */
	private static void sortParticles() {
		// Repeats passes until one makes no swap. Equal speeds are never swapped, so their
		// order is kept.
		boolean swapped = true;
		while (swapped) {
			swapped = false;
			for (int i = 1; i < particles.length; i++) {
				// For example, speeds [3, 1, 2] become [1, 3, 2] and then [1, 2, 3] in the first
				// pass, and the second pass makes no swap and ends the loop.
				if (particles[i].getSpeed() < particles[i - 1].getSpeed()) {
					WanderingSprite tmp = particles[i - 1];
					particles[i - 1] = particles[i];
					particles[i] = tmp;
					swapped = true;
				}
			}
		}
	}
}
