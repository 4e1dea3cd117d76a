/*
 * Owns one walk, one rail and one jump state, and all of them share this RideData and RideView and
 * call back into this controller to switch. The constructor picks the starting state by probing
 * for a track just under the body. setState swaps the active state and at once runs that state's
 * enter, so a state that calls it inside its own update hands off in the middle of that update.
 */
package app.game.actor.ai;

import app.animation2.PhysicsConstants;
import app.game.logic.state.Vec2;
import app.map.tiles.TrackRef;

public final class MoveController {
    public RideData world;

    private RideView level;
    private WalkState2 walkState;
    private RailState2 railState;
    private JumpState2 jumpState;
    private int stateIndex;
    public SessionStateBase currentState;

    public MoveController(RideData ride, RideView map) {
        this.world = ride;
        this.level = map;
        this.walkState = new WalkState2(ride, map, this);
        this.railState = new RailState2(ride, map, this);
        this.jumpState = new JumpState2(ride, map, this);
        Vec2 position = this.world.position;
        Vec2 size = this.world.size;
        TrackRef sweep = new TrackRef();
        // Sweeps straight down by smallStepFixed, starting 0x10000 from the position on y, with
        // half the body width as radius; a hit fills sweep with the track, segment index and
        // offset.
        this.world.track.findHit(position.vecX,
                                 position.vecY - 0x10000,
                                 0,
                                 PhysicsConstants.smallStepFixed,
                                 size.vecX >> 1,
                                 sweep);
        if (sweep.track != null) {
            this.world.setSegment(sweep.track, sweep.index, sweep.elapsed);
            // Snaps the position onto the track before rail state is entered, so the first rail
            // update starts from a point on the path.
            sweep.track.pointAt(sweep.index, sweep.elapsed, size.vecX >> 1, position);
            this.stateIndex = 1;
            this.currentState = this.railState;
            this.currentState.enter();
        } else {
            this.stateIndex = 0;
            this.currentState = this.walkState;
            this.currentState.enter();
        }
    }

    /**
     * Index 0 is walk, 1 is rail and 2 is jump; any other value is still stored in stateIndex but
     * keeps the current state, whose enter then runs again.
     */
    public final void setState(int index) {
        SessionStateBase current = this.currentState;
        this.stateIndex = index;
        switch (index) {
            case 0:
                this.currentState = this.walkState;
                break;
            case 1:
                this.currentState = this.railState;
                break;
            case 2:
                this.currentState = this.jumpState;
                break;
        }
        this.currentState.enter();
    }
}
