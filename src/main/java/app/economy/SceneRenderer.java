/*
 * Animates and draws a layered background scene. init fills 96 ParticleEmitters anchored at
 * camera, 32 effect sprites, 12 particle sprites and 32 markers, with random positions from 0 to
 * 1920, and creates two interpolators. Each frame, update derives the scroll from hudPanel, moves
 * the emitters and restarts any that have died. draw then paints the background, the sprites and
 * an edge tile that wobbles up and down. release nulls every array, so init must run again before
 * update or draw. Random placement relies on a seeded MersenneTwister.
 */
package app.economy;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.font.Screen;
import app.game.board3.HudLayout;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import effects.ParticleEmitter;

public final class SceneRenderer {
	private static int SPRITE_COUNT = 96;
	public static int EFFECT_COUNT = 32;
	public static int PARTICLE_COUNT = 12;
	public static int MARKER_COUNT = 32;
	public static int MAX_SCORE = 100;
	public static int TOP_LIMIT = 95;
	private static ParticleEmitter[] sprites;
	private static Point2D scrollPos;
	private static Point2D viewCenter;
	private static Point2D worldPos;
	private static int groundOffset;
	private static Interpolator hudBar;
	private static Interpolator hudPanel;
	public static Point2D camera;
	public static SpritePlayer[] effects;
	public static SpritePlayer[] particles;
	public static Point2D[] markers;
	public static boolean flipped;

	public SceneRenderer() {
	}

	public static void init() {
		groundOffset = 2304;
		camera = new Point2D(64, 8);
		sprites = new ParticleEmitter[SPRITE_COUNT];

		for(int i = 0; i < SPRITE_COUNT; ++i) {
			sprites[i] = new ParticleEmitter(camera, 2304);
		}

		markers = new Point2D[MARKER_COUNT];
		// The emitters are sorted before the points below are allocated; sortSprites reads only
		// the sprites array.
		sortSprites();
		scrollPos = new Point2D();
		viewCenter = new Point2D();
		worldPos = new Point2D();
		effects = new SpritePlayer[EFFECT_COUNT];
		particles = new SpritePlayer[PARTICLE_COUNT];

		int i;
		for(i = 0; i < effects.length; ++i) {
			effects[i] = new SpritePlayer((short)12905);
			effects[i].setPosition(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
			effects[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
		}

		for(i = 0; i < particles.length; ++i) {
			particles[i] = new SpritePlayer((short)12906);
			particles[i].setPosition(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
			particles[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
		}

		for(i = 0; i < markers.length; ++i) {
			markers[i] = new Point2D(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
		}

		hudBar = new Interpolator(768, 15);
		hudPanel = new Interpolator(3072, 120, 3);
		// hudPanel slides from 3072 toward 2304, and update copies its value into scrollPos.y.
		hudPanel.setTarget(2304);
	}

	public static void release() {
		int i;
		for(i = 0; i < sprites.length; ++i) {
			sprites[i] = null;
		}

		sprites = null;
		scrollPos = null;
		viewCenter = null;
		worldPos = null;

		for(i = 0; i < effects.length; ++i) {
			effects[i] = null;
		}

		effects = null;

		for(i = 0; i < particles.length; ++i) {
			particles[i] = null;
		}

		particles = null;

		for(i = 0; i < markers.length; ++i) {
			markers[i] = null;
		}

		markers = null;
	}

	public static void update() {
		scrollPos.x = 0;
		scrollPos.y = hudPanel.value;
		// The halved scroll gives the effect and particle layers a slower parallax.
		viewCenter.x = scrollPos.x / 2;
		viewCenter.y = scrollPos.y / 2;
		worldPos.x = scrollPos.x;
		// At the resting scroll of 2304 this offset becomes 0.
		worldPos.y = scrollPos.y - groundOffset;

		boolean resort = false;
		for(int i = 0; i < sprites.length; ++i) {
			sprites[i].applyOffset(worldPos);
			if(!sprites[i].isAlive()) {
				sprites[i].restart();
				// A restarted sprite triggers a re-sort of the whole array after the loop to keep
				// lifespans in ascending order.
				resort = true;
			}
		}
		if(resort) {
			sortSprites();
		}

		for(int i = 0; i < effects.length; ++i) {
			effects[i].update();
		}

		for(int i = 0; i < particles.length; ++i) {
			particles[i].update();
		}

		// A new random target from -188 to 188 is set every frame, so hudBar keeps chasing a
		// moving target and jitters.
		hudBar.setTarget(MersenneTwister.nextIntInRange(-188, 188));
		hudBar.advance();
		hudPanel.advance();
	}

	public static void draw() {
		// The backdrop moves at a third of the scroll beyond the visible area, shifted up by 1024.
		int bgY = -(scrollPos.y - (HudLayout.screenHeight - HudLayout.panelHeight)) / 3 - 1024;

		Screen.setColorRgb(0x1A195A);
		Screen.clear();
		Screen.setColorRgb(0xDDF4F7);
		TileCache.drawOverlay(0, 1024 + bgY, 1280, 1024);
        // Covers the 1280-pixel width with ten 128-pixel tiles.
        for(int i = 0; i < 1280; i += 128) {
			TileCache.drawAt(2908, i, bgY);
        }

		for(int i = 0; i < effects.length; ++i) {
			effects[i].draw(viewCenter, 0);
        }

		for(int i = 0; i < particles.length; ++i) {
			particles[i].draw(viewCenter, 0);
        }

		// Emitters are drawn in array order, which sortSprites keeps ascending by lifespan.
		for(int i = 0; i < SPRITE_COUNT; ++i) {
			sprites[i].draw();
        }

        int hudBarDrawY = 384 + hudBar.value;
        // flipped toggles on each call, so the two edge tiles alternate from frame to frame.
        if(flipped) {
			TileCache.drawEdge(438, 320 + 320, hudBarDrawY, true, 0);
        } else {
			TileCache.drawEdge(439, 320 + 320, hudBarDrawY, true, 0);
        }

		flipped = !flipped;
	}

	/**
	 * Bubble sort that repeats passes until one makes no swap; equal lifespans keep their order.
	 */
	private static void sortSprites() {
		boolean flag = true;

		while(flag) {
			flag = false;

			for(int i = 1; i < sprites.length; ++i) {
				if(sprites[i].getLifeSpan() < sprites[i - 1].getLifeSpan()) {
					ParticleEmitter temp = sprites[i - 1];
					sprites[i - 1] = sprites[i];
					sprites[i] = temp;
					flag = true;
				}
			}
		}

	}
}
