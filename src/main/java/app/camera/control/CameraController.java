/*
 * Drives the scene camera through three states that share one SceneModel and one CameraView.
 * WallSlideState moves freely until it finds a track, PathFollowState rides that track, and
 * DropState hops and then falls. The constructor picks the starting state by probing for a track
 * under the origin. setMode swaps the current state and always calls its enter, so the state can
 * reset its velocity and sprite.
 */
package app.camera.control;

import app.battle.ChannelRef;
import app.game.play.GameConstants;
import app.game.play.motion.Vec2;

public final class CameraController {
    public CameraState currentState;
    private WallSlideState wallSlideState;
    private PathFollowState pathState;
    private DropState fallState;

    private CameraView renderer;
    public SceneModel world;

    private int mode;

    public CameraController(SceneModel model, CameraView view) {
        this.world = model;
        this.renderer = view;

        this.wallSlideState = new WallSlideState(this.world, this.renderer, this);
        this.pathState = new PathFollowState(this.world, this.renderer, this);
        this.fallState = new DropState(this.world, this.renderer, this);

        final Vec2 pos = this.world.origin;
        final Vec2 bounds = this.world.bounds;

        final ChannelRef res = new ChannelRef();

        // Probes straight down (x step 0) from 0x10000 above the origin by
        // GameConstants.tileWidthFixed, using half the box width. On a hit, the config and the
        // origin are set before the path state is entered.
        this.world.view.raycast(pos.x, pos.y - 0x10000, 0, GameConstants.tileWidthFixed, bounds.x >> 1, res);

        if (res.track != null) {
            this.world.setConfig(res.track, res.startIndex, res.endIndex);
            res.track.sampleAt(res.startIndex, res.endIndex, bounds.x >> 1, pos);

            this.mode = 1;
            this.currentState = this.pathState;
            this.currentState.enter();
        } else {
            this.mode = 0;
            this.currentState = this.wallSlideState;
            this.currentState.enter();
        }
    }

    public final void setMode(int mode) {
        final CameraState previousState = this.currentState;
        this.mode = mode;
        // An unknown mode is stored but leaves currentState unchanged, and that state is entered
        // again below.
        switch (mode) {
            case 0:
                this.currentState = this.wallSlideState;
                break;
            case 1:
                this.currentState = this.pathState;
                break;
            case 2:
                this.currentState = this.fallState;
                break;
            default:
                break;
        }
        this.currentState.enter();
    }
}
