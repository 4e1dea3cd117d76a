/*
 * Plays one looping or one-shot sprite animation at a time for the owning CarState and draws it
 * relative to a camera, plus a separate trail animation left at a fixed spot. setAction picks the
 * action, either at once or by queuing it. applyPendingState rewinds that action's timeline and
 * starts playback. tick advances the playing timeline and starts a queued action once a one-shot
 * finishes, while update draws the current frame. Actions 1 and 2 use two timelines, leftSprite
 * and rightSprite, that run in step, and the owner's mode picks which one is drawn.
 */
package app.control.state;

import app.animation2.FrameTimer;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;
import app.map.tiles.CameraFollower;
import app.mathutil.EvtaNex;

public final class DualEffectSequencer extends BaseState {
    /**
     * Shown for actions 1 and 2 when the owner's mode is 0, and rightSprite otherwise; both are
     * rewound and advanced together, so a change of side continues on the same frame.
     */
    private Timeline leftSprite;
    private Timeline rightSprite;

    public DualEffectSequencer(CarState owner) {
        this.owner = owner;
        this.mode = 0;
        this.counter = 0;
        this.action = 0;
        this.queuedAction = -1;
        this.pending = false;
        this.position = new Vec2();
        // Each timeline is loaded by numeric id, and updateAudio(false) is called on every one;
        // the trail id is the same one EffectSequencer loads.
        this.leftSprite = Timeline.load((short)12826);
        this.rightSprite = Timeline.load((short)12825);
        this.bodyTimer = Timeline.load((short)12832);
        this.headTimer = Timeline.load((short)12831);
        this.tailTimer = Timeline.load((short)12830);
        this.handTimer = Timeline.load((short)12827);
        this.idleTimer = Timeline.load((short)12828);
        this.gunTimer = Timeline.load((short)12829);
        this.trailTimer = Timeline.load((short)12801);
        this.leftSprite.updateAudio(false);
        this.rightSprite.updateAudio(false);
        this.bodyTimer.updateAudio(false);
        this.headTimer.updateAudio(false);
        this.tailTimer.updateAudio(false);
        this.handTimer.updateAudio(false);
        this.idleTimer.updateAudio(false);
        this.gunTimer.updateAudio(false);
        this.trailTimer.updateAudio(false);
    }

    /**
     * Called only after action has been set; actions 5, 7, 8 and 9 clear canInterrupt, so later
     * non-forced setAction calls are queued until tick sees the one-shot finish.
     */
    private void applyPendingState() {
        switch(this.action) {
            case 0:
                this.idleTimer.seek(0);
                this.canInterrupt = true;
                break;
            case 1:
                this.leftSprite.seek(0);
                this.rightSprite.seek(0);
                this.canInterrupt = true;
                break;
            case 2:
                this.leftSprite.seek(0);
                this.rightSprite.seek(0);
                this.canInterrupt = true;
                break;
            case 3:
                this.headTimer.seek(0);
                this.canInterrupt = true;
                break;
            case 4:
                this.handTimer.seek(0);
                this.canInterrupt = true;
                break;
            case 5:
                this.tailTimer.seek(0);
                this.canInterrupt = false;
                break;
            case 6:
                this.bodyTimer.seek(0);
                this.canInterrupt = true;
                break;
            case 7:
                this.gunTimer.seek(0);
                this.canInterrupt = false;
                break;
            case 8:
                this.gameState.seek(0);
                this.canInterrupt = false;
                break;
            case 9:
                this.glyphFrame.seek(0);
                this.canInterrupt = false;
        }

        // The counter wraps back to 0 instead of going negative: at Integer.MAX_VALUE the
        // increment gives Integer.MIN_VALUE, which the check resets to 0.
        ++this.counter;
        if (this.counter < 0) {
            this.counter = 0;
        }

        // Mode 1 makes tick advance the timeline; only a finished one-shot puts mode back to 0,
        // where a queued action can start.
        this.mode = 1;
    }

    @Override
    public final void reset() {
        this.leftSprite.seek(0);
        this.rightSprite.seek(0);
        this.bodyTimer.seek(0);
        this.headTimer.seek(0);
        this.tailTimer.seek(0);
        this.handTimer.seek(0);
        this.idleTimer.seek(0);
        this.gunTimer.seek(0);
        this.trailTimer.seek(0);
    }

    @Override
    public final void setAction(int newAction, boolean force) {
        // force bypasses the interrupt lock; a direct start also drops any queued action, so an
        // older queued request cannot replace this one later.
        if (this.canInterrupt || force) {
            this.action = newAction;
            this.queuedAction = -1;
            this.applyPendingState();
        } else {
            // Only one action is queued, so a second blocked call replaces the first.
            this.queuedAction = newAction;
        }

        // The trail is restarted at the owner's current position whether action 8 started now or
        // was only queued.
        if (newAction == 8) {
            this.position.copyFrom(this.owner.position);
            this.trailTimer.seek(0);
            this.pending = true;
        }

    }

