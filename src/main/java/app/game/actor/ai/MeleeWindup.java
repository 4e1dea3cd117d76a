/*
 * Times the melee windup: after a short delay it switches the attack to state 2 and launches the
 * context's trajectory from beside the actor toward its facing side. A second delay then returns
 * the machine to approach.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;

public final class MeleeWindup extends MeleeBehaviour
{
    private int timer;
    private int lungeTimer;

    public MeleeWindup(MeleeContext context, MeleeAttack attack, MeleeStateMachine machine)
    {
        this.context = context;
        this.attack  = attack;
        this.machine = machine;
    }

    @Override
    public final void enter()
    {
        attack.setState(1);
        this.timer      = 500;
        // Both timers are counted in frameRate units; at frameRate 33, 500 runs out on the 16th
        // tick (500-15*33=5, then -28).
        this.lungeTimer = 500;
    }

    @Override
    public final void tick()
    {
        // The lunge timer only starts counting on the tick after the windup timer has run out.
        if (this.timer > 0)
        {
            this.timer -= FrameTimer.frameRate;
            if (this.timer <= 0)
            {
                this.attack.setState(2);

                Vec2 startPos=this.context.position;

                MeleeStateMachine machine  = this.machine;
                MeleeContext      ctx      = machine.context;
                Vec2              position = ctx.position;
                Trajectory        shot     = ctx.trajectory;
                // Phase 0 fires leftward (dir -1) from 8 units left of the actor, phase 1 fires
                // rightward from 8 units right; both start 23 units up. Any other phase launches
                // nothing.
                switch(machine.context.phase)
                {
                    case 0:
                        shot.launch(-1, position.vecX-(8 * 0x10000),(position.vecY - (23 * 0x10000)));
                        break;
                    case 1:
                        shot.launch(1, position.vecX+(8 * 0x10000),(position.vecY - (23 * 0x10000)));
                        break;
                }
            }
        }
        else
        {
            this.lungeTimer -= FrameTimer.frameRate;

            if(this.lungeTimer<=0)
            {
                // Returning to approach means the next windup waits both for a new random delay
                // and for this shot to stop being launched.
                this.machine.setState(0);
            }
        }
    }
}
