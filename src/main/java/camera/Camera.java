/*
 * Scrolls a 1280x768 view over a world of size bounds, following a target through one Interpolator
 * per axis. setup must run first, because it creates every Point2D and both interpolators.
 */
package camera;

import app.easing.Interpolator;
import app.geometry2.Point2D;

public final class Camera {
	private Point2D scrollPos;
	private Point2D targetPos;
	private Point2D bounds;
	private Point2D scaleFactor;
	private Point2D outputPos;
	public Interpolator scrollX;
	public Interpolator scrollY;
	private int mode;
	private Point2D clampedTarget;
	private int bottomMargin;
	private boolean hasBottomPanel;

	/**
	 * Returns the same outputPos object on every call, so a caller that keeps the value must copy
	 * it before the next call.
	 */
	public final Point2D getPosition() {
		outputPos.x = scrollPos.x;
		outputPos.y = scrollPos.y;
		return outputPos;
	}

	/**
	 * Steps both axes, then reads their targets back and clamps them the same way follow does.
	 */
	public final void updateScroll() {
		scrollX.step();
		scrollY.step();
		int minY;
		if (hasBottomPanel) {
			targetPos.y -= 768;
			minY = -768;
		} else
			minY = 0;

		scrollPos.x = scrollX.getTarget();
		scrollPos.y = scrollY.getTarget();
		// x is held to [0, bounds.x - 1280]; if bounds.x is under 1280, for example 1000, min
		// gives -280 and max lifts it to 0.
		scrollPos.x = Math.max(0, Math.min(scrollPos.x, bounds.x - 1280));
		scrollPos.y = Math.max(minY, Math.min(scrollPos.y, bounds.y - bottomMargin));
	}

	/**
	 * viewWidth and viewHeight must be nonzero, since they divide the scale factors.
	 */
	public final void setup(int divisor, int maxVelocity, int viewWidth, int viewHeight, Point2D target, int unusedMode, boolean unusedFlag) {
		bottomMargin = 768;
		hasBottomPanel = false;
		mode = 0;
		clampedTarget = new Point2D(target.x, target.y);
		scrollPos = new Point2D(0, 0);
		outputPos = new Point2D(0, 0);
		targetPos = new Point2D(0, 0);
		scaleFactor = new Point2D(0, 0);
		bounds = new Point2D(0, 0);
		bounds.x = viewWidth;
		bounds.y = viewHeight;
		// 16.16 fixed-point ratio between the padded and the plain bounds
		scaleFactor.x = (bounds.x + 1280) * 65536 / bounds.x;
		scaleFactor.y = (bounds.y + 768) * 65536 / bounds.y;
		// Subtracting half the view (640, 384) centers the target on screen.
		targetPos.x = target.x - 640;
		targetPos.y = target.y - 384;
		int minY;
		if (hasBottomPanel) {
			targetPos.y -= 768;
			minY = -768;
		} else
			minY = 0;

		targetPos.x = Math.max(0, Math.min(targetPos.x, bounds.x - 1280));
		targetPos.y = Math.max(minY, Math.min(targetPos.y, bounds.y - bottomMargin));
		scrollX = new Interpolator(targetPos.x, maxVelocity, divisor);
		scrollY = new Interpolator(targetPos.y, maxVelocity, divisor);
		// The threshold starts at 1048576 (16.0 in 16.16) and drops to 65536 after the first
		// follow.
		scrollX.threshold = 1048576;
		scrollY.threshold = 1048576;
	}

	public final void follow(Point2D target, boolean snap) {
		switch (mode) {
			case 0:
				targetPos.x = target.x - 640;
				targetPos.y = target.y - 384;
				break;

			default:
				// Scales the target down by scaleFactor; with 98304, target.x 3000 becomes 2000.
				// target * 65536 fits an int only for magnitudes below 32768.
				targetPos.x = target.x * 65536 / scaleFactor.x;
				targetPos.y = target.y * 65536 / scaleFactor.y;
				break;
		}
		int minY;
		if (hasBottomPanel) {
			targetPos.y -= 768;
			minY = -768;
		} else
			minY = 0;

		clampedTarget.x = Math.max(0, Math.min(targetPos.x, bounds.x - 1280));
		clampedTarget.y = Math.max(minY, Math.min(targetPos.y, bounds.y - bottomMargin));
		// snap moves the interpolators straight to the target; otherwise only their targets
		// change.
		if (snap) {
			scrollX.jumpTo(clampedTarget.x);
			scrollY.jumpTo(clampedTarget.y);
		} else {
			scrollX.setTarget(clampedTarget.x);
			scrollY.setTarget(clampedTarget.y);
		}
		scrollPos.x = scrollX.getTarget();
		scrollPos.y = scrollY.getTarget();
		scrollPos.x = Math.max(0, Math.min(scrollPos.x, bounds.x - 1280));
		scrollPos.y = Math.max(minY, Math.min(scrollPos.y, bounds.y - bottomMargin));
		scrollX.threshold = 65536;
		scrollY.threshold = 65536;
	}
}
