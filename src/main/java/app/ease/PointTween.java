/*
 * Eases a 2D point by keeping one Interpolator per axis and forwarding each target change, tick
 * and step to both, so the axes share a frame count and curve type. Current values and targets are
 * returned as new Point2D objects.
 */
package app.ease;

import app.geometry2.Point2D;

// Two Interpolators driven in lockstep: eases a 2D point toward a target.
public final class PointTween {
    public Interpolator xAxis; // horizontal Interpolator
    public Interpolator yAxis; // vertical Interpolator

    /**
     * Without a curve type, each axis uses the Interpolator's default curve.
     */
    public PointTween(int startX, int startY, int numFrames) {
        xAxis = new Interpolator(startX, numFrames);
        yAxis = new Interpolator(startY, numFrames);
    }

    public PointTween(int startX, int startY, int numFrames, int curveType) {
        xAxis = new Interpolator(startX, numFrames, curveType);
        yAxis = new Interpolator(startY, numFrames, curveType);
    }

    public PointTween(Point2D start, int numFrames) {
        xAxis = new Interpolator(start.x, numFrames);
        yAxis = new Interpolator(start.y, numFrames);
    }

    public final void setTarget(Point2D target) {
        xAxis.setTarget(target.x);
        yAxis.setTarget(target.y);
    }

    public final void setTargets(int x, int y) {
        xAxis.setTarget(x);
        yAxis.setTarget(y);
    }

    public final Point2D getTarget() {
        return new Point2D(xAxis.target, yAxis.target);
    }

    /**
     * The point counts as moving while either axis has not yet reached its target.
     */
    public final boolean isMoving() {
        return xAxis.isMoving() || yAxis.isMoving();
    }

    public final void advance() {
        xAxis.advance();
        yAxis.advance();
    }

    public final Point2D getValue() {
        return new Point2D(xAxis.value, yAxis.value);
    }

    /**
     * Both axes receive the same tick amounts, so each one accumulates and spends ticks at the
     * same pace.
     */
    public final void update(int ticks) {
        xAxis.update(ticks);
        yAxis.update(ticks);
    }
}
