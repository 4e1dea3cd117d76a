package app.platformer.player;

import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

/**
 * Dash state: an accelerating drop.
 *
 * <p>On entry sets the dash velocity to $(0, -250000)$ and switches the render mode
 * to 1. Each tick:
 * <ol>
 *   <li>Increases the vertical dash velocity by {@link app.fx.tween.FrameTimer#baseCost baseCost}</li>
 *   <li>Clamps it to {@link app.fx.tween.FrameTimer#baseLimit baseLimit}</li>
 *   <li>Adds the dash velocity to {@link ActorContext#position}</li>
 *   <li>When the position is more than the limit below the origin, sets {@code phase = 2}</li>
 * </ol>
 */
public final class DashState extends ActionStateBase {

    /** Vertical distance limit below the origin, taken from the terrain length. */
    private int timer;

    /**
     * @param model    shared data model
     * @param shot     controller used to set rendering mode
     * @param machine  state machine reference
     */
    public DashState(ActorContext model, ShotController shot, ActionMachine machine) {
        this.context = model;
        this.shot = shot;
        this.machine = machine;
        // The terrain length is read once, at construction, so a later change does not move the
        // end of the dash.
        this.timer = this.context.owner.terrain.getLength();
    }

    /** Initialises the dash velocity, sets render mode 1 and phase 1. */
    @Override
    public final void enter() {
        Vec2 dashVelocity = this.context.dashVelocity;
        dashVelocity.x = 0;
        // The start value is negative, so the first movement is toward smaller y. Each update then
        // adds baseCost, capped at baseLimit.
        dashVelocity.y = -250000;
        this.shot.setMode(1);
        this.context.phase = 1;
    }

    /**
     * Accelerates the dash velocity, adds it to {@link ActorContext#position}, and
     * sets {@code phase = 2} once the drop below the origin exceeds the limit.
     */
    @Override
    public final void update() {
        Vec2 position = this.context.position;
        Vec2 dashVelocity = this.context.dashVelocity;
        Vec2 origin = this.context.origin;
        dashVelocity.y = dashVelocity.y + FrameTimer.baseCost;
        if(dashVelocity.y > FrameTimer.baseLimit) {
            dashVelocity.y = FrameTimer.baseLimit;
        }

        // The whole vector is added, but x stays 0 because only y changes after enter().
        position.add(dashVelocity);
        // Reaching the limit only sets phase 2. The position is not clamped, and later updates
        // keep moving it.
        if(position.y - origin.y > this.timer) {
            this.context.phase = 2;
        }

    }
}
