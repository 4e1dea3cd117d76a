/*
 * Drives a full-screen transition through five interpolators. setup picks the direction: with fade
 * set, the wipe values rise from 0 while topFade and bottomFade fall to 0, and without it they run
 * the other way. setup always selects wipe mode 6. updateAndCheckDone advances everything once per
 * frame and reports completion when leftWipe reaches its target. drawFrame paints the masking
 * shape for the current values.
 */
package app.economy;

import app.ease.Interpolator;
import app.font.Effects;
import app.font.Screen;
import app.mathutil.StringTable;
import app.render.tiles.TileCache;
import rating.SampleAverager;

public final class ScreenTransition {
	private static Interpolator topFade;
	private static Interpolator bottomFade;
	private static Interpolator leftWipe;
	private static Interpolator rightWipe;
	private static Interpolator centerWipe;
	private static int wipeMode = 0;
	private static boolean fadeIn = true;

    public static void drawFrame() {
        boolean complete = (leftWipe.value == leftWipe.target);

        // When a fade-in has arrived, only the viewport is applied and nothing is masked.
        if(complete && fadeIn) {
            ScreenRenderer.applyViewport(0);
        } else {
			Screen.setColorRgb(0);
            int left0 = leftWipe.value - 256;
            int left1 = leftWipe.value;
            int right0 = rightWipe.value;
            int right1 = rightWipe.value;
            // With leftWipe at 100, left0 is -156 and arm is 54. Modes 0 and 1 sweep triangles
            // horizontally, modes 2 and 3 sweep them vertically, and modes 4 and 5 grow circles
            // whose radius is four times leftWipe.
            int arm = (leftWipe.value >> 1) + 4;
            switch(wipeMode) {
                case 0:
                    Screen.fillTriangle(256 - left0, 192, 256 - left0 - arm * 2, 0, 256 - left1 - 4, 192);
                    Screen.fillTriangle(256, 192, 256, 0, 256 - left0 - arm * 2, 0);
                    break;
                case 1:
                    Screen.fillTriangle(256 - left0, 0, 256 - left0 - arm * 2, 192, 256 - left1, 0);
                    Screen.fillTriangle(256, 0, 256, 192, 256 - left0 - arm * 2, 192);
                    break;
                case 2:
                    Screen.fillTriangle(0, 192 - right0, 256, 192 - right0 - arm, 0, 384 - right1);
                    Screen.fillTriangle(0, 384 - right0, 256, 192 - right0 - arm, 256, 384 - right1);
                    break;
                case 3:
                    Screen.fillTriangle(256, 192 - right0, 0, 192 - right0 - arm, 256, 384 - right1);
					Screen.fillTriangle(256, 384 - right0, 0, 192 - right0 - arm, 0, 384 - right1);
                    break;
                case 4:
					Screen.fillCircle(256, 192, leftWipe.value * 4);
                    break;
				case 5:
					Screen.fillCircle(0, 192, leftWipe.value * 4);
					break;
                case 6:
					// Mode 6 passes centerWipe's value, which runs between 0 and 255, to
					// SampleAverager as the strength of style 2.
					SampleAverager.applyStyle(2, centerWipe.value);
                    break;
            }
        }

	}

	public static void setup(int mode, int partno, boolean fade) {
		fadeIn = fade;

		if(fadeIn) {
			topFade = new Interpolator(255, 10);
			// bottomFade runs between 0 and GameState.levelHigh, and its value is pushed to
			// FontData while it moves.
			bottomFade = new Interpolator(GameState.levelHigh, 10);
			topFade.setTarget(0);
			bottomFade.setTarget(0);
		} else {
			topFade = new Interpolator(0, 10);
			bottomFade = new Interpolator(0, 10);
			topFade.setTarget(255);
			bottomFade.setTarget(GameState.levelHigh);
		}

		wipeMode = 6;
		if(fadeIn) {
			leftWipe = new Interpolator(0, 20);
			rightWipe = new Interpolator(0, 20);
			centerWipe = new Interpolator(0, 20);
			centerWipe.setTarget(255);
			leftWipe.setTarget(256);
			rightWipe.setTarget(192);
		} else {
			leftWipe = new Interpolator(256, 20);
			rightWipe = new Interpolator(192, 20);
			centerWipe = new Interpolator(255, 20);
			leftWipe.setTarget(0);
			rightWipe.setTarget(0);
			centerWipe.setTarget(0);
		}

	}

	public static boolean updateAndCheckDone() {
		boolean complete = true;
		leftWipe.advance();
		rightWipe.advance();
		centerWipe.advance();
		topFade.advance();
		bottomFade.advance();
		if(bottomFade.isMoving()) {
			FontData.setVisible(bottomFade.value);
		}

		// Only leftWipe decides completion. The other interpolators also take 20 or 10 steps, so
		// they have arrived by then too.
		complete &= leftWipe.value == leftWipe.target;
		// This block runs on each call that finds a fade-in finished, not only on the first such
		// call.
		if(complete && fadeIn) {
			Effects.clearEffects();
			TileCache.reset();
			TileCache.lock(467);
			MusicPlayer.reseed();
			MusicPlayer.nextTrack();
			StringTable.clear();
			FontData.refresh();
		}

		return complete;
	}
}
