/*
 * Chooses and runs one of three controller modes for a UnitModel, and each mode shares the model
 * and the CameraView. The constructor probes the owner world just under the unit. A track hit
 * attaches the unit to that track and starts ride mode (index 1); otherwise walk mode (index 0)
 * starts. setMode swaps the active mode by index and calls start on whichever mode it ends with.
 */
package app.platformer.player;

import app.flow.ChannelSlot;
import app.fx.tween.Constants;
import app.minigame.physics.Vec2;

public final class CameraController {
    public UnitModel scene;
    private CameraView view;
    private WalkMode walkMode;
    private RideMode rideMode;
    private JumpMode jumpMode;
    private int modeIndex;
    public ControllerBase mode;

    public CameraController(UnitModel scene, CameraView view) {
        this.scene = scene;
        this.view = view;

        // Create mode instances
        this.walkMode = new WalkMode(scene, view, this);
        this.rideMode = new RideMode(scene, view, this);
        this.jumpMode = new JumpMode(scene, view, this);

        // Determine starting mode
        Vec2 pos = this.scene.position;
        Vec2 size = this.scene.origin;
        ChannelSlot hitSlot = new ChannelSlot();
        // The probe starts 65536 above the position and sweeps down by one tile size, with half
        // the unit width as its reach.
        int footY = pos.y - 65536;
        int dropAmount = Constants.tileSizeFixed;
        this.scene.owner.findHit(pos.x, footY, 0, dropAmount, size.x >> 1, hitSlot);

        if (hitSlot.track != null) {
            this.scene.setTarget(hitSlot.track, hitSlot.offset, hitSlot.position);
            hitSlot.track.computePosition(hitSlot.offset, hitSlot.position, size.x >> 1, pos);
            this.modeIndex = 1;
            this.mode = this.rideMode;
            this.mode.start();
        } else {
            this.modeIndex = 0;
            this.mode = this.walkMode;
            this.mode.start();
        }
    }

    public final void setMode(int newMode) {
        ControllerBase oldMode = this.mode;
        this.modeIndex = newMode;
        // An index outside 0 to 2 leaves the current mode in place, but start still runs on it
        // again.
        switch (newMode) {
            case 0:
                this.mode = this.walkMode;
                break;
            case 1:
                this.mode = this.rideMode;
                break;
            case 2:
                this.mode = this.jumpMode;
                break;
        }
        this.mode.start();
    }
}
