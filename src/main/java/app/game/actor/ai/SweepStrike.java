/*
 * Runs the sweep strike in three timed phases: a windup delay, an open phase with strikeOpen set,
 * and then attack state 3. It returns to idle once the attack is no longer active.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;

public final class SweepStrike extends SweepBehaviour
{
    private int timer;
    private int strikeTimer;

    public SweepStrike(SweepContext context, SweepAttack attack, SweepStateMachine machine)
    {
        this.context = context;
        this.attack  = attack;
        this.machine = machine;
    }

    @Override
    public final void enter()
    {
        attack.setState(1);
        this.timer      = 1500;
        this.strikeTimer = 2000;
    }

    @Override
    public final void update()
    {
        Vec2 worldOffset = context.position;

        if (this.timer > 0)
        {
            // On the tick this timer reaches zero, the next block also runs, so strikeTimer starts
            // counting on that same tick.
            this.timer -= FrameTimer.frameRate;
            if (this.timer <= 0)
            {
                attack.setState(2);
                context.strikeOpen = true;
            }
        }

        if (this.timer <= 0 && this.strikeTimer > 0)
        {
            this.strikeTimer -= FrameTimer.frameRate;
            if (this.strikeTimer <= 0)
            {
                // State 3 sets attack.active, which the check below waits on before it leaves.
                attack.setState(3);
            }
        }

        if (this.timer <= 0 && this.strikeTimer <= 0 && !attack.active)
        {
            this.machine.setState(0);
        }
    }

    @Override
    public final void exit()
    {
        // Clearing the flag here makes any switch out of strike close it, including an early jump
        // to drop.
        context.strikeOpen = false;
    }
}
