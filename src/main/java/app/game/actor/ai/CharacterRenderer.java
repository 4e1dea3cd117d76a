/*
 * Draws a ride at its position relative to a screen origin, choosing among four preloaded sprite
 * timelines and two Effects ids by the mode value. States call setAnimation on entry to pick the
 * picture and restart it, and draw is then called with the screen origin.
 */
package app.game.actor.ai;

import app.animation2.Timeline;
import app.font.Effects;
import app.game.logic.state.Vec2;
import app.map.tiles.CameraFollower;

public final class CharacterRenderer {

    public Timeline walkSprite;
    public Timeline railSprite;
    public Timeline jumpSprite;
    public Timeline grabSprite;

    protected RideState ride;

    /**
     * Current animation:
     * 0 - walk sprite
     * 1 - rail sprite
     * 2 - jump sprite
     * 3 - effect 283
     * 4 - grab sprite
     * 5 - effect 282
     */
    public int mode;

    public CharacterRenderer(RideState context) {

        this.ride = context;

        // Each timeline is loaded by id and has stopEffects called once, here at construction.
        walkSprite = Timeline.load((short) 12834);
        walkSprite.stopEffects();

        railSprite = Timeline.load((short) 12835);
        railSprite.stopEffects();

        jumpSprite = Timeline.load((short) 12836);
        jumpSprite.stopEffects();

        grabSprite = Timeline.load((short) 12837);
        grabSprite.stopEffects();

    }

    public final void setAnimation(int mode) {

        this.mode = mode;

        // All four timelines are rewound, not just the selected one, so whichever mode is picked
        // later also starts from position 0.
        walkSprite.seek(0);
        railSprite.seek(0);
        jumpSprite.seek(0);
        grabSprite.seek(0);

    }

    /**
     * Draws the current frame
     *
     * @param nextPos position the screen is relative to
     */
    public final void draw(Vec2 nextPos) {

        Vec2 pos1 = ride.position;
        Vec2 size1 = ride.size;

        // Calculate draw pos
        long drawPosX = pos1.vecX * 4L >> 0;
        long drawPosY = pos1.vecY * 4L >> 0;

        // Calculate screen coordinates
        long screenPosX = nextPos.vecX * 4L >> 0;
        long screenPosY = nextPos.vecY * 4L >> 0;

        // Calculate the difference
        // That is what is needed to calculate the screen offset
        int screenOffX = (int) ((drawPosX >> 16) - (screenPosX >> 16));
        // Each coordinate is scaled by 4 in long arithmetic, so large fixed-point values cannot
        // overflow int. It is then floored by >>16 before subtracting, a net scale of 1/16384.
        // Example: a ride x of 163840 gives 10 and a screen x of 81920 gives 5, so the offset is
        // 5.
        int screenOffY = (int) ((drawPosY >> 16) - (screenPosY >> 16));

        // The 64 by 64 visibility box puts the draw point at its bottom centre. A mode outside 0
        // to 5 passes this test but draws nothing.
        if (CameraFollower.isOnScreen(screenOffX - 32, screenOffY - 64, 64, 64)) {

            switch (mode) {
                case 0:
                    walkSprite.draw(screenOffX, screenOffY);
                    break;
                case 1:
                    railSprite.draw(screenOffX, screenOffY);
                    break;
                case 2:
                    jumpSprite.draw(screenOffX, screenOffY);
                    break;
                case 3:
                    Effects.draw(283, screenOffX, screenOffY);
                    break;
                case 4:
                    grabSprite.draw(screenOffX, screenOffY);
                    break;
                case 5:
                    Effects.draw(282, screenOffX, screenOffY);
                    break;
                default:
                    break;
            }

        }

    }

}
