/*
 * Owns the six shot-camera states, which all share one CameraContext and one CameraSprites, and
 * switches between them by number: 0 WallFollowState, 1 RandomStartState, 2 TimedShotState, 3
 * GroundSearchState, 4 WaitState, 5 FallState. In the shown states, wall follow leads to random
 * start when a track is found. Random start then leads to timed shot, and timed shot leads to
 * ground search. Ground search and wait both return to random start. The constructor chooses the
 * first state by looking for a track under marioPos.
 */
package app.camera.control;

import app.battle.ChannelRef;
import app.game.play.GameConstants;
import app.game.play.motion.Vec2;
import app.geom.Rect2;

public final class ShotStateMachine {
    public CameraContext context;
    private CameraSprites renderer;

    public Rect2 collisionTest;

    public CameraShotState currentState;
    private RandomStartState randomState;
    private TimedShotState timedState;
    private GroundSearchState groundState;
    private WallFollowState wallState;
    private WaitState waitState;
    private FallState fallState;

    public int mode;

    public ShotStateMachine(CameraContext context, CameraSprites view) {
        this.context = context;
        this.renderer = view;

        // All states are built before any enter runs, because a state's update calls setMode,
        // which needs the other states to exist. FallState also reads the terrain height here.
        this.randomState = new RandomStartState(this.context, this.renderer, this);
        this.timedState = new TimedShotState(this.context, this.renderer, this);
        this.groundState = new GroundSearchState(this.context, this.renderer, this);
        this.wallState = new WallFollowState(this.context, this.renderer, this);
        this.waitState = new WaitState(this.context, this.renderer, this);
        this.fallState = new FallState(this.context, this.renderer, this);

        this.collisionTest = new Rect2();

        final Vec2 pos = this.context.marioPos;
        final Vec2 bounds = this.context.cameraSize;

        final ChannelRef res = new ChannelRef();

        // Probes down from 0x10000 above marioPos with x step 0. On a hit, the track is stored and
        // marioPos is snapped onto it before RandomStartState starts. Otherwise, the camera starts
        // in WallFollowState.
        this.context.world.raycast(pos.x, pos.y - 0x10000, 0, GameConstants.tileWidthFixed, bounds.x >> 1, res);

        if (res.track != null) {
            this.context.setArea(res.track, res.startIndex, res.endIndex);
            res.track.sampleAt(res.startIndex, res.endIndex, bounds.x >> 1, pos);

            this.mode = 1;
            this.currentState = this.randomState;
            this.currentState.enter();
        } else {
            this.mode = 0;
            this.currentState = this.wallState;
            this.currentState.enter();
        }
    }

    public final void setMode(int mode) {
        final CameraShotState previousState = this.currentState;
        this.mode = mode;
        // An unknown mode keeps the current state, but the number is still stored and that state
        // is entered again.
        switch (mode) {
            case 0:
                this.currentState = this.wallState;
                break;
            case 1:
                this.currentState = this.randomState;
                break;
            case 2:
                this.currentState = this.timedState;
                break;
            case 3:
                this.currentState = this.groundState;
                break;
            case 4:
                this.currentState = this.waitState;
                break;
            case 5:
                this.currentState = this.fallState;
                break;
            default:
                break;
        }
        this.currentState.enter();
    }
}
