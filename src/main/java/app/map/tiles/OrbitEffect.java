/*
 * Moves its owner's route around a circle once the route is triggered. The constructor computes
 * the starting point on the circle from the start angle. Each update advances the angle by a step
 * scaled by the frame rate, finds the new point by interpolating the sine and cosine tables, and
 * shifts the whole route by the difference from the previous point. Because only deltas are
 * applied, the route keeps any offset it had from the circle.
 */
package app.map.tiles;

import app.animation2.FrameTimer;
import app.game.logic.state.AngleMath;
import app.game.logic.state.Vec2;
import app.mathutil.EvtaNex;
import app.mathutil.TrigTable;

public final class OrbitEffect extends EffectBase {
    private Vec2 center;
    private int radius;
    private int angle;
    private int angularSpeed;
    private int startAngle;
    private int baseX;
    private int baseY;
    private boolean started;

    public OrbitEffect(ActorConfig owner, Vec2 center, int radius, int angle, int speedNum, int speedDen, boolean started) {
        this.owner = owner;
        this.center = center;
        this.radius = radius;
        this.angle = angle;
        this.angularSpeed = speedNum * speedDen;
        this.startAngle = this.angle;
        // This is the same table lookup as in update but without interpolation, so baseX and baseY
        // hold the point the first delta is measured from.
        int index = EvtaNex.fixedMul(this.angle, AngleMath.ratio) >> 16;
        this.baseX = this.center.vecX + EvtaNex.fixedMul(this.radius, TrigTable.sinTable[index]);
        this.baseY = this.center.vecY + EvtaNex.fixedMul(this.radius, TrigTable.cosTable[index]);
        this.started = started;
    }

    @Override
    public final void update() {
        int nextY;
        int nextX;
        PathTrack route = this.owner.route;
        if (!this.started) {
            if (route.triggered) {
                this.started = true;
            }
        } else {
            // Scales the speed by frameRate/33 with six extra fraction bits: with angularSpeed 33
            // and frameRate 33, (33<<6)/33 = 64, 64*33 = 2112 and 2112>>6 = 33, so the step equals
            // the speed.
            this.angle += ((this.angularSpeed << 6) / 33) * FrameTimer.frameRate >> 6;
            // keep the angle within one full turn (2*pi in 16.16 fixed point)
            if (this.angle > 411774) {
                this.angle -= 411774;
            } else if (this.angle < 0) {
                this.angle += 411774;
            }
            int angleDeg = EvtaNex.fixedMul(this.angle, AngleMath.ratio);
            int baseIndex = angleDeg >> 16;
            int nextIndex = baseIndex + 1;
            if (nextIndex >= 360) {
                nextIndex -= 360;
            }
            // The low 16 bits of the fixed-point degree value are the fraction between entry
            // baseIndex and nextIndex, and nextIndex wraps to 0 after 359.
            int lerp = angleDeg % 65536;
            nextX = TrigTable.sinTable[baseIndex] + EvtaNex.fixedMul(TrigTable.sinTable[nextIndex] - TrigTable.sinTable[baseIndex], lerp);
            nextY = TrigTable.cosTable[baseIndex] + EvtaNex.fixedMul(TrigTable.cosTable[nextIndex] - TrigTable.cosTable[baseIndex], lerp);
            nextX = this.center.vecX + EvtaNex.fixedMul(this.radius, nextX);
            nextY = this.center.vecY + EvtaNex.fixedMul(this.radius, nextY);
            // Applies only the change since the last point, then stores the new point for the next
            // update's delta.
            route.shift(nextX - this.baseX, nextY - this.baseY);
            this.baseX = nextX;
            this.baseY = nextY;
        }
    }
}
