/*
 * Switches the sweep actor between idle 0, strike 1 and drop 2, calling exit on the old behaviour
 * and then enter on the new one. The active behaviour is exposed as current for the owner to
 * update.
 */
package app.game.actor.ai;

public final class SweepStateMachine
{
    private SweepContext      context;
    private SweepAttack        attack;

    private SweepIdle           idle;
    private SweepStrike         strike;
    private SweepDrop           drop;

    private int                 stateId;
    public SweepBehaviour       current;

    public SweepStateMachine(SweepContext context, SweepAttack attack)
    {
        this.context = context;
        this.attack  = attack;

        this.idle   = new SweepIdle(context, attack, this);
        this.strike = new SweepStrike(context, attack, this);
        this.drop   = new SweepDrop(context, attack, this);

        stateId = 0;
        current = idle;
        current.enter();
    }

    public final void setState(int stateId)
    {
        // Exit runs first, so leaving strike always clears strikeOpen, even when the new state is
        // strike again.
        current.exit();
        this.stateId = stateId;

        // An id outside 0 to 2 keeps current, which is then exited and entered again.
        switch (this.stateId)
        {
            case 0:
                current = idle;
                break;
            case 1:
                current = strike;
                break;
            case 2:
                current = drop;
                break;
        }

        current.enter();
    }
}
