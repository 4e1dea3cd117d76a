/*
 * Animates one actor with its own three timelines for idle, moving and attacking, chosen by
 * config.kind along with a draw size. update runs a four-state machine each frame: states 0 and 1
 * follow the route's triggered flag, a scale of zero or less moves to 2 to play the attack once,
 * and 3 holds until scale is positive again, then rewinds all three timelines. onMove draws the
 * current state's timeline at the route's second point relative to the position, only when on
 * screen.
 */
package app.map.tiles;

import app.animation2.FrameTimer;
import app.animation2.PhysicsConstants;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;

public final class PendingRequest extends Behavior {
    private Timeline idleSprite;
    private Timeline moveSprite;
    private Timeline attackSprite;
    private int state;
    private int size;

    public PendingRequest(ActorConfig config) {
        this.config = config;
        // A kind outside 0 to 2 leaves the timelines null, so the calls after the switch throw
        // NullPointerException.
        switch (this.config.kind) {
            case 0:
                idleSprite = Timeline.load((short) 12875);
                moveSprite = Timeline.load((short) 12876);
                attackSprite = Timeline.load((short) 12877);
                size = ActorConfig.SIZE_SMALL;
                break;
            case 1:
                idleSprite = Timeline.load((short) 12878);
                moveSprite = Timeline.load((short) 12879);
                attackSprite = Timeline.load((short) 12880);
                size = ActorConfig.SIZE_MEDIUM;
                break;
            case 2:
                idleSprite = Timeline.load((short) 12881);
                moveSprite = Timeline.load((short) 12882);
                attackSprite = Timeline.load((short) 12883);
                size = ActorConfig.SIZE_LARGE;
                break;
        }
        // Each timeline gets updateAudio(false) and seek(0), the same reset AudioMixer.stopAll
        // applies to the shared tracks.
        idleSprite.updateAudio(false);
        idleSprite.seek(0);
        moveSprite.updateAudio(false);
        moveSprite.seek(0);
        attackSprite.updateAudio(false);
        attackSprite.seek(0);
        state = 0;
    }

    @Override
    public final void update() {
        int scale = this.config.scale;
        switch (this.state) {
            case 0:
            case 1:
                // States 0 and 1 are re-decided every frame, so clearing triggered drops back to
                // idle without rewinding the move timeline.
                if (this.config.route.triggered) {
                    this.state = 1;
                    this.moveSprite.advance(FrameTimer.frameRate);
                } else {
                    this.state = 0;
                    this.idleSprite.advance(FrameTimer.frameRate);
                }
                // Checked after advancing, so the idle or move timeline still advances on the
                // frame the scale reaches zero.
                if (scale <= 0) {
                    this.state = 2;
                }

                break;
            case 2:
                this.attackSprite.advance(FrameTimer.frameRate);
                // A positive scale does not cancel a running attack; state 3 is entered only once
                // the attack timeline finishes.
                if (this.attackSprite.isFinished()) {
                    this.state = 3;
                }
                break;
            case 3:
                // E.g. scale drops to 0: state 2 plays the attack, state 3 keeps it on screen, and
                // when scale rises above 0 all timelines rewind and idle resumes.
                if (scale > 0) {
                    this.idleSprite.seek(0);
                    this.moveSprite.seek(0);
                    this.attackSprite.seek(0);
                    this.state = 0;
                }
        }
    }

    @Override
    public final void onMove(Vec2 position) {
        PathTrack route = this.config.route;
        long routeX = (long) route.xPositions[1] * (long) 4 >> 0;
        long routeY = (long) route.yPositions[1] * (long) 4 >> 0;
        long posX = (long) position.vecX * (long) 4 >> 0;
        long posY = (long) position.vecY * (long) 4 >> 0;
        // Same conversion as BaseStateController: coordinates times four, fraction bits dropped,
        // then the route point minus the position.
        int dx = (int) ((routeX >> 16) - (posX >> 16));
        int dy = (int) ((routeY >> 16) - (posY >> 16));
        if (CameraFollower.isOnScreen(dx, dy, this.size * 4 >> 0, PhysicsConstants.smallStep * 4 >> 0)) {
            switch (this.state) {
                case 0:
                    this.idleSprite.draw(dx, dy);
                    break;
                case 1:
                    this.moveSprite.draw(dx, dy);
                    break;
                case 2:
                    this.attackSprite.draw(dx, dy);
                    break;
                // State 3 still draws the attack timeline, which update no longer advances.
                case 3:
                    this.attackSprite.draw(dx, dy);
            }

        }
    }
}
