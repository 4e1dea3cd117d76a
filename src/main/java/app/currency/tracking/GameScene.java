/*
 * Runs a scrolling scene. init builds the wandering sprites, the animated wall and tile actors and
 * the prop points at random positions. update moves the camera target along the eased status value
 * and feeds the derived scroll points to the actors, and draw paints the backdrop, the actors and
 * a HUD sprite that swaps image on each call. All state lives in static fields, so init must run
 * before update or draw, and dispose nulls the arrays, so init is needed again before reuse.
 */
package app.currency.tracking;

import app.anim.curve.EasedValue;
import app.effects.WanderingSprite;
import app.game.world.view.HudLayout;
import app.geometry.Point;
import app.render.ScreenRenderer;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;

/**
 * Scene with drifting sprites over a scrolling backdrop and a sprite that
 * alternates between two images every frame.
 */
public final class GameScene {

	/** Number of simultaneous {@link WanderingSprite} actors we keep alive. */
	private static int actorCount = 96;

	/**
	 * Kept in ascending getSpeed order by sortByPosition, which runs again after any respawn.
	 */
	private static WanderingSprite[] actors;

	public static Point camera;

	private static Point cameraTarget;

	private static Point scrollPos;

	private static Point scrollLimit;

	private static EasedValue hud;

	private static EasedValue status;

	public static AnimatedActor[] walls;

	public static AnimatedActor[] tiles;

	public static Point[] props;

	/** Toggled every frame to alternate between two sprites. */
	public static boolean facingRight;

	private static int levelHeight;

	public static int wallCount = 32;

	public static int tileCount = 12;

	public static int propCount = 32;

	public static int maxX = 100;

	public static int maxY = 95;

	/**
	 * Every random position and frame comes from MersenneTwister, whose state array exists only
	 * after seed, so seeding must come first.
	 */
	public static void init() {
		levelHeight = 1152;

		camera = new Point(64, 8);

		actors = new WanderingSprite[actorCount];

		for (int i = 0; i < actorCount; i++) {
			actors[i] = new WanderingSprite(camera, levelHeight);
		}

		props = new Point[propCount];

		// Orders actors by ascending speed; it must run after every actor exists.
		sortByPosition();

		cameraTarget = new Point();
		scrollPos = new Point();
		scrollLimit = new Point();

		walls = new AnimatedActor[wallCount];
		tiles = new AnimatedActor[tileCount];

		for (int i = 0; i < walls.length; i++) {
			walls[i] = new AnimatedActor((short) 12905);
			walls[i].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
			walls[i].setFrameIndex(MersenneTwister.nextRange(0, 7000));
		}

		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = new AnimatedActor((short) 12906);
			tiles[i].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
			tiles[i].setFrameIndex(MersenneTwister.nextRange(0, 7000));
		}

		for (int i = 0; i < props.length; i++) {
			props[i] = new Point(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
		}

		hud = new EasedValue(384, 15);
		status = new EasedValue(1536, 120, 3);
		// status starts at 1536 and is aimed at levelHeight, and update copies its value into the
		// camera target's y on each call.
		status.setTarget(levelHeight);
	}

	public static void dispose() {
		for (int i = 0; i < actors.length; i++) {
			actors[i] = null;
		}
		actors = null;

		cameraTarget = null;
		scrollPos = null;
		scrollLimit = null;

		for (int i = 0; i < walls.length; i++) {
			walls[i] = null;
		}
		walls = null;

		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = null;
		}
		tiles = null;

		for (int i = 0; i < props.length; i++) {
			props[i] = null;
		}
		props = null;
	}

	public static void update() {
		cameraTarget.x = 0;
		cameraTarget.y = status.value;

		// Worked example: with status at 1536, scrollPos.y is 768 and scrollLimit.y is 1536 - 1152
		// = 384; at 1152 they become 576 and 0.
		scrollPos.x = cameraTarget.x / 2;
		scrollPos.y = cameraTarget.y / 2;

		scrollLimit.x = cameraTarget.x;
		scrollLimit.y = cameraTarget.y - levelHeight;

		boolean respawned = false;
		for (int i = 0; i < actorCount; i++) {
			actors[i].trackAnchor(scrollLimit);

			// Off-screen actors are reset in place rather than replaced, so the array keeps
			// actorCount entries.
			if (!actors[i].isOnScreen()) {
				actors[i].reset();
				respawned = true;
			}
		}

		// Re-sorting once after any respawn keeps the array ordered by speed.
		if (respawned) {
			sortByPosition();
		}

		for (int i = 0; i < walls.length; i++) {
			walls[i].tick();
		}

		for (int i = 0; i < tiles.length; i++) {
			tiles[i].tick();
		}

		// A fresh random target on each update keeps the HUD sprite jittering; draw places it at
		// this value plus 192.
		hud.setTarget(MersenneTwister.nextRange(-80, 80));

		hud.step();
		status.step();
	}

	public static void draw() {
		// The backdrop moves at a third of the camera target's rate and sits 512 higher.
		final int yOffset = -(cameraTarget.y - (HudLayout.screenHeight - HudLayout.hudTopHeight)) / 3 - 512;

		ScreenRenderer.setColorRgb(0x1a195a);
		ScreenRenderer.clearScreen();

		ScreenRenderer.setColorRgb(0xddf4f7);
		SpriteCache.drawRegion(0, 512 + yOffset, 640, 512);

		// Ten copies of sprite 2908, placed 64 pixels apart, span the 640-pixel width.
		for (int i = 0; i < 640; i += 64) {
			SpriteCache.drawSprite(2908, i, yOffset);
		}

		for (int i = 0; i < walls.length; i++) {
			walls[i].drawRotated(scrollPos, 0);
		}

		for (int i = 0; i < tiles.length; i++) {
			tiles[i].drawRotated(scrollPos, 0);
		}

		for (int i = 0; i < actorCount; i++) {
			actors[i].draw();
		}

		final int hudY = hud.value + 192;

		if (facingRight) {
			SpriteCache.drawSpriteAtRightEdge(438, 320, hudY, true, 0);
		} else {
			SpriteCache.drawSpriteAtRightEdge(439, 320, hudY, true, 0);
		}

		// Flipping after drawing makes each call show the other of sprites 438 and 439.
		facingRight = !facingRight;
	}

	/**
	 * Bubble sort on getSpeed: each pass compares the 95 neighbouring pairs of 96 actors and stops
	 * after a pass with no swap, so an array that is already sorted costs one pass.
	 */
	private static void sortByPosition() {
		boolean changed = true;
		// Passes repeat until none swaps; equal speeds are never swapped, so their order is
		// kept.
		while (changed) {
			changed = false;
			for (int i = 1; i < actors.length; i++) {
				if (actors[i].getSpeed() < actors[i - 1].getSpeed()) {
					final WanderingSprite temp = actors[i - 1];
					actors[i - 1] = actors[i];
					actors[i] = temp;
					changed = true;
				}
			}
		}
	}

}
