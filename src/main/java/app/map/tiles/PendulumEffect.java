/*
 * Swings its owner's route back and forth along the center vector once the route is triggered.
 * Each update moves amplitude toward 65536 or 0 by a step scaled by the frame rate, reversing at
 * each end. It then turns amplitude into a position with AngleMath.scaleFixed and shifts the route
 * by the center scaled by the change in position.
 */
package app.map.tiles;

import app.animation2.FrameTimer;
import app.game.logic.state.AngleMath;
import app.game.logic.state.Vec2;
import app.mathutil.EvtaNex;

public final class PendulumEffect extends EffectBase {
    private Vec2 center;
    private int radius;
    private int speed;
    private boolean rising;
    private int amplitude;
    private int previousPos;
    private int currentPos;
    private boolean started;

    public PendulumEffect(ActorConfig owner, Vec2 center, int radius, int speed, boolean started) {
        this.owner = owner;
        this.center = center;
        this.radius = radius;
        this.speed = speed;
        this.rising = true;
        this.amplitude = 0;
        this.previousPos = 0;
        this.currentPos = 0;
        this.started = started;
    }

    @Override
    public final void update() {
        PathTrack route = this.owner.route;
        if (!this.started) {
            if (route.triggered) {
                this.started = true;
            }
        } else {
            // Uses the same frameRate/33 scaling with six extra fraction bits as the orbit step,
            // so at frameRate 33 the step equals speed.
            int step = (this.speed * 64 / 33) * FrameTimer.frameRate >> 6;
            // Clamping at each end keeps amplitude within 0..65536 and flips the direction of
            // travel.
            if (this.rising) {
                this.amplitude += step;
                if (this.amplitude > 65536) {
                    this.amplitude = 65536;
                    this.rising = false;
                }
            } else {
                this.amplitude -= step;
                if (this.amplitude < 0) {
                    this.amplitude = 0;
                    this.rising = true;
                }
            }

            this.previousPos = this.currentPos;
            this.currentPos = AngleMath.scaleFixed(this.amplitude, this.radius);
            // center acts as a direction: the shift is center times currentPos minus center times
            // previousPos, so only the change since the last update moves the route.
            route.shift(
                    EvtaNex.fixedMul(this.center.vecX, this.currentPos) - EvtaNex.fixedMul(this.center.vecX, this.previousPos),
                    EvtaNex.fixedMul(this.center.vecY, this.currentPos) - EvtaNex.fixedMul(this.center.vecY, this.previousPos));
        }
    }
}
