/*
 * Creates, advances, draws and releases the scene's HUD and effect layers as one unit. initHud
 * builds the layers, update advances them, drawHud paints them in a fixed order, and releaseHud
 * sets them to null. initHud must therefore come before update and drawHud, which dereference what
 * it assigns. The class also keeps a hit-test sprite for touches and a two-frame hint sprite.
 * showHudHint holds the hint on its second frame until the animation finishes.
 */
package app.game.scene.effect;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.minigame2.BackdropPainter;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class HudController {
	private static Sprite hitSprite;
	private static boolean hintPending;
	private static Sprite hintSprite;
	private static short[] hintFrames = { 13325, 13326 };
	private static int[] hintPos = { 828, 404 };
	private static int[] hintOffset = { 432, 296 };
	/**
	 * Ensures the tutorialDone halving of hintPos and hintOffset runs once; e.g. hintPos (828,
	 * 404) becomes (414, 202) for every later initHud.
	 */
	private static boolean configured = false;

	public static void initHud() {
		if (!configured) {
			configured = true;
			if (ServerConfig.tutorialDone) {
				hintPos[0] /= 2;
				hintPos[1] /= 2;
				hintOffset[0] /= 2;
				hintOffset[1] /= 2;
			}
		}
		// The stage viewports and board sprite go into shared static fields that drawHud reads;
		// MainScene also hit-tests the board.
		EffectState.stageEffect = new Viewport(1828);
		EffectState.subStageEffect = new Viewport(1829);
		EffectState.stageEffect.setPosition(640, 384);
		EffectState.subStageEffect.setPosition(640, 384);
		EffectState.stage = 640;
		EffectState.subStage = 768;
		PanelEffects.init();
		GlowEffect.init();
		EffectPool.init();
		// Starts the dot row at 0; ScenePhases sets its target to combo * 255 on each update.
		TimerBar.timerSprite = new Interpolator(0, 30);
		ParticlePool.init();
		BoardSprites.boardSprite = new Viewport(1830);
		BoardSprites.boardSprite.setPosition(556, 207);
		hitSprite = new Sprite((short) 13323);
		hitSprite.setPosition(hintOffset[0], hintOffset[1]);
		hitSprite.setTarget(160, 152);
		hintSprite = new Sprite(hintFrames);
		hintSprite.setPosition(hintPos[0], hintPos[1]);
		hintSprite.setFrame(0);
		hintPending = false;
	}

	public static void releaseHud() {
		ParticlePool.clearPool();
		GlowEffect.clearGlow();
		TimerBar.timerSprite = null;
		EffectPool.clear();
		EffectState.stageEffect = null;
		EffectState.subStageEffect = null;
		PanelEffects.clear();
		BoardSprites.boardSprite = null;
		hitSprite = null;
		hintSprite = null;
	}

	public static void update(int dt) {
		PanelEffects.update(dt);
		GlowEffect.updateGlow();
		EffectPool.update(dt);
		TimerBar.timerSprite.advance();
		ParticlePool.update(dt);
		BoardSprites.boardSprite.tick();
		hitSprite.advance(dt);
		hintSprite.advance(dt);
		// hintPending is set only by showHudHint, so this reset runs once per hint. After it,
		// nextRange(0, 9) == 0 gives a random chance of scheduling action 1270 at half the default
		// duration.
		if (hintPending && hintSprite.animation.isFinished()) {
			hintSprite.setFrame(0);
			hintPending = false;
			if (MersenneRandom.nextRange(0, 9) == 0)
				ActionQueue.scheduleWithParam(1270, ActionQueue.defaultLow, ServerConfig.defaultDuration / 2);
		}
	}

	public static boolean containsPoint(int x, int y) {
		return hitSprite.containsPoint(x, y);
	}

	public static void drawHud() {
		BackdropPainter.paintRows();
		ParticlePool.tickPool();
		PanelEffects.draw();
		EffectState.stageEffect.drawCurrent();
		EffectState.subStageEffect.drawCurrent();
		GlowEffect.drawGlow();
		EffectPool.draw();
		int y = FogGrid.originY + 63;
		int x = FogGrid.originX + 24;
		// Each dot shows up to 255 of the timer value, 48 pixels apart: a value of 600 draws dots
		// of 255, 255 and 90, and 0 draws none.
		for (int remaining = TimerBar.timerSprite.value; remaining > 0; remaining = Math.max(0, remaining - 255)) {
			FogGrid.drawWithSize(1827, x, y, false, 0, Math.min(255, remaining));
			x += 48;
		}
		MusicSequencer.pauseCurrent();
		hintSprite.render();
		FogGrid.idle();
		BoardSprites.boardSprite.drawCurrent();
		HudLabels.draw();
	}

	public static void showHudHint() {
		hintSprite.setFrame(1);
		// Animation speed 0 plus hintPending lets update restore frame 0 once the animation
		// reports finished.
		hintSprite.setAnimationSpeed(0);
		hintPending = true;
	}
}
