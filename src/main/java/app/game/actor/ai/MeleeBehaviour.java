/*
 * Base for melee behaviours: it holds the shared context, machine and attack, and its enter and
 * tick hooks do nothing until overridden.
 */
package app.game.actor.ai;

public class MeleeBehaviour
{
    protected MeleeContext     context;
    protected MeleeStateMachine machine;
    protected MeleeAttack      attack;

    public void enter()
    {
    }

    public void tick()
    {
    }
}
