/*
 * Drives two gauges from TableStepper values. load applies the one-time halving and creates both
 * steppers at 30, and tick advances them. setActiveGauge resets one of them to 255. render draws
 * the frames and two sized strips, offset by FogGrid's origin.
 */
package app.game.board;

import app.core.state.ServerConfig;
import game.fog.FogGrid;
import app.graphics.TextRenderer;
import app.synth.table.TableStepper;

// two gauge strips
public final class TimerGauge {
	private static int[] leftPos = {14, 218};
	private static int[] rightPos = {14, 280};

	/**
	 * Guards the halving so the positions are divided only on the first load.
	 */
	private static boolean initialized = false;

	private static TableStepper leftGauge;
	private static TableStepper rightGauge;

	public static void load() {
		if(!initialized) {
			initialized = true;
			if(ServerConfig.tutorialDone) {
				leftPos[0] /= 2; leftPos[1] /= 2;
				rightPos[0] /= 2; rightPos[1] /= 2;
			}
		}

		leftGauge = new TableStepper(30);  // startValue
		rightGauge = new TableStepper(30);  // startValue
	}

	public static void tick(int dt) {
		leftGauge.advance(dt);

		rightGauge.advance(dt);
	}

	// reset one of the gauges
	public static void setActiveGauge(boolean flip) {
		// true resets the right stepper and false the left. RoundController passes true on a
		// solved board and false on a wrong check.
		if(flip)
			rightGauge.reset(255);  // targetValue
		else
			leftGauge.reset(255);  // targetValue
	}

	public static void unload() {
		leftGauge = null;

		rightGauge = null;
	}

	public static void render() {
		TextRenderer.resetViewport(-1);

		// The backing image sits 29 above the left gauge's y, e.g. 218 - 29 = 189 before the
		// origin is added.
		FogGrid.drawAt(1871, FogGrid.originX, (leftPos[1] - 29) + FogGrid.originY);

		FogGrid.drawAt(1864, leftPos[0] + FogGrid.originX, leftPos[1] + FogGrid.originY);

		FogGrid.drawAt(1864, rightPos[0] + FogGrid.originX, rightPos[1] + FogGrid.originY);

		FogGrid.drawWithSize(1863, leftPos[0] + FogGrid.originX, leftPos[1] + FogGrid.originY, false, 0, rightGauge.value);

		FogGrid.drawWithSize(1865, rightPos[0] + FogGrid.originX, rightPos[1] + FogGrid.originY, false, 0, leftGauge.value);
	}
}
