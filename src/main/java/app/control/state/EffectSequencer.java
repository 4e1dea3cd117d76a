/*
 * Plays one sprite animation at a time for the owning CarState and draws it mirrored by the
 * owner's mode, plus a trail animation left at a fixed spot. setAction either starts an action
 * through applyPendingState, which rewinds its timeline and enters playing mode, or queues it when
 * the running one-shot cannot be interrupted. tick advances the current timeline and starts the
 * queued action after a one-shot ends, and update draws the current frame relative to the camera.
 * Actions 1 and 2 share a single timeline, pageTimer.
 */
package app.control.state;

import app.animation2.FrameTimer;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;
import app.map.tiles.CameraFollower;
import app.mathutil.EvtaNex;

public final class EffectSequencer extends BaseState {

    public EffectSequencer(CarState owner) {
        this.owner = owner;
        this.mode = 0;
        this.counter = 0;
        this.action = 0;
        this.queuedAction = -1;
        this.pending = false;
        this.position = new Vec2();
        // Each timeline is loaded by numeric id, and updateAudio(false) is called on every one;
        // the trail id matches DualEffectSequencer's.
        this.pageTimer = Timeline.load((short)12818);
        this.bodyTimer = Timeline.load((short)12822);
        this.headTimer = Timeline.load((short)12824);
        this.tailTimer = Timeline.load((short)12823);
        this.handTimer = Timeline.load((short)12819);
        this.idleTimer = Timeline.load((short)12820);
        this.gunTimer = Timeline.load((short)12821);
        this.trailTimer = Timeline.load((short)12801);
        this.pageTimer.updateAudio(false);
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
     * non-forced setAction calls wait in queuedAction until tick sees the one-shot finish.
     */
    private void applyPendingState() {
        switch(this.action) {
            case 0:
                this.idleTimer.seek(0);
                this.canInterrupt = true;
                break;
            case 1:
                this.pageTimer.seek(0);
                this.canInterrupt = true;
                break;
            case 2:
                this.pageTimer.seek(0);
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

        // The increment wraps at Integer.MAX_VALUE to Integer.MIN_VALUE, which the check turns
        // into 0, so the counter never stays negative.
        ++this.counter;
        if (this.counter < 0) {
            this.counter = 0;
        }

        // Mode 1 makes tick advance the current timeline; only a finished one-shot sets mode back
        // to 0.
        this.mode = 1;
    }

    @Override
    public final void reset() {
        this.pageTimer.seek(0);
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
        // force ignores the interrupt lock; starting directly also drops any queued action so it
        // cannot override this one later.
        if (this.canInterrupt || force) {
            this.action = newAction;
            this.queuedAction = -1;
            this.applyPendingState();
        } else {
            // A single slot: a second blocked request replaces the first.
            this.queuedAction = newAction;
        }

        // The trail snapshot and restart happen even if action 8 was only queued.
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
        // The tested box has screenX at its horizontal centre and screenY at its bottom: width 20
        // and height 30 at (100, 200) give the rectangle (90, 170), 20 by 30.
        if (CameraFollower.isOnScreen(screenX - (width >> 1), screenY - height, width, height)) {
            boolean flipped = this.owner.mode == 0;
            switch(this.action) {
                case 0:
                    this.idleTimer.drawFlipped(screenX, screenY, flipped);
                    break;
                case 1:
                case 2:
                    // Actions 1 and 2 both show pageTimer, mirrored when the owner's mode is 0.
                    this.pageTimer.drawFlipped(screenX, screenY, flipped);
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

            // In this class the trail is drawn only when the owner's box passes the on-screen
            // test, at the stored position rather than the owner's.
            if (this.pending) {
                ownerX = this.position.vecX * 4L >> 0;
                ownerY = this.position.vecY * 4L >> 0;
                this.trailTimer.draw((int)((ownerX >> 16) - (cameraX >> 16)), (int)((ownerY >> 16) - (cameraY >> 16)));
            }

        }
    }

    @Override
    public final void tick() {
        // Actions 0, 5, 7, 8 and 9 return to mode 0 at their end; the rest loop in mode 1, but
        // because they keep canInterrupt true, nothing is ever queued behind them.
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
                    // The advance is the absolute horizontal velocity over getSpeedG, times the
                    // frame rate in 16.16 form, shifted back to whole units; if the ratio is
                    // 0x8000 (one half) and the frame rate is 2, pageTimer moves 1, and at zero
                    // velocity it holds still.
                    this.pageTimer.advance((EvtaNex.fixedMul(EvtaNex.fixedDiv(velocity.vecX < 0 ? -velocity.vecX : velocity.vecX, this.owner.getSpeedG()), FrameTimer.frameRate << 16) >> 16));
                    break;
                case 2:
                    this.pageTimer.advance(FrameTimer.frameRate);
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

        // The trail finishes on its own clock, apart from the current action, and then stops being
        // drawn.
        if (this.pending && this.trailTimer.advance(FrameTimer.frameRate)) {
            this.pending = false;
        }

    }
}
