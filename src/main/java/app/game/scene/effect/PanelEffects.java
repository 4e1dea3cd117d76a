/*
 * Runs a panel overlay sprite, up to ten bursts and a pool of ten trail viewports whose alpha
 * ramps fade out, plus a ramp that heads to 255 while any burst is idle. init must run before
 * update, draw, spawn or triggerActive; clear nulls the parts again. spawn adds a burst,
 * triggerActive starts the first idle one, and update drops bursts once they report busy.
 */
package app.game.scene.effect;

import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.interpolation.Interpolator;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.viewport.Viewport;

public final class PanelEffects {
	private static AnimatedSprite overlay;
	private static CameraController[] bursts;
	private static Viewport[] trails;
	private static Interpolator[] trailRamps;
	private static Interpolator timerRamp;

	private static int maxBursts = 0xa;
	private static int panelWidth = 0x393, panelHeight = 0x19f;
	private static boolean initialized = false;

	public static void init() {
		if (!initialized) {
			initialized = true;

			// Guarded by initialized, so the panel position is halved only once however often init
			// runs.
			if (ServerConfig.tutorialDone) {
				panelWidth /= 2;
				panelHeight /= 2;
			}
		}

		overlay = new AnimatedSprite(new AnimationFrame(0x744, 0x3, 0xc, true));
		overlay.setPosition(panelWidth, panelHeight);

		bursts = new CameraController[maxBursts];

		for (int i = 0; i < bursts.length; i++) {
			bursts[i] = null;
		}

		trails = new Viewport[maxBursts];
		trailRamps = new Interpolator[maxBursts];

		for (int i = 0; i < trails.length; i++) {
			trailRamps[i] = new Interpolator(0, 300, 0x3);
			trails[i] = new Viewport(0x722);
			trails[i].active = false;
		}

		timerRamp = new Interpolator(0, 30);
	}

	public static void update(int delta) {
		overlay.update(delta);
		timerRamp.advance();

		for (int i = 0; i < trails.length; i++) {
			trails[i].advance();
			trailRamps[i].advance();

			int opacity = trailRamps[i].value;
			trails[i].alpha = opacity;

			// A trail whose alpha ramp has reached 0 returns to the free pool searched below.
			if (opacity == 0) {
				trails[i].active = false;
			}
		}

		for (int i = 0; i < bursts.length; i++) {
			if (bursts[i] != null) {
				// isWaiting is sampled before and after update, so a trail is placed only on the
				// frame where it turns true, at the burst's position with alpha ramping from 255
				// to 0.
				boolean wasActive = bursts[i].isWaiting();
				bursts[i].update(delta);

				if (!wasActive && bursts[i].isWaiting()) {
					Vector2i pos = bursts[i].getPosition();
					int x = pos.x;
					int y = pos.y;

					for (int j = 0; j < trails.length; j++) {
						// When all ten trails are in use, no trail is placed for this burst.
						if (!trails[j].active) {
							trails[j].setPosition(x, y);
							trails[j].active = true;
							trailRamps[j].reset(0xff);
							trailRamps[j].setTarget(0);
							break;
						}
					}
				}

				if (bursts[i].isBusy()) {
					bursts[i] = null;
				}
			}
		}

		// Check if any burst is idle
		boolean anyIdle = false;

		for (int i = 0; i < bursts.length; i++) {
			if (bursts[i] != null && bursts[i].isIdle()) {
				anyIdle = true;
				break;
			}
		}

		if (anyIdle) {
			timerRamp.setTarget(0xff);
		} else {
			timerRamp.setTarget(0);
		}
	}

	/**
	 * Starts only the first idle burst and reports whether one was found.
	 */
	public static boolean triggerActive() {
		boolean success = false;

		for (int i = 0; i < bursts.length; i++) {
			if (bursts[i] != null && bursts[i].isIdle()) {
				bursts[i].start();
				success = true;
				break;
			}
		}

		return success;
	}

	public static void clear() {
		overlay = null;
		timerRamp = null;

		for (int i = 0; i < trails.length; i++) {
			trails[i] = null;
		}

		for (int i = 0; i < trailRamps.length; i++) {
			trailRamps[i] = null;
		}

		for (int i = 0; i < bursts.length; i++) {
			bursts[i] = null;
		}
	}

	public static void draw() {
		for (int i = bursts.length - 1; i >= 0; i--) {
			if (bursts[i] != null) {
				bursts[i].updateSprites();
			}
		}

		for (int i = 0; i < trails.length; i++) {
			trails[i].drawCurrent();
		}

		TextRenderer.resetViewport(-1);
		overlay.draw();
	}

	/**
	 * Does nothing when all ten burst slots are filled.
	 */
	public static void spawn() {
		for (int i = 0; i < bursts.length; i++) {
			if (bursts[i] == null) {
				bursts[i] = new CameraController();
				break;
			}
		}
	}
}
