/*
 * Draws an actor with the shared AudioMixer timeline for its kind, so every actor of one kind
 * draws through the same timeline object. The constructor loads that timeline only when the field
 * is null and picks a draw size from config.kind. onMove places the sprite at the route's second
 * point, offset from the given position, and draws it scaled only when that box is on screen.
 */
package app.map.tiles;

import app.animation2.PhysicsConstants;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;

public final class BaseStateController extends Behavior {
    private int size;

    public BaseStateController(ActorConfig config) {
        this.config = config;
        // A kind outside 0 to 2 loads nothing and leaves size at 0.
        switch (this.config.kind) {
            case 0:
                if (AudioMixer.playerTrack == null) {
                    AudioMixer.playerTrack = Timeline.load((short) 12872);
                }
                size = ActorConfig.SIZE_SMALL;
                break;
            case 1:
                if (AudioMixer.enemyTrack == null) {
                    AudioMixer.enemyTrack = Timeline.load((short) 12873);
                }
                size = ActorConfig.SIZE_MEDIUM;
                break;
            case 2:
                if (AudioMixer.bossTrack == null) {
                    AudioMixer.bossTrack = Timeline.load((short) 12874);
                }
                size = ActorConfig.SIZE_LARGE;
                break;
        }
    }

    @Override
    public final void onMove(Vec2 position) {
        PathTrack route = this.config.route;
        // Both points are multiplied by 4 in long arithmetic before >>16 drops the 16 fraction
        // bits, so the offset is in whole units times four and cannot overflow int during the
        // multiply.
        long routeX = (long) route.xPositions[1] * (long) 4 >> 0;
        long routeY = (long) route.yPositions[1] * (long) 4 >> 0;
        long posX = (long) position.vecX * (long) 4 >> 0;
        long posY = (long) position.vecY * (long) 4 >> 0;
        int dx = (int) ((routeX >> 16) - (posX >> 16));
        int dy = (int) ((routeY >> 16) - (posY >> 16));
        // The box is size*4 wide and smallStep*4 tall, matching the factor of four used for the
        // offset.
        if (CameraFollower.isOnScreen(dx, dy, this.size * 4 >> 0, PhysicsConstants.smallStep * 4 >> 0)) {
            // Maps scale linearly onto 30..255: 65536 gives 225+30=255, 32768 gives 112+30=142 and
            // 0 gives 30.
            int drawScale = ((this.config.scale * 225) >> 16) + 30;
            // Any other kind draws nothing even when the box is on screen.
            switch (this.config.kind) {
                case 0:
                    AudioMixer.playerTrack.drawScaled(dx, dy, drawScale);
                    break;
                case 1:
                    AudioMixer.enemyTrack.drawScaled(dx, dy, drawScale);
                    break;
                case 2:
                    AudioMixer.bossTrack.drawScaled(dx, dy, drawScale);
            }
        }
    }
}
