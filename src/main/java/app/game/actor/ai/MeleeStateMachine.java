/*
 * Switches the melee actor between three behaviours (approach 0, windup 1, cooldown 2) that share
 * one context and attack. Each switch calls enter on the new behaviour, so that behaviour resets
 * its timers and attack state. The active behaviour is exposed as current for the owner to tick.
 */
package app.game.actor.ai;

public final class MeleeStateMachine
{
    MeleeContext     context;
    private MeleeAttack      attack;

    private MeleeApproach    approach;
    private MeleeWindup      windup;
    private MeleeCooldown    cooldown;

    private int              stateId;
    public MeleeBehaviour    current;

    public MeleeStateMachine(MeleeContext context, MeleeAttack attack)
    {
        this.context  = context;
        this.attack   = attack;

        this.approach = new MeleeApproach(context, attack, this);
        this.windup   = new MeleeWindup(context, attack, this);
        this.cooldown = new MeleeCooldown(context, attack, this);

        stateId = 0;
        current = approach;
        // Entering approach here already sets the attack to state 0 and rolls the first delay, so
        // the attack must exist before the machine is built.
        current.enter();
    }

    public final void setState(int stateId)
    {
        MeleeBehaviour previous = current;

        this.stateId = stateId;
        // An id outside 0 to 2 leaves current unchanged, but that behaviour's enter still runs
        // again below.
        switch (this.stateId)
        {
            case 0:
                current = approach;
                break;

            case 1:
                current = windup;
                break;

            case 2:
                current = cooldown;
                break;
        }

        current.enter();
    }
}
