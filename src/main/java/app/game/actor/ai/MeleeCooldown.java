/*
 * Holds the melee actor in cooldown: it shows the start sprite, counts a fixed timer down,
 * switches to the hit sprite, and then waits for the attack's finished flag before clearing status
 * and returning to approach.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;

public final class MeleeCooldown extends MeleeBehaviour
{
    private int timer;

    public MeleeCooldown(MeleeContext context, MeleeAttack attack, MeleeStateMachine machine)
    {
        this.context = context;
        this.attack  = attack;
        this.machine = machine;
    }

    @Override
    public final void enter()
    {
        attack.setState(3);
        context.status = 1;
        timer          = 10000;
    }

    @Override
    public final void tick()
    {
        // This flag is read before the timer runs, but the else branch only runs on a later tick,
        // once the timer is already at or below zero.
        boolean attackPending = !attack.finished;

        if(timer>0)
        {
            this.timer-=FrameTimer.frameRate;
            if(timer<=0)
            {
                // State 4 sets attack.finished, so from the next tick on the else branch can fire.
                attack.setState(4);
            }
        }
        else if(!attackPending)
        {
            context.status = 0;
            machine.setState(0);
        }
    }
}
