/*
 * Animates and draws the bottom status panel: two gauges that slide the left and right bars in and
 * out, a progress gauge on a 0 to 65536 scale that sweeps back and forth, a spinner driven by that
 * gauge, and three buttons that are active only in board phase 3. setMode chooses the gauge
 * targets, update advances the interpolators and recomputes the spinner, and draw reads their
 * current values; all three need init to have run first.
 */
package app.ui.sprite;

import app.economy.EvtaNex;
import app.economy.ServiceConfig;
import app.economy.bearing.Bearing;
import app.ease.Interpolator;
import app.geometry2.Point2D;
import app.font.Effects;
import app.font.Screen;
import app.game.board4.BoardLoop;
import app.render.tiles.TileCache;
import app.main.core.game.scene.SceneSprite;

public final class StatusPanel {
	private static SceneSprite leftButton;
	private static SceneSprite rightButton;
	private static SceneSprite centerButton;

	/**
	 * Spinner radius, halved once by the first init when ServiceConfig.paused is set.
	 */
	private static int spinnerY = 240;
	private static Interpolator leftGauge;
	private static Interpolator rightGauge;
	private static Interpolator progressGauge;

	private static Bearing spinner;
	private static int baseY;
	private static int mode;

	private static boolean initialized = false;

	public static void init() {
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.paused) { spinnerY /= 2; }
		}
		leftGauge = new Interpolator(376, 10);
		rightGauge = new Interpolator(376, 10);
		progressGauge = new Interpolator(0, 30, 1);

		spinner = new Bearing();
		baseY = 658;
		mode = 0;

		leftButton = new SceneSprite(471);
		rightButton = new SceneSprite(472);
		centerButton = new SceneSprite(473);
		// The buttons sit 51 pixels in from each edge and at the center of a 1280-wide area, all
		// at y 695 relative to the TileCache offset.
		leftButton.setFocusPosition(TileCache.offsetX + 51, TileCache.offsetY + 752 - 57);
		rightButton.setFocusPosition(TileCache.offsetX + 1280 - 51, TileCache.offsetY + 752 - 57);
		centerButton.setFocusPosition(TileCache.offsetX + 640, TileCache.offsetY + 752 - 57);
	}

	public static void setMode(int newMode) {
		mode = newMode;
		// Mode 1 sends rightGauge to 0, which draw places at y 658 instead of 1034 at 376. Mode 2
		// does the same for the left bar. Both restart progress from 0 toward 65536. Mode 0 parks
		// both gauges at 376, and any other value is stored without changing any target.
		switch (mode) {
			case 0:
				rightGauge.setTarget(376);
				leftGauge.setTarget(376);
				break;
			case 1:
				rightGauge.setTarget(0);
				leftGauge.setTarget(376);
				progressGauge.reset(0);
				progressGauge.setTarget(65536);
				break;
			case 2:
				rightGauge.setTarget(376);
				leftGauge.setTarget(0);
				progressGauge.reset(0);
				progressGauge.setTarget(65536);
				break;
		}
	}

	public static boolean hitLeftButton(int x, int y) {
		// Outside phase 3 the buttons are not drawn, and the left and right ones report no hit.
		return BoardLoop.getPhase() == 3 ? leftButton.contains(x, y) : false;
	}

	// Only phase 3 tests the button; every other phase counts as a hit
	public static boolean hitCenterButton(int x, int y) {
		return (BoardLoop.getPhase() == 3 || BoardLoop.getPhase() == 4 || BoardLoop.getPhase() == 5)
			&& BoardLoop.getPhase() != 4 && BoardLoop.getPhase() != 5 ? centerButton.contains(x, y) : true;
	}

	public static boolean hitRightButton(int x, int y) {
		return BoardLoop.getPhase() == 3 ? rightButton.contains(x, y) : false;
	}

	public static int getProgress() {
		return progressGauge.value;
	}

	public static void dispose() {
		leftGauge = null;
		rightGauge = null;
		progressGauge = null;
		spinner = null;

		leftButton = null;
		rightButton = null;
		centerButton = null;
	}

	public static void update() {
		leftGauge.advance();
		rightGauge.advance();

		leftButton.updateTime();
		rightButton.updateTime();
		centerButton.updateTime();

		switch (mode) {
			case 1:
			case 2:
				progressGauge.advance();

				// Flipping the target at each end makes progress sweep from 0 to 65536 and back
				// for as long as mode is 1 or 2.
				if (progressGauge.value >= 65536) { progressGauge.setTarget(0); }
				if (progressGauge.value <= 0) { progressGauge.setTarget(65536); }

				// The spinner's origin follows the right bar: 842 when rightGauge is 0, and 1218
				// when it is 376.
				int x = 802 + 40 + rightGauge.value;

				int angle = 225 + EvtaNex.roundShift16(90 * progressGauge.value);

				// Origin and distance are scaled by 65536 into fixed point; draw passes the
				// resulting target through roundShift16 before drawing.
				spinner.setOrigin(640 * 65536, x * 65536);
				spinner.setDistance(spinnerY * 65536);
				spinner.setAngle(angle);
		}
	}

	public static void draw() {
		TileCache.resetClip();

		// At leftGauge 376 the left bar sits at y 1057, and at 0 it sits at y 681.
		int leftY = baseY + leftGauge.value + 23;

		Screen.setColorRgb(0);
		Screen.fillRect(399, leftY - 36, 502, 73);
		Screen.setColorRgb(0xFF0000);
		// The red fill width is proportional to progress: 32768 gives 251 of the 502 pixels.
		Screen.fillRect(399, leftY - 36, (502 * progressGauge.value) / 65536, 73);
		Effects.drawEffect(1353, 650, leftY);

		int rightY = baseY + rightGauge.value;
		Effects.drawEffect(1355, 640, rightY);
		Effects.drawEffect(1356, 640, rightY);

		// The spinner shows only once the right bar has fully arrived at 0.
		if (rightGauge.value == 0) {
			Point2D spinnerTarget = spinner.getTarget();
			Effects.drawEffect(1361, EvtaNex.roundShift16(spinnerTarget.x),
				EvtaNex.roundShift16(spinnerTarget.y), false, spinner.angle);
		}

		if (BoardLoop.getPhase() == 3) {
			leftButton.drawAtOrigin();
			rightButton.drawAtOrigin();
			centerButton.drawAtOrigin();
		}
	}
}
