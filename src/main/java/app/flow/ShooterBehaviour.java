/*
 * Runs a per-object state machine over three tracks that each instance loads for itself, picked by
 * kind. update moves between the phases: idle and charging follow route.tickReady, with the charge
 * track advancing only while ready; a life at or below 0 switches to firing; firing advances the
 * fire track until it finishes, then phase 3 waits until life is positive again and rewinds all
 * three tracks. onHit draws the track that belongs to the current phase.
 */
package app.flow;

import app.fx.tween.Constants;
import app.fx.tween.FrameTimer;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

/**
 * Shooter object: idles, plays a charge track while its path is ready and a fire track once its
 * life has run out, then starts over. The tracks and size are chosen by the object's kind
 * (0 = small, 1 = medium, 2 = large).
 */
public final class ShooterBehaviour extends Behaviour {
    private Track chargeSprite;
    private Track fireSprite;
    private Track idleSprite;
    private int phase; // 0: idle; 1: charging; 2: firing; 3: finished
    private int range;

    public ShooterBehaviour(ObjectParams params) {
        this.params = params;
        // A kind outside 0 to 2 leaves all three tracks null, and the triggerSounds calls below
        // then throw NullPointerException.
        switch (params.kind) {
            case 0:
                {
                    this.idleSprite = Track.load((short) 12875);
                    this.chargeSprite = Track.load((short) 12876);
                    this.fireSprite = Track.load((short) 12877);
                    this.range = ObjectParams.sizeSmall;
                    break;
                }
            case 1:
                {
                    this.idleSprite = Track.load((short) 12878);
                    this.chargeSprite = Track.load((short) 12879);
                    this.fireSprite = Track.load((short) 12880);
                    this.range = ObjectParams.sizeMedium;
                    break;
                }
            case 2:
                {
                    this.idleSprite = Track.load((short) 12881);
                    this.chargeSprite = Track.load((short) 12882);
                    this.fireSprite = Track.load((short) 12883);
                    this.range = ObjectParams.sizeLarge;
                    break;
                }
        }
        // Each track starts silenced and rewound, so every new shooter begins idle from its first
        // frame.
        this.idleSprite.triggerSounds(false);
        this.idleSprite.seek(0);
        this.chargeSprite.triggerSounds(false);
        this.chargeSprite.seek(0);
        this.fireSprite.triggerSounds(false);
        this.fireSprite.seek(0);
        this.phase = 0;
    }

    @Override
    public final void update() {
        int life = this.params.maxLife;
        switch (this.phase) {
            case 0:
            case 1:
                if (this.params.route.tickReady) {
                    this.phase = 1;
                    this.chargeSprite.advance(FrameTimer.frameCost);
                } else {
                    this.phase = 0;
                }
                // Checked after the ready test, so a life that has run out overrides charging in
                // the same frame.
                if (life <= 0) {
                    this.phase = 2;
                }
                break;
            case 2:
                {
                    // update never advances the idle track, so idle always shows the frame its
                    // last seek left it on.
                    this.fireSprite.advance(FrameTimer.frameCost);
                    if (this.fireSprite.isFinished()) {
                        this.phase = 3;
                    }
                    break;
                }
            case 3:
                // Until life is positive again the object stays here, and onHit keeps drawing the
                // fire track on its final frame.
                if (life > 0) {
                    this.idleSprite.seek(0);
                    this.chargeSprite.seek(0);
                    this.fireSprite.seek(0);
                    this.phase = 0;
                }
                break;
        }
    }

    /** Draws the track of the current phase if the object is on screen. */
    @Override
    public final void onHit(Vec2 globalPos) {
        ChannelTrack p = this.params.route;
        // 16.16 fixed point to pixels, relative to the camera
        long ex = (long) (p.xPositions[1] * 4L >> 0);
        long ey = (long) (p.yPositions[1] * 4L >> 0);
        long cx = (long) (globalPos.x * 4L >> 0);
        long cy = (long) (globalPos.y * 4L >> 0);
        // The product is built as a long so that multiplying by 4 cannot overflow an int; 4 >> 16
        // divides by 16384, so a path x of 6553600 gives 26214400 >> 16 = 400 before the camera
        // offset is subtracted.
        int screenX = (int) ((ex >> 16) - (cx >> 16));
        int screenY = (int) ((ey >> 16) - (cy >> 16));
        // The visibility box is range * 4 pixels wide and tileSize * 4 pixels high.
        if (CameraFollow.isOnScreen(screenX, screenY, this.range * 4 >> 0, Constants.tileSize * 4 >> 0)) {
            switch (this.phase) {
                case 0:
                    this.idleSprite.drawChannels(screenX, screenY);
                    break;
                case 1:
                    this.chargeSprite.drawChannels(screenX, screenY);
                    break;
                case 2:
                    this.fireSprite.drawChannels(screenX, screenY);
                    break;
                case 3:
                    this.fireSprite.drawChannels(screenX, screenY);
                    break;
            }
        }
    }

}
