package app.platformer.player;

import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

/**
 * Hold state with two sequential timers:
 * <ol>
 *   <li>{@code timer} ($1{,}500$ ms) — at expiry sets skill phase 2 and {@code charged}</li>
 *   <li>{@code holdTimer} ($2{,}000$ ms) — at expiry sets skill phase 3</li>
 * </ol>
 * Afterwards the machine returns to phase 0 as soon as the skill is not {@code charged}.
 */
public final class ChargeHoldState extends ChargeStateBase {

    /** First countdown in $\text{ms}$. */
    private int timer;

    /** Second countdown in $\text{ms}$, running after {@code timer} expires. */
    private int holdTimer;

    /**
     * @param model    shared data model
     * @param skill    visual controller
     * @param machine  state machine used to return to phase 0
     */
    public ChargeHoldState(ChargeContext model, ChargeSkill skill, ChargeMachine machine) {
        this.context = model;
        this.skill = skill;
        this.machine = machine;
    }

    /** Sets skill phase 1 and starts both timers. */
    @Override
    public final void enter() {
        this.skill.setPhase(1);
        // The two timers run back to back; holdTimer only counts once timer is at or below zero.
        this.timer = 1500;
        this.holdTimer = 2000;
    }

    /** Clears the context's {@code charged} flag. */
    @Override
    public final void exit() {
        this.context.charged = false;
    }

    /**
     * Per-frame timer logic:
     * <ol>
     *   <li>Decrements {@code timer}; at zero sets skill phase 2 and {@code charged}</li>
     *   <li>Then decrements {@code holdTimer}; at zero sets skill phase 3</li>
     *   <li>After both, returns to phase 0 once the skill is not {@code charged}</li>
     * </ol>
     */
    @Override
    public final void update() {
        int ready = 1;
        if(this.timer > 0) {
            this.timer -= FrameTimer.frameCost;
            if(this.timer <= 0) {
                this.skill.setPhase(2);
                // This sets the context's flag, which exit() clears. The skill keeps its own
                // charged flag, and the return check below reads that one.
                this.context.charged = true;
                Vec2 position = this.context.position;
            }
        }

        // On the tick timer expires, holdTimer already starts counting, because this check follows
        // in the same update.
        if(this.timer <= 0 && this.holdTimer > 0) {
            this.holdTimer -= FrameTimer.frameCost;
            if(this.holdTimer <= 0) {
                this.skill.setPhase(3);
            }
        }

        if(this.timer <= 0 && this.holdTimer <= 0) {
            // The return to windup waits until skill.charged is false. skill.setPhase(3) above
            // sets it.
            if(this.skill.charged) {
                ready = 0;
            }

            if(ready != 0) {
                this.machine.setPhase(0);
            }
        }

    }
}
