/*
 * Base for sweep behaviours: like the other bases it holds context, machine and attack, and it
 * adds an exit hook that SweepStateMachine calls before every switch.
 */
package app.game.actor.ai;

public class SweepBehaviour
{
    protected SweepContext     context;
    protected SweepStateMachine machine;
    protected SweepAttack      attack;

    public void enter()  {}
    public void exit()   {}
    public void update() {}
}
