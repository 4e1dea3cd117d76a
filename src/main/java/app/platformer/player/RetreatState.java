package app.platformer.player;

import app.fx.tween.FrameTimer;

/**
 * Retreat state: lingers 10 s with channel state 3, then switches the channel to state 4
 * and returns to Approach once the channel's {@code finished} flag is false.
 */
public final class RetreatState extends StateBase {

    /** Countdown in $\text{ms}$; reset to 10 000 on each enter(). */
    private int timer;

    /**
     * @param model    shared data model
     * @param channel  channel controller used to set rendering mode
     * @param machine  state machine reference
     */
    public RetreatState(UnitContext model, ChannelController channel, StateMachine machine) {
        this.context = model;
        this.channel = channel;
        this.machine = machine;
    }

    /** Sets channel state 3, sets {@code phase} to 1, and starts the 10 s timer. */
    @Override
    public final void enter() {
        // Context phase 1 marks the unit as retreating and keeps isActive() true.
        this.channel.setState(3);
        this.context.phase = 1;
        this.timer = 10000;
    }

    /**
     * Decrements the timer each tick; when it hits zero switches the channel to state 4.
     * Afterwards, while the channel is not {@code finished}, clears {@code phase} and returns to Approach.
     */
    @Override
    public final void update() {
        if(this.timer > 0) {
            // frameCost is subtracted as a whole, so the timer can drop below zero; the <= 0 check
            // catches that overshoot.
            this.timer -= FrameTimer.frameCost;
            if(this.timer <= 0) {
                // State 4 is set once, on the tick the timer crosses zero. Later ticks take the
                // else branch.
                this.channel.setState(4);
            }
        } else {
            boolean notFinished;
            if(!this.channel.finished) {
                notFinished = true;
            } else {
                notFinished = false;
            }
            // The context phase is cleared before the switch, so Approach starts with the unit no
            // longer marked as retreating.
            if(notFinished) {
                this.context.phase = 0;
                this.machine.setPhase(0);
            }
        }
    }
}
