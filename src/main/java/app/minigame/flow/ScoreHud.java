/*
 * Draws a score label that slides along a vertical Interpolator and sways by small random offsets,
 * and changes its values only once the label has slid out to maxScroll. scrollTo and flip set the
 * offset's target and raise a pending flag. updateFrame ticks both interpolators and, when the
 * offset arrives, either applies the stored values or toggles the flipped layout, then slides the
 * label back to swingDelay. setup must run before draw or updateFrame, because it creates the
 * Viewport and the interpolators.
 */
package app.minigame.flow;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.interpolation.Interpolator;
import app.interpolation.PointInterpolator;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class ScoreHud {
	private static Viewport canvas;
	private static PointInterpolator swayAnim;
	private static int score;
	private static int displayCount;
	private static boolean scrolling;
	private static boolean flipped;
	private static int targetX;
	private static int targetY;
	private static Interpolator scrollOffset;
	private static int baseX;
	private static int hudState;
	private static boolean scrollPending;
	private static boolean initialized = false;
	private static int maxScroll;
	/**
	 * Resting offset the label slides back to; it becomes 170 when ServerConfig.tutorialDone is
	 * set during the first setup.
	 */
	private static int swingDelay = 340;
	private static int barHeight = 260;
	
	private static int offsetX = -130;
	private static int offsetY = 200;
	
	public static void setup() {
		// The guard makes the halving of the four layout values happen once per process, although
		// setup runs again on every setState(1).
		if (!initialized) {
			initialized = true;
			maxScroll = 768;
			if (ServerConfig.tutorialDone) {
				swingDelay /= 2;
				barHeight /= 2;
				offsetX /= 2;
				offsetY /= 2;
			}
		}
		
		baseX = 384;
		scrollOffset = new Interpolator(768, 30);
		canvas = new Viewport(8024);
		swayAnim = new PointInterpolator(0, 0, 30);
		scrolling = false;
		scrollPending = false;
		flipped = false;
	}

	public static void flip(boolean flip) {
		if (flip != flipped) {
			scrollPending = true;
			scrollOffset.setTarget(maxScroll);
		}
	}

	public static void release() {
	}

	public static void setState(int hudState) {
		ScoreHud.hudState = hudState;
		switch (hudState) {
			case 1:
				setup();
				break;
		}
	}

	public static void draw() {
		if (hudState == 1) {
			canvas.drawCurrent();
			
			// Screen position is the fixed offset plus the base or scroll value plus the current
			// sway, so the text follows the same sway as the canvas.
			int offX = offsetX + baseX + swayAnim.current().x;
			int offY = offsetY + scrollOffset.value + swayAnim.current().y;
			String text = "" + score;
			
			if (!flipped) {
				text = text + " X " + displayCount;
			} else {
				// In flipped mode the score is repeated displayCount - 1 more times; for score 6
				// and count 3 the text is "6+6 +6 ".
				for (int i = 1; i < displayCount; i++) {
					text = text + "+" + score + " ";
				}
			}
			
			if (flipped && displayCount > 3) {
				offY -= 30;
			}

			FogGrid.drawText(offX, offY, barHeight, 90, text, 6, 0, 99, true);			
		}
	}

	public static void scrollTo(int value, int count) {
		targetX = value;
		targetY = count;
		scrollOffset.setTarget(maxScroll);
		scrolling = true;
	}

	public static void updateFrame(int deltaTime) {
		canvas.setPosition(baseX + swayAnim.current().x, scrollOffset.value + swayAnim.current().y);
		canvas.advance();
		scrollOffset.tick(deltaTime);
		swayAnim.tick(deltaTime);
		// The flip toggles only when the offset equals maxScroll exactly, that is, while the label
		// is fully out of view.
		if (scrollPending && scrollOffset.value == maxScroll) {
			flipped = flipped ? false :  true;
			scrollPending = false;
			scrollOffset.setTarget(swingDelay);
		}

		// About one frame in eleven picks a new sway target between -5 and 5 on each axis.
		if (MersenneRandom.nextRange(0, 10) == 0) {
			swayAnim.setTargets(MersenneRandom.nextRange(-5, 5), MersenneRandom.nextRange(-5, 5));
		}

		// Stored values are applied only after the slide-out; after scrollTo(0, 0) the score
		// becomes 0 and the label stays out, because it slides back only when score > 0.
		if (scrolling && scrollOffset.value >= maxScroll) {
			scrolling = false;
			score = targetX;
			displayCount = targetY;
			if (score > 0) {
				scrollOffset.setTarget(swingDelay);
			}
		}
	}
}
