package app.flow;

import app.fx.tween.Constants;
import app.minigame.physics.Vec2;
import app.fx.tween.Track;

/**
 * Beam object: draws one of the three shared beam tracks in {@link SharedEffects}, scaled by
 * the object's life.
 */
public final class BeamBehaviour extends Behaviour {
    private int range;

    public BeamBehaviour(ObjectParams params) {
        this.params = params;
        // Only the first beam of each kind loads the shared track. An unknown kind gets no track,
        // a range of 0, and is never drawn.
        switch (params.kind) {
            case 0: // small
                {
                    if (SharedEffects.sharedA == null) {
                        SharedEffects.sharedA = Track.load((short) 12872);
                    }
                    this.range = ObjectParams.sizeSmall;
                    break;
                }
            case 1: // medium
                {
                    if (SharedEffects.sharedB == null) {
                        SharedEffects.sharedB = Track.load((short) 12873);
                    }
                    this.range = ObjectParams.sizeMedium;
                    break;
                }
            case 2: // large
                {
                    if (SharedEffects.sharedC == null) {
                        SharedEffects.sharedC = Track.load((short) 12874);
                    }
                    this.range = ObjectParams.sizeLarge;
                    break;
                }
        }
    }

    /** Draws the beam if the object is on screen. */
    @Override
    public final void onHit(Vec2 globalPos) {
        ChannelTrack p = this.params.route;
        // 16.16 fixed point to pixels, relative to the camera
        long ex = (long) (p.xPositions[1] * 4L >> 0);
        long ey = (long) (p.yPositions[1] * 4L >> 0);
        long cx = (long) (globalPos.x * 4L >> 0);
        long cy = (long) (globalPos.y * 4L >> 0);
        int screenX = ((int) ((ex >> 16) - (cx >> 16)));
        int screenY = ((int) ((ey >> 16) - (cy >> 16)));
        if (CameraFollow.isOnScreen(screenX, screenY, this.range * 4 >> 0, Constants.tileSize * 4 >> 0)) {
            // draw size grows from 30 with the remaining life
            int drawSize = (this.params.maxLife * 225 >> 16) + 30;
            switch (this.params.kind) {
                case 0: SharedEffects.sharedA.drawChannelsScaled(screenX, screenY, drawSize); break;
                case 1: SharedEffects.sharedB.drawChannelsScaled(screenX, screenY, drawSize); break;
                case 2: SharedEffects.sharedC.drawChannelsScaled(screenX, screenY, drawSize); break;
            }
        }
    }

}
