package app.platformer.player;

import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

/**
 * Release state: moves the unit down at an increasing speed until it has fallen more
 * than the terrain length below its origin.
 *
 * <p>Each tick the vertical speed grows by {@link FrameTimer#baseCost} (capped at
 * {@link FrameTimer#baseLimit}). When the drop exceeds {@link #releaseWindow} the
 * context phase is set to 2.
 */
public final class ChargeReleaseState extends ChargeStateBase {

    /** Current downward speed; reset on {@link #enter()} and grown each tick. */
    private int timer;

    /** Maximum drop below the origin (= terrain length). */
    private int releaseWindow;

    /**
     * @param model    shared data model
     * @param skill    visual controller (updated on enter)
     * @param machine  state machine reference
     */
    public ChargeReleaseState(ChargeContext model, ChargeSkill skill, ChargeMachine machine) {
        this.context = model;
        this.skill = skill;
        this.machine = machine;
        // The drop limit is read once, here, and stays fixed for this state's lifetime.
        this.releaseWindow = this.context.owner.terrain.getLength();
    }

    /** Resets the speed, sets skill phase 1, and sets the context phase to 1. */
    @Override
    public final void enter() {
        // The start speed is negative, so the first ticks move toward smaller y. From there it
        // changes by baseCost per tick, capped at baseLimit.
        this.timer = -250000;
        this.skill.setPhase(1);
        this.context.phase = 1;
    }

    /** No cleanup needed. */
    @Override
    public final void exit() {   }

    /**
     * Each tick:
     * <ol>
     *   <li>Grows {@code timer} by {@link FrameTimer#baseCost} (capped at {@link FrameTimer#baseLimit})</li>
     *   <li>Adds it to the vertical position</li>
     *   <li>Sets the context phase to 2 once the drop exceeds {@link #releaseWindow}</li>
     * </ol>
     */
    @Override
    public final void update() {
        Vec2 position = this.context.position;
        Vec2 origin = this.context.origin;
        this.timer = this.timer + FrameTimer.baseCost;
        if(this.timer > FrameTimer.baseLimit) {
            // The cap is applied after the addition, so the applied speed never exceeds baseLimit.
            this.timer = FrameTimer.baseLimit;
        }

        position.y = position.y + this.timer;
        if(position.y - origin.y > this.releaseWindow) {
            // With origin.y 1703936 and a terrain length L, the drop ends once y passes 1703936 +
            // L. Only phase changes; later updates keep moving the unit.
            this.context.phase = 2;
        }

    }
}
