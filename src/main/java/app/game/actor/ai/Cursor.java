package app.game.actor.ai;

import app.animation2.Timeline;
import app.font.Effects;
import app.game.logic.state.Vec2;
import app.map.tiles.CameraFollower;

/**
 * Draws the actor controlled by the movement controller.
 *
 */
public final class Cursor {

    /**
     * Reference to actor state
     */
    protected ActorState context;

    public Timeline sprite;

    private int frame;

    public Cursor(ActorState context) {

        this.context = context;

        sprite = Timeline.load((short) 12833);
        sprite.stopEffects();

    }

    /**
     * Frame 0 draws the timeline and 1 draws effect 281; other values draw nothing. The timeline
     * is rewound on every call, even for the same frame.
     */
    public final void setFrame(int frame) {

        this.frame = frame;

        sprite.seek(0);
    }

    /**
     * Draws the current frame
     *
     * @param nextPos position the screen is relative to
     */
    public final void draw(Vec2 nextPos) {

        Vec2 pos1 = context.position;
        Vec2 size1 = context.bounds;

        // Calculate draw pos
        long drawPosX = pos1.vecX * 4L >> 0;
        long drawPosY = pos1.vecY * 4L >> 0;

        // Calculate screen coordinates
        long screenPosX = nextPos.vecX * 4L >> 0;
        long screenPosY = nextPos.vecY * 4L >> 0;

        // Calculate the difference
        // That is what is needed to calculate the screen offset
        int screenOffX = (int) ((drawPosX >> 16) - (screenPosX >> 16));
        // Each coordinate is multiplied by 4 in long arithmetic, so it cannot overflow, and
        // shifted right 16 before subtracting. Example: x 65536 gives 4, screen x 16384 gives 1,
        // offset 3.
        int screenOffY = (int) ((drawPosY >> 16) - (screenPosY >> 16));

        // The box passed is 64 by 64, starting 32 left of and 64 above the draw point.
        if (CameraFollower.isOnScreen(screenOffX - 32, screenOffY - 64, 64, 64)) {

            switch (frame) {
                case 0:
                    sprite.draw(screenOffX, screenOffY);
                    break;
                case 1:
                    Effects.draw(281, screenOffX, screenOffY);
                    break;
                default:
                    break;
            }

        }

    }


}
