/*
 * Springs a point from (x0, y0) to (x1, y1). velX/velY hold the displacement from the target,
 * which getX/getY add back, while offsetX/offsetY are driven against that displacement each
 * substep, then damped and clamped. Once isDone sees both offsets under 1000, step zeroes the
 * displacement so the point rests exactly on the target.
 */
package app.game.logic.state;

import app.mathutil.EvtaNex;

public final class SpringMotion extends MotionBase {
    private int targetX = 0;
    private int targetY = 0;
    private int velX = 0;
    private int velY = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    public int stiffness = 16000;
    public int damping = 13000;
    public int maxOffset = 5500000;

    @Override
    public final int getX() {
        return velX + targetX;
    }

    @Override
    public final void step(int dt) {
        // Long frames are split into dt/17 substeps, at most 8. For example, dt 50 gives 2
        // substeps. Each substep integrates its share of dt.
        int n = 1;
        if (dt >= 34) {
            n = dt / 17;
            if (n > 8) {
                n = 8;
            }
        }
        int subDt = dt / n;
        while (n > 0) {
            offsetX += EvtaNex.fixedMul(-velX, stiffness);
            offsetY += EvtaNex.fixedMul(-velY, stiffness);
            // Damping removes a share of the offset each substep, before the clamp to ±maxOffset.
            offsetX -= EvtaNex.fixedMul(offsetX, damping);
            offsetY -= EvtaNex.fixedMul(offsetY, damping);
            offsetX = MathUtil.clamp(offsetX, -maxOffset, maxOffset);
            offsetY = MathUtil.clamp(offsetY, -maxOffset, maxOffset);
            // Scaling by 64 around the division by 33 keeps precision: offset 3300 with subDt 17
            // adds 1700.
            velX += (((offsetX << 6) / 33) * subDt) >> 6;
            velY += (((offsetY << 6) / 33) * subDt) >> 6;
            n--;
        }
        if (isDone()) {
            velY = 0;
            velX = 0;
        }
    }

    @Override
    public final void setup(int x0, int y0, int x1, int y1) {
        targetX = x1;
        targetY = y1;
        // setup leaves offsetX/offsetY as they were.
        velX = x0 - x1;
        velY = y0 - y1;
    }

    @Override
    public final boolean isDone() {
        return MathUtil.abs(offsetX) < 1000 && MathUtil.abs(offsetY) < 1000;
    }

    @Override
    public final int getY() {
        return targetY + velY;
    }
}
