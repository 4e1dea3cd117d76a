/*
 * Owns the three movement modes, which all share one state object, and tracks which one is
 * current. On construction it probes downward from just above the position. A track hit attaches
 * the state to that track and snaps the position onto it before path mode starts; otherwise slide
 * mode starts. Modes later call setMode to hand over control, and each switch runs the new mode's
 * start.
 */
package app.camera.control;

import app.battle.ChannelRef;
import app.game.play.GameConstants;
import app.game.play.motion.Vec2;

public final class ModeController {
    public CameraState2 state;
    private BoardView map;
    private SlideMode slideMode;
    private PathMode pathMode;
    private DropMode dropMode;
    private int modeIndex;
    public CameraMode currentMode;

    public ModeController(CameraState2 stateobj, BoardView mapobj) {
        this.state = stateobj;
        this.map = mapobj;
        this.slideMode = new SlideMode(this.state, this.map, this);
        this.pathMode = new PathMode(this.state, this.map, this);
        this.dropMode = new DropMode(this.state, this.map, this);
        Vec2 pos = this.state.pos;
        Vec2 size = this.state.size;
        ChannelRef hit = new ChannelRef();
        int tileWidth = GameConstants.tileWidthFixed;
        // The ray begins 65536 above pos.y with direction (0, tileWidth) and half the body width,
        // so a body already resting on a track is found.
        this.state.map.raycast(pos.x, pos.y - 65536, 0, tileWidth, size.x >> 1, hit);
        if (hit.track != null) {
            this.state.setTrack(hit.track, hit.startIndex, hit.endIndex);
            // The position is snapped to the track point at the hit indices before path mode
            // starts, so its first update begins on the track.
            hit.track.sampleAt(hit.startIndex, hit.endIndex, size.x >> 1, pos);
            this.modeIndex = 1;
            this.currentMode = this.pathMode;
            this.currentMode.start();
        } else {
            this.modeIndex = 0;
            this.currentMode = this.slideMode;
            this.currentMode.start();
        }
    }

    // 0: slide, 1: path, 2: drop
    public final void setMode(int modeIdx) {
        CameraMode prevMode = this.currentMode;
        this.modeIndex = modeIdx;
        // There is no default case: an index outside 0 to 2 still records modeIndex but keeps and
        // restarts the current mode.
        switch (modeIdx) {
            case 0:
                this.currentMode = this.slideMode;
                break;
            case 1:
                this.currentMode = this.pathMode;
                break;
            case 2:
                this.currentMode = this.dropMode;
                break;
        }
        // start runs on every call, even when the mode is unchanged, so each switch resets that
        // mode's velocity or board mode.
        this.currentMode.start();
    }
}
