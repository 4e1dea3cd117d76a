/*
 * Owns the two swarm behaviours and starts the actor in wander with phase 0. launch is
 * package-visible so SwarmActor.reset can switch to it directly, and current is the behaviour the
 * owner ticks.
 */
package app.game.actor.ai;

public final class SwarmStateMachine
{
    public SwarmContext  context;
    private SwarmShot         attack;

    private SwarmWander wander;
    SwarmLaunch        launch;

    int  phase;

    public SwarmBehaviour    current;

    public SwarmStateMachine(SwarmContext context, SwarmShot attack)
    {
        this.context = context;
        this.attack  = attack;

        wander=new SwarmWander(context,attack,this);
        launch=new SwarmLaunch(context,attack,this);

        phase = 0;
        current = wander;
        // Entering wander puts the shot in sprite mode and clears the oscillation state.
        current.enter();
    }
}
