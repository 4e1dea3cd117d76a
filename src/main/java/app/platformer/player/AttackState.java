package app.platformer.player;

import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

/**
 * Attack state: sets channel state 1, launches the projectile after 500 ms,
 * then waits another 500 ms before returning to Approach.
 *
 * <p>The projectile starts offset from the unit's position towards its facing side
 * ({@code state} 0 = left, 1 = right) and moves in that direction.
 */
public final class AttackState extends StateBase {

    /** Countdown in $\text{ms}$ until the projectile is launched. */
    private int timer;

    /** Countdown in $\text{ms}$ after the launch before returning to Approach. */
    private int cooldownTimer;

    /**
     * @param model    shared data model
     * @param channel  controller used to update the channel rendering mode
     * @param machine  state machine reference for transitions
     */
    public AttackState(UnitContext model, ChannelController channel, StateMachine machine) {
        this.context = model;
        this.channel = channel;
        this.machine = machine;
    }

    /** Sets channel state 1 and starts both 500 ms timers. */
    @Override
    public final void enter() {
        this.channel.setState(1);
        this.timer = 500;
        // Both timers are reset together. cooldownTimer only starts counting on the tick after
        // timer reaches zero.
        this.cooldownTimer = 500;
    }

    /**
     * Two-phase tick:
     * <ol>
     *   <li>Before the launch: counts down the timer; at 0 sets channel state 2 and launches the
     *       projectile via {@link Projectile#launch} on the unit's facing side.</li>
     *   <li>After the launch: counts down the cooldown timer; at 0 returns to phase 0 (Approach).</li>
     * </ol>
     */
    @Override
    public final void update() {
        if(this.timer > 0) {
            // Any overshoot below zero is not carried into cooldownTimer, so the full 500 ms
            // cooldown follows the launch.
            this.timer -= FrameTimer.frameCost;
            if(this.timer <= 0) {
                // Channel state 2 and the launch happen in the same tick.
                this.channel.setState(2);
                Vec2 position = this.context.position;
                StateMachine owner = this.machine;
                // The machine's context is the same UnitContext this state holds, so this reads
                // the unit's own position.
                Vec2 ownerPosition = owner.context.position;
                Projectile projectile = owner.context.projectile;
                switch(owner.context.state) {
                case 0:
                    // The spawn point is 524288 sideways toward the facing and 1507328 toward
                    // smaller y. In pixels (times 4, shift 16) that is 32 and 92. A facing other
                    // than 0 or 1 launches nothing, but the cooldown and the return to Approach
                    // still follow.
                    projectile.launch(-1, ownerPosition.x - 524288, ownerPosition.y - 1507328);
                    break;
                case 1:
                    projectile.launch(1, ownerPosition.x + 524288, ownerPosition.y - 1507328);
                }
            }
        } else {
            this.cooldownTimer -= FrameTimer.frameCost;
            if(this.cooldownTimer <= 0) {
                this.machine.setPhase(0);
            }
        }
    }
}
