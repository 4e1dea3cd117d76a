package app.platformer.player;

import app.evtanex.LcgRandom;
import app.fx.tween.FrameTimer;

/**
 * Initial state: waits a short random time (about 2 300 ms) and until no projectile is active,
 * then transitions to the attack phase.
 */
public final class ApproachState extends StateBase {

    /** Countdown in $\text{ms}$; when it reaches zero the state may transition to Attack. */
    private int timer;

    /**
     * @param model    shared data model
     * @param channel  channel controller used to set rendering mode
     * @param machine  state machine reference for transitions
     */
    public ApproachState(UnitContext model, ChannelController channel, StateMachine machine) {
        this.context = model;
        this.channel = channel;
        this.machine = machine;
    }

    /** Sets channel state 0 and picks a wait time of 2 300 ms plus a small random amount. */
    @Override
    public final void enter() {
        this.channel.setState(0);
        // Worked example: a random value of 32768 gives 32768*50 >> 16 = 25, for a wait of 2325
        // ms.
        this.timer = (LcgRandom.nextShort() * 50 >> 16) + 2300;
    }

    /**
     * Decrements the timer each tick. When it has run out and no projectile is
     * active, the state machine transitions to phase 1 (Attack).
     */
    @Override
    public final void update() {
        this.timer -= FrameTimer.frameCost;
        Projectile projectile = this.context.projectile;
        // Both conditions are needed. While the projectile is still active the timer keeps falling
        // below zero, so Attack starts on the first tick the projectile is inactive.
        if(this.timer <= 0 && !projectile.isActive()) {
            this.machine.setPhase(1);
        }
    }
}
