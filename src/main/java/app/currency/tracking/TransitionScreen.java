/*
 * Animates a screen transition with five eased values. startTransition sets their start and target
 * values for a fade in or out, isTransitionDone advances them each frame and reports when the main
 * phase has arrived, and updateTransition draws the frame for the current phase. Both per-frame
 * methods read fields that only startTransition creates, so it must run first.
 */
package app.currency.tracking;

import app.anim.curve.EasedValue;
import app.gauge.ChargeGauge;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.util.StringTable;

/**
 * Screen transition animation controller.
 */
public final class TransitionScreen {

	private static EasedValue currentPhase;

	private static EasedValue secondPhase;

	private static EasedValue thirdPhase;

	private static EasedValue topLayer;

	private static EasedValue bottomLayer;

	private static int transitionType = 0;

	private static boolean fadingIn = true;

	/**
	 * Draws the current transition frame, or sets up the viewport once fading in has finished.
	 */
	public static void updateTransition() {
		final boolean done = (currentPhase.value == currentPhase.target);
		if (done && fadingIn) {
			CurrencyTracker.setupViewport(0);
			return;
		}

		ScreenRenderer.setColorRgb(0x000000);

		final int offset = currentPhase.value - 256;
		final int phase = currentPhase.value;
		final int slide = secondPhase.value;
		final int slideCopy = secondPhase.value;
		// Worked example: phase 0 gives offset -256 and halfWidth 4, and phase 256 gives offset 0
		// and halfWidth 132, so the wedge in cases 0 and 1 widens as the phase rises.
		final int halfWidth = (phase >> 1) + 4;

		switch (transitionType) {
			case 0:
				ScreenRenderer.fillTriangle(256 - offset, 192, 256 - offset - halfWidth * 2, 0, 256 - phase - 4, 192);
				ScreenRenderer.fillTriangle(256, 192, 256, 0, 256 - offset - halfWidth * 2, 0);
				break;
			case 1:
				ScreenRenderer.fillTriangle(256 - offset, 0, 256 - offset - halfWidth * 2, 192, 256 - phase, 0);
				ScreenRenderer.fillTriangle(256, 0, 256, 192, 256 - offset - halfWidth * 2, 192);
				break;
			case 2:
				// Cases 2 and 3 slide a slanted band upward as secondPhase goes from 0 to 192.
				ScreenRenderer.fillTriangle(0, 192 - slide, 256, 192 - slide - halfWidth, 0, 384 - slide);
				ScreenRenderer.fillTriangle(0, 384 - slide, 256, 192 - slide - halfWidth, 256, 384 - slide);
				break;
			case 3:
				ScreenRenderer.fillTriangle(256, 192 - slide, 0, 192 - slide - halfWidth, 256, 384 - slide);
				ScreenRenderer.fillTriangle(256, 384 - slide, 0, 192 - slide - halfWidth, 0, 384 - slide);
				break;
			case 4:
				// The radius is four times the phase, so phases 0 to 256 give radii 0 to 1024.
				ScreenRenderer.fillCircle(256, 192, phase * 4);
				break;
			case 5:
				ScreenRenderer.fillCircle(0, 192, phase * 4);
				break;
			case 6:
				// Gauge slot 2 follows thirdPhase, which runs between 0 and 255.
				ChargeGauge.setSlot(2, thirdPhase.value);
				break;
			default:
				break;
		}
	}

	/**
	 * Starts a transition animation.
	 */
	public static void startTransition(final int from, final int to, final boolean fadeInFlag) {
		fadingIn = fadeInFlag;

		if (fadeInFlag) {
			topLayer = new EasedValue(255, 10);
			bottomLayer = new EasedValue(ServiceConfig.defaultLimit, 10);
			topLayer.setTarget(0);
			bottomLayer.setTarget(0);
		} else {
			topLayer = new EasedValue(0, 10);
			bottomLayer = new EasedValue(0, 10);
			topLayer.setTarget(255);
			bottomLayer.setTarget(ServiceConfig.defaultLimit);
		}

		// Each start picks case 6, so the transition shows through gauge slot 2.
		transitionType = 6;

		if (fadeInFlag) {
			currentPhase = new EasedValue(0, 20);
			secondPhase = new EasedValue(0, 20);
			thirdPhase = new EasedValue(0, 20);
			thirdPhase.setTarget(255);
			currentPhase.setTarget(256);
			secondPhase.setTarget(192);
		} else {
			currentPhase = new EasedValue(256, 20);
			secondPhase = new EasedValue(192, 20);
			thirdPhase = new EasedValue(255, 20);
			currentPhase.setTarget(0);
			secondPhase.setTarget(0);
			thirdPhase.setTarget(0);
		}
	}

	/**
	 * Advances the transition; once a fade-in finishes, reloads assets and music.
	 *
	 * @return true if the main phase reached its target
	 */
	public static boolean isTransitionDone() {
		currentPhase.step();
		secondPhase.step();
		thirdPhase.step();
		topLayer.step();
		bottomLayer.step();
		// bottomLayer's value is passed to ActionQueue only while it is still moving, so the value
		// ramps between 0 and ServiceConfig.defaultLimit.
		if (bottomLayer.isChanging()) {
			ActionQueue.updateValue(bottomLayer.value);
		}

		final boolean done = (currentPhase.value == currentPhase.target);
		// This reload runs on every call made after a fade-in finishes, since fadingIn stays set
		// until the next startTransition.
		if (done && fadingIn) {
			TextureManager.releaseAllTextures();
			SpriteCache.reset();
			SpriteCache.load(467);
			MusicPlayer.initRandom();
			MusicPlayer.playNext();
			StringTable.reset();
			ActionQueue.clearSlotIds();
		}
		return done;
	}

}
