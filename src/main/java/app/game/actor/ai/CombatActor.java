/*
 * Wires one combat actor together: an ActorState seeded with the start point as both position and
 * target, then a sensor and a movement controller built over that state. Starting an attack asks
 * the controller for mode 2.
 */
package app.game.actor.ai;

import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class CombatActor
{
    public ActorState       state;
    public Cursor           sensor;
    public MovementController controller;

    public CombatActor(GameWorld world, Vec2 startPos)
    {
        state = new ActorState(world);
        state.position.copyFrom(startPos);
        state.setPosition(startPos);

        sensor     = new Cursor(state);
        controller = new MovementController(state, sensor);
    }

    public final void beginAttack() { controller.setMode(2); }
}
