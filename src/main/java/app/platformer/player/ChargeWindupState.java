package app.platformer.player;

import app.evtanex.LcgRandom;
import app.fx.tween.FrameTimer;

/**
 * Windup state: waits a random $[3{,}000,\;6{,}000)$ ms chosen on {@link #enter()},
 * then advances the machine to phase 1.
 */
public final class ChargeWindupState extends ChargeStateBase {

    /** Random windup duration in $\text{ms}$; decremented each tick. */
    private int timer;

    /**
     * @param model    shared data model
     * @param skill    visual controller (updated on enter)
     * @param machine  state machine used to trigger the next phase
     */
    public ChargeWindupState(ChargeContext model, ChargeSkill skill, ChargeMachine machine) {
        this.context = model;
        this.skill = skill;
        this.machine = machine;
    }

    /** Sets skill phase 0 and picks a random wait of 3000 ms plus up to 3000 ms. */
    @Override
    public final void enter() {
        this.skill.setPhase(0);
        // Worked example: a random value of 32768 gives 32768*3000 >> 16 = 1500, for a wait of
        // 4500 ms.
        this.timer = (LcgRandom.nextShort() * 3000 >> 16) + 3000;
    }

    /** No cleanup needed. */
    @Override
    public final void exit() {   }

    /** Decrements the timer; switches to phase 1 when it expires. */
    @Override
    public final void update() {
        this.timer -= FrameTimer.frameCost;
        // The switch happens inside update(), so the hold state's enter() runs during this same
        // tick.
        if(this.timer <= 0) {
            this.machine.setPhase(1);
        }
    }
}
