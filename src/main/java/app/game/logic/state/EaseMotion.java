/*
 * Moves a point in a straight line from (x0, y0) to (x1, y1) over 500 time units. setup stores the
 * start point and the offset to the end, step advances elapsed by dt and scales the offset by
 * elapsed over duration, and getX/getY add the current offset to the start.
 */
package app.game.logic.state;

import app.mathutil.EvtaNex;

public final class EaseMotion extends MotionBase {
    private int curX = 0;
    private int curY = 0;
    private int startX = 0;
    private int startY = 0;
    private int deltaX = 0;
    private int deltaY = 0;
    private int duration = 500;
    private int elapsed = 0;

    @Override
    public final int getX() {
        return startX + curX;
    }

    @Override
    public final void step(int dt) {
        // A finished motion ignores further steps.
        if (this.elapsed >= this.duration) {
            return;
        }
        this.elapsed += dt;
        if (this.elapsed >= this.duration) {
            // Snapping to the full delta lands exactly on the end point despite rounding in the
            // scaled branch.
            this.elapsed = this.duration;
            curX = deltaX;
            curY = deltaY;
        } else {
            int t = EvtaNex.fixedDiv(this.elapsed << 16, this.duration << 16);
            curX = EvtaNex.fixedMul(t, deltaX);
            curY = EvtaNex.fixedMul(t, deltaY);
        }
    }

    @Override
    public final void setup(int x0, int y0, int x1, int y1) {
        startX = x0;
        startY = y0;
        deltaX = x1 - x0;
        deltaY = y1 - y0;
        curX = 0;
        curY = 0;
        duration = 500;
        elapsed = 0;
    }

    @Override
    public final boolean isDone() {
        return this.elapsed >= this.duration;
    }

    @Override
    public final int getY() {
        return startY + curY;
    }
}
