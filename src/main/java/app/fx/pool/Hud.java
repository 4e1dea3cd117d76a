/*
 * Builds, updates, draws and tears down the minigame's shared effect objects and score widgets,
 * all as static state. init must run first, because it creates the objects in SlotRefs, Backdrop,
 * Overlay and the effect pools that update and render use, and clear nulls them again. showScore
 * starts the score-fill animation, and update returns it to its idle frame set once the animation
 * finishes. render draws each layer in a fixed order every frame.
 */
package app.fx.pool;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.minigame.StripeRenderer;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

public final class Hud {
	private static AnimatedActor scoreBar;
	private static boolean pendingHide;
	private static AnimatedActor scoreFill;
	/**
	 * Frame sets for scoreFill: index 0 is idle, index 1 is played by showScore.
	 */
	private static short[] fillFrameIds = new short[]{13325, 13326};
	private static int[] fillPos = new int[]{828, 404};
	private static int[] scoreBarPos = new int[]{432, 296};
	private static boolean initialized = false;

	public static void init() {
		// Layout arrays are halved only on the first init, so repeated inits keep the same values.
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.pendingSync) {
				fillPos[0] /= 2;
				fillPos[1] /= 2;
				scoreBarPos[0] /= 2;
				scoreBarPos[1] /= 2;
			}
		}

		SlotRefs.spriteA = new Viewport(1828);
		SlotRefs.spriteB = new Viewport(1829);
		SlotRefs.spriteA.setPosition(320, 192);
		SlotRefs.spriteB.setPosition(320, 192);
		SlotRefs.countA = 320;
		SlotRefs.countB = 384;
		OverlayScreenFx.init();
		PulseEffect.init();
		SlotPool.init();
		// Fade starts at 0; StageController.update sets its target to lives * 255 every frame.
		Overlay.fade = new EasedValue(0, 30);
		ParticlePool.init();
		Backdrop.background = new Viewport(1830);
		Backdrop.background.setPosition(278, 103);
		scoreBar = new AnimatedActor((short)13323);
		scoreBar.setWorldPos(scoreBarPos[0], scoreBarPos[1]);
		scoreBar.setTarget(80, 76);
		scoreFill = new AnimatedActor(fillFrameIds);
		scoreFill.setWorldPos(fillPos[0], fillPos[1]);
		scoreFill.switchFrameSet(0);
		pendingHide = false;
	}

	public static void update(int delta) {
		OverlayScreenFx.update(delta);
		PulseEffect.update();
		SlotPool.update(delta);
		Overlay.fade.step();
		ParticlePool.update(delta);
		Backdrop.background.tick();
		scoreBar.advance(delta);
		scoreFill.advance(delta);
		// After showScore, this waits for frame set 1 to finish, then restores the idle set and
		// sometimes enqueues action 1270 with half the default delay.
		if (pendingHide && scoreFill.frameSet.isFinished()) {
			scoreFill.switchFrameSet(0);
			pendingHide = false;
			if (MersenneTwister.nextRange(0, 9) == 0) {
				ActionQueue.enqueueRange(1270, ActionQueue.defaultLow, ServiceConfig.defaultDelay / 2);
			}
		}

	}

	public static boolean isTapOnScore(int x, int y) {
		return scoreBar.containsPoint(x, y);
	}

	/**
	 * Every object becomes null here, so init must run again before update or render.
	 */
	public static void clear() {
		ParticlePool.clear();
		PulseEffect.clear();
		Overlay.fade = null;
		SlotPool.reset();
		SlotRefs.spriteA = null;
		SlotRefs.spriteB = null;
		OverlayScreenFx.reset();
		Backdrop.background = null;
		scoreBar = null;
		scoreFill = null;
	}

	public static void render() {
		StripeRenderer.drawStripes();
		ParticlePool.render();
		OverlayScreenFx.dispose();
		SlotRefs.spriteA.renderHome();
		SlotRefs.spriteB.renderHome();
		PulseEffect.render();
		SlotPool.draw();
		int y = SpriteCache.offsetY + 32;
		int x = SpriteCache.offsetX + 12;

		// one icon per 255 units of the fade value, the last one partly transparent
		for(int remaining = Overlay.fade.value; remaining > 0; remaining = Math.max(0, remaining - 255)) {
			SpriteCache.drawSpriteRotated(1827, x, y, false, 0, Math.min(255, remaining));
			x += 24;
		}

		MusicPlayer.pause();
		scoreFill.drawAtOrigin();
		SpriteCache.initialize();
		Backdrop.background.renderHome();
		HudCounters.draw();
	}

	/**
	 * Restarting frame set 1 at frame 0 and setting pendingHide lets update revert it once the
	 * animation ends.
	 */
	public static void showScore() {
		scoreFill.switchFrameSet(1);
		scoreFill.setFrameIndex(0);
		pendingHide = true;
	}
}
