/*
 * Runs one pressable lamp sprite with an idle and an active frame set, taken from the FRAME_IDS
 * row chosen by state, which must be 0 to 2. A press only sets pendingOn, and update applies it
 * when the current set finishes. So the active animation starts after the running one completes,
 * plays once and then falls back to idle.
 */
package app.game.overlay;

import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class StatusLamp {

    private static int IDLE_FRAME = 0;
    private static int ACTIVE_FRAME = 1;
    public static int STATE_OFF = 0;
    public static int STATE_ON = 1;
    public static int STATE_BLINK = 2;

    private static short[][] FRAME_IDS = {
            {16152, 16153},
            {16156, 16157},
            {16154, 16155}
    };

    private AnimatedActor sprite;
    private boolean pendingOn;

    public StatusLamp(int state, int x, int y) {
        this.sprite = new AnimatedActor(FRAME_IDS[state]);
        this.sprite.setWorldPos(x, y);
        this.sprite.setTransform(8047);
        this.sprite.switchFrameSet(IDLE_FRAME);
        this.pendingOn = false;
    }

    public final void update(int time) {
        this.sprite.advance(time);
        // When the current frame set finishes, either light up (after a press) or fall back to idle
        if (this.sprite.frameSet.isFinished()) {
            if (this.sprite.frameSetIndex == ACTIVE_FRAME) {
                if (!this.pendingOn) {
                    this.sprite.switchFrameSet(IDLE_FRAME);
                }
            }
            if (this.pendingOn) {
                this.sprite.switchFrameSet(ACTIVE_FRAME);
            }
            // Clearing the flag and rewinding to frame 0 makes whichever set is now chosen replay
            // from its start.
            this.pendingOn = false;
            this.sprite.setFrameIndex(0);
        }
    }

    public final void draw(Point p) {
        this.sprite.drawRotated(p, 0);
    }

    public final boolean pressAt(int x, int y) {
        boolean hit = this.sprite.containsPoint(x, y);
        if (hit) {
            this.pendingOn = true;
        }
        return hit;
    }
}
