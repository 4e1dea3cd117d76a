/*
 * Owns the three movement states, which all share the same player record and view, and keeps which
 * one is current. The constructor probes for a track just above the player and starts in rail
 * state if it finds one, else in ground state. Later, setState swaps the current state and calls
 * its enter.
 */
package app.platformer.player;

import app.flow.ChannelSlot;
import app.fx.tween.Constants;
import app.minigame.physics.Vec2;

public final class MotionController {
    public PlayerRecord level;
    private PlayerView collider;

    // Layout implementations
    private GroundState groundState;
    private RailState railState;
    private FallState fallState;

    private int stateIndex;

    public Layout current;

    public MotionController(PlayerRecord level, PlayerView collider) {
        this.level = level;
        this.collider = collider;

        this.groundState = new GroundState(level, collider, this);
        this.railState = new RailState(level, collider, this);
        this.fallState = new FallState(level, collider, this);

        // check if we're on track
        Vec2 position = this.level.position;
        Vec2 size = this.level.size;
        ChannelSlot hit = new ChannelSlot();

        // The probe sweeps straight down by Constants.tileSizeFixed from a point 65536 units above
        // the player, with half the width as radius.
        this.level.terrain.findHit(position.x, position.y - 65536, 0, Constants.tileSizeFixed, (size.x >> 1), hit);

        if (hit.track != null) {
            // on track
            this.level.setTrack(hit.track, hit.offset, hit.position);
            hit.track.computePosition(hit.offset, hit.position, size.x >> 1, position);

            this.stateIndex = 1;
            this.current = this.railState;
            this.current.enter();

        } else {
            // on ground
            this.stateIndex = 0;
            this.current = this.groundState;
            this.current.enter();
        }
    }

    public final void setState(int whichOne) {
        Layout previous = this.current;
        this.stateIndex = whichOne;

        switch (whichOne) {
            case 0:
                this.current = this.groundState;
                break;
            case 1:
                this.current = this.railState;
                break;
            case 2:
                this.current = this.fallState;
                break;
            default:
                break;
        }

        // Any index other than 0, 1 or 2 keeps the current state, but stateIndex still stores it
        // and enter runs again; choosing the same state again also re-runs enter.
        this.current.enter();
    }


}