    @Override
    public final void update(Vec2 camera) {
        Vec2 ownerPos = this.owner.position;
        Vec2 bounds = this.owner.bounds;
        // Positions are 16.16 fixed point; convert to screen coordinates relative to the camera
        long ownerX = ownerPos.vecX * 4L >> 0;
        long ownerY = ownerPos.vecY * 4L >> 0;
        long cameraX = camera.vecX * 4L >> 0;
        long cameraY = camera.vecY * 4L >> 0;
        int screenX = (int)((ownerX >> 16) - (cameraX >> 16));
        int screenY = (int)((ownerY >> 16) - (cameraY >> 16));
        int width = bounds.vecX * 4 >> 0 >> 16;
        int height = bounds.vecY * 4 >> 0 >> 16;
        // The box is centred horizontally on screenX with its bottom edge at screenY: width 20 and
        // height 30 at (100, 200) test the rectangle from (90, 170), 20 by 30.
        if (CameraFollower.isOnScreen(screenX - (width >> 1), screenY - height, width, height)) {
            // Other actions draw one timeline mirrored when the owner's mode is 0, while actions 1
            // and 2 switch timelines instead.
            boolean flipped = this.owner.mode == 0;
            switch(this.action) {
                case 0:
                    this.idleTimer.drawFlipped(screenX, screenY, flipped);
                    break;
                case 1:
                case 2:
                    if (this.owner.mode == 0) {
                        this.leftSprite.draw(screenX, screenY);
                    } else {
                        this.rightSprite.draw(screenX, screenY);
                    }
                    break;
                case 3:
                    this.headTimer.drawFlipped(screenX, screenY, flipped);
                    break;
                case 4:
                    this.handTimer.drawFlipped(screenX, screenY, flipped);
                    break;
                case 5:
                    this.tailTimer.drawFlipped(screenX, screenY, flipped);
                    break;
                case 6:
                    this.bodyTimer.drawFlipped(screenX, screenY, flipped);
                    break;
                case 7:
                    this.gunTimer.drawFlipped(screenX, screenY, flipped);
                    break;
                case 8:
                    this.gameState.drawFlipped(screenX, screenY, flipped);
            }
        }

        // The trail is drawn at its stored position even when the owner's box fails the on-screen
        // test.
        if (this.pending) {
            ownerX = this.position.vecX * 4L >> 0;
            ownerY = this.position.vecY * 4L >> 0;
            this.trailTimer.draw((int)((ownerX >> 16) - (cameraX >> 16)), (int)((ownerY >> 16) - (cameraY >> 16)));
        }

    }

    @Override
    public final void tick() {
        // Actions 0, 5, 7, 8 and 9 return to mode 0 when advance reports the end; the others stay
        // in mode 1, which is fine because they leave canInterrupt true and so never cause a
        // queued action.
        if (this.mode == 1) {
            switch(this.action) {
                case 0:
                    if (this.idleTimer.advance(FrameTimer.frameRate)) {
                        this.mode = 0;
                    }
                    break;
                case 1:
                    Vec2 ownerPos = this.owner.position;
                    Vec2 velocity = this.owner.getClampedVelocity();
                    // The step is the absolute horizontal velocity divided by getSpeedG, times the
                    // frame rate in 16.16 form, shifted back to whole units; if the ratio is one
                    // half (0x8000) and the frame rate is 2, the step is 1, and a stopped car
                    // advances 0.
                    int step = (EvtaNex.fixedMul(EvtaNex.fixedDiv(velocity.vecX < 0 ? -velocity.vecX : velocity.vecX, this.owner.getSpeedG()), FrameTimer.frameRate << 16) >> 16);
                    this.leftSprite.advance(step);
                    this.rightSprite.advance(step);
                    break;
                case 2:
                    this.leftSprite.advance(FrameTimer.frameRate);
                    this.rightSprite.advance(FrameTimer.frameRate);
                    break;
                case 3:
                    this.headTimer.advance(FrameTimer.frameRate);
                    break;
                case 4:
                    this.handTimer.advance(FrameTimer.frameRate);
                    break;
                case 5:
                    if (this.tailTimer.advance(FrameTimer.frameRate)) {
                        this.mode = 0;
                    }
                    break;
                case 6:
                    this.bodyTimer.advance(FrameTimer.frameRate);
                    break;
                case 7:
                    if (this.gunTimer.advance(FrameTimer.frameRate)) {
                        this.mode = 0;
                    }
                    break;
                case 8:
                    if (this.gameState.advance(FrameTimer.frameRate)) {
                        this.mode = 0;
                    }
                    break;
                case 9:
                    if (this.glyphFrame.advance(FrameTimer.frameRate)) {
                        this.mode = 0;
                    }
            }
        } else if (this.mode == 0 && this.queuedAction != -1) {
            this.action = this.queuedAction;
            this.queuedAction = -1;
            this.applyPendingState();
        }

        // The trail advances on its own clock, apart from the current action, and clears pending
        // when it finishes, which stops it being drawn.
        if (this.pending && this.trailTimer.advance(FrameTimer.frameRate)) {
            this.pending = false;
        }

    }
}
