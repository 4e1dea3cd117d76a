/*
 * Builds the player's shared PlayerState, then the ScrollController and StateMachine that work on
 * it, in that order because each constructor takes the objects made before it. startRun forces
 * state 4. tryAction rejects action types 1 to 3 when their ActorState buffer check fails, sending
 * event 23, ignores the current moveMode, and otherwise hands the type to fillIfEmpty.
 */
package app.game.player;

import app.flow.LevelWorld;
import app.fx.tween.ActorState;
import app.minigame.physics.Vec2;

public final class PlayerController {
    public PlayerState state;
    public ScrollController motion;
    public StateMachine machine;

    public PlayerController(LevelWorld world, Vec2 startPos) {
        this.state = new PlayerState(world);
        this.motion = new ScrollController(this.state);
        this.machine = new StateMachine(this.state, this.motion, startPos);
    }

    public final void startRun() {
        this.machine.setState(4);
    }

    public final boolean tryAction(int type) {
        boolean changed = false;
        LevelWorld world = this.state.world;
        if ((type == 1 && !ActorState.isBufferFull()) || ((type == 2 && !ActorState.isBufferReady()) || (type == 3 && !ActorState.isBufferDone()))) {
            world.sendEvent((byte) 23);
        } else if (type == this.state.moveMode) {
            return false;
        } else {
            this.machine.fillIfEmpty(type);
            changed = true;
        }
        // Returns true whenever fillIfEmpty was called, even if it recorded nothing.
        return changed;
    }
}
