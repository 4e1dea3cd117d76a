package app.platformer.player;

import app.evtanex.EvtaNex;
import app.fx.tween.FrameTimer;
import app.minigame.physics.MathUtil;
import app.minigame.physics.Vec2;

/**
 * Walk state: moves the unit back and forth along {@link ActorContext#velocity}.
 *
 * <p>On entry sets render mode 0. Each tick:
 * <ol>
 *   <li>Moves a scalar between 0 and 65536 up or down by {@code speed * frameCost / 64},
 *       reversing at either end</li>
 *   <li>Maps that scalar through {@link MathUtil#scaleBy} with {@link ActorContext#strength}</li>
 *   <li>Moves the position by the change of that value times the direction vector</li>
 *   <li>Sets {@link ActorContext#facing} to 1 if the unit moved right, else 0</li>
 * </ol>
 */
public final class WalkState extends ActionStateBase {

    /** Scalar in [0, 65536] advancing each tick by {@code speed * frameCost / 64}. */
    private int current;

    /** True while the scalar is increasing; false while decreasing. */
    private boolean bounceForward;

    /** Previous tick's {@link #bounceTarget}; used to compute the displacement. */
    private int lastBounce;

    /** Current tick's mapped scalar. */
    private int bounceTarget;

    /**
     * @param model    shared data model
     * @param shot     controller used to set rendering mode
     * @param machine  state machine reference
     */
    public WalkState(ActorContext model, ShotController shot, ActionMachine machine) {
        this.context = model;
        this.shot = shot;
        this.machine = machine;
    }

    /** Sets render mode 0 and resets the scalar to 0, increasing. */
    @Override
    public final void enter() {
        this.shot.setMode(0);
        this.bounceForward = true;
        this.current = 0;
        this.lastBounce = 0;
        this.bounceTarget = 0;
    }

    /**
     * One-frame movement step: advances the scalar, maps it, adds the difference to the
     * previous mapped value along the direction vector to the position, and updates facing.
     */
    @Override
    public final void update() {
        Vec2 position = this.context.position;
        Vec2 direction = this.context.velocity;
        // step = speed * frameCost / 64. For example, speed 1024 and frameCost 33 give 1024*33 >>
        // 6 = 528 per tick.
        int step = this.context.speed * FrameTimer.frameCost >> 6;
        int strength = this.context.strength;
        if(this.bounceForward) {
            this.current += step;
            // The scalar is clamped to exactly 65536 so the mapped value reaches the end point.
            // The direction reverses on the tick the edge is crossed.
            if(this.current > 65536) {
                this.current = 65536;
                this.bounceForward = false;
            }
        } else {
            this.current -= step;
            if(this.current < 0) {
                this.current = 0;
                this.bounceForward = true;
            }
        }

        // Order matters: the old mapped value is saved before recomputing, because the position
        // moves by the difference of the two, not by the mapped value itself.
        this.lastBounce = this.bounceTarget;
        this.bounceTarget = MathUtil.scaleBy(this.current, strength);
        int previousX = position.x;
        // The products are taken separately and subtracted, so the per-tick deltas telescope.
        // Total movement always equals the current product minus the product at entry, and
        // rounding does not build up.
        int deltaX = EvtaNex.mul(direction.x, this.bounceTarget) - EvtaNex.mul(direction.x, this.lastBounce);
        int deltaY = EvtaNex.mul(direction.y, this.bounceTarget) - EvtaNex.mul(direction.y, this.lastBounce);
        position.x += deltaX;
        position.y += deltaY;
        // Equal x, including purely vertical movement, counts as not moving right. It sets facing
        // 0, which mirrors the track.
        if(previousX < position.x) {
            this.context.facing = 1;
        } else {
            this.context.facing = 0;
        }
    }

}
