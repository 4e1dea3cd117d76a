/*
 * Builds a melee actor from a context placed at the start point, an attack renderer over that
 * context, and a state machine that starts in approach. beginAttack jumps straight to the cooldown
 * state.
 */
package app.game.actor.ai;

import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class MeleeActor
{
    public MeleeContext     context;
    public MeleeAttack      attack;
    public MeleeStateMachine machine;

    public MeleeActor(GameWorld world, Vec2 startPos)
    {
        context = new MeleeContext(world);
        context.position.copyFrom(startPos);

        attack  = new MeleeAttack(context);
        machine = new MeleeStateMachine(context, attack);
    }

    public final void beginAttack() { machine.setState(2); }
}
