/*
 * Drives a player's animation as a small state machine: an integer code picks one of several
 * preloaded timelines, advanceStep rewinds it and sets mode to 1, tick advances it each frame, and
 * handleDrag draws it relative to a view origin. handleInput either switches at once or parks the
 * code in pendingTarget, which tick applies only after the running timeline has finished and mode
 * is back at 0. Code 8 also starts a fade effect anchored at the player's position, run by tick
 * and handleDrag alongside whatever timeline is current.
 */
package app.player.state;

import app.battle.CameraFollower;
import app.game.play.FrameTimer;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.util.EvtaNex;

public final class CutsceneSequencer extends BaseState2 {
    public CutsceneSequencer(PlayerStats context) {
        this.context = context;

        this.mode = 0;
        this.count = 0;
        this.target = 0;
        this.pendingTarget = -1;
        this.pending = false;
        position = new Vec2();

        // The switch blocks map codes to these fields: idle serves code 0, press codes 1 and 2,
        // spin 3, tap 4, hold 5, move 6 and slide 7.
        pressTrack = Timeline.load((short) (0x3212));
        moveTrack = Timeline.load((short) (0x3216));
        spinTrack = Timeline.load((short) (0x3218));
        holdTrack = Timeline.load((short) (0x3217));
        tapTrack = Timeline.load((short) (0x3213));
        idleTrack = Timeline.load((short) (0x3214));
        slideTrack = Timeline.load((short) (0x3215));

        fadeTrack = Timeline.load((short) (0x3201));

        pressTrack.stopVoices(false);
        moveTrack.stopVoices(false);
        spinTrack.stopVoices(false);
        holdTrack.stopVoices(false);
        tapTrack.stopVoices(false);
        idleTrack.stopVoices(false);
        slideTrack.stopVoices(false);
        fadeTrack.stopVoices(false);
    }

    /**
     * Restarts the timeline for target from time 0 and sets busy: true for codes 0 to 4 and 6 lets
     * the next handleInput cut in at once, while false for 5, 7, 8 and 9 makes later codes wait in
     * pendingTarget until that timeline ends. A code outside 0 to 9 rewinds nothing but still
     * bumps count and sets mode to 1.
     */
    private void advanceStep() {
        switch (target) {
            case 0 -> { // idle
                idleTrack.rewind(0);
                busy = true;
            }
            case 1 -> {
                pressTrack.rewind(0);
                busy = true;
            }
            case 2 -> { // press
                pressTrack.rewind(0);
                busy = true;
            }
            case 3 -> { // spin
                spinTrack.rewind(0);
                busy = true;
            }
            case 4 -> { // tap
                tapTrack.rewind(0);
                busy = true;
            }
            case 5 -> {
                holdTrack.rewind(0);
                busy = false;
            }
            case 6 -> {
                moveTrack.rewind(0);
                busy = true;
            }
            case 7 -> {
                slideTrack.rewind(0);
                busy = false;
            }
            case 8 -> {
                bounceTrack.rewind(0);
                busy = false;
            }
            case 9 -> { // jump
                jumpTrack.rewind(0);
                busy = false;
            }
        }

        // When incrementing past Integer.MAX_VALUE wraps count negative, it is reset to 0, so it
        // stays non-negative.
        count++;
        if (count < 0) {
            count = 0;
        }

        // Mode 1 means a timeline is running; tick looks at pendingTarget only while mode is 0.
        this.mode = 1;
    }

    @Override
    public final void reset() {
        pressTrack.rewind(0);
        moveTrack.rewind(0);
        spinTrack.rewind(0);
        holdTrack.rewind(0);
        tapTrack.rewind(0);
        idleTrack.rewind(0);
        slideTrack.rewind(0);

        fadeTrack.rewind(0);
    }

    @Override
    public final void handleInput(int code, boolean immediate) {
        // pendingTarget holds only the latest deferred code: a second deferred call overwrites it,
        // and an applied call clears it.
        if (busy || immediate) {
            target = code;
            pendingTarget = -1;
            advanceStep();
        } else {
            pendingTarget = code;
        }
        // This runs whether code 8 was applied or queued, so the fade starts now even if the code
        // 8 timeline itself waits.
        if (code == 8) {
            position.copyFrom(context.pos);
            fadeTrack.rewind(0);
            pending = true;
        }
    }

    /**
     * The parameter position is the view origin and shadows the field, which holds the fade
     * anchor; each coordinate is doubled by (v*8)>>2 and its 16.16 integer part taken before
     * subtracting, so player x 0x30000 and origin x 0x10000 give 6 - 2 = drawX 4.
     */
    @Override
    public final void handleDrag(Vec2 position) {
        Vec2 playerPos = context.pos;
        Vec2 playerSize = context.size;
        long actorX = (playerPos.x * 8L) >> 2;
        long actorY = (playerPos.y * 8L) >> 2;
        long selfX = (position.x * 8L) >> 2;
        long selfY = (position.y * 8L) >> 2;
        int drawX = (int) ((actorX >> 16) - (selfX >> 16));
        int drawY = (int) ((actorY >> 16) - (selfY >> 16));
        int width = (playerSize.x * 8) >> 2 >> 16;
        int height = (playerSize.y * 8) >> 2 >> 16;
        // The box treats drawX, drawY as the sprite's bottom centre, starting half a width left
        // and a full height above; when it is off screen nothing is drawn, the fade included.
        boolean onScreen = CameraFollower.isOnScreen(drawX - (width >> 1), drawY - height, width, height);
        if (onScreen) {
            // facing 0 mirrors the timeline; code 9 and any unknown code fall to the default and
            // draw nothing.
            boolean flip = context.facing == 0;
            switch (target) {
                case 0 -> idleTrack.render(drawX, drawY, flip);
                case 1 -> pressTrack.render(drawX, drawY, flip);
                case 2 -> pressTrack.render(drawX, drawY, flip);
                case 3 -> spinTrack.render(drawX, drawY, flip);
                case 4 -> tapTrack.render(drawX, drawY, flip);
                case 5 -> holdTrack.render(drawX, drawY, flip);
                case 6 -> moveTrack.render(drawX, drawY, flip);
                case 7 -> slideTrack.render(drawX, drawY, flip);
                case 8 -> bounceTrack.render(drawX, drawY, flip);
                default -> {
                }
            }

            // The fade is placed from the anchor stored by handleInput, relative to the same
            // origin, and drawn with no flip flag.
            if (pending) {
                long targetX = (this.position.x * 8L) >> 2;
                long targetY = (this.position.y * 8L) >> 2;
                drawX = (int) ((targetX >> 16) - (selfX >> 16));
                drawY = (int) ((targetY >> 16) - (selfY >> 16));
                fadeTrack.render(drawX, drawY);
            }
        }
    }

    @Override
    public final void tick() {
        // Only codes 0, 5, 7, 8 and 9 drop mode to 0 when advance returns true; codes 1 to 4 and 6
        // stay in mode 1 until handleInput replaces them, which happens at once because their busy
        // is true.
        if (mode == 1) {
            switch (target) {
                case 0 -> {
                    if (idleTrack.advance(FrameTimer.tickMs)) {
                        mode = 0;
                    }
                }
                case 1 -> {
                    Vec2 pos = context.pos;
                    Vec2 vel = context.getVelocity();
                    int velxabs = vel.x < 0 ? -vel.x : vel.x;
                    // tickMs is shifted into 16.16 form and the product shifted back, so at half
                    // of scaledMaxRunSpeed a 16 ms tick advances 8 ms and standing still advances
                    // 0, holding the frame.
                    int co = context.scaledMaxRunSpeed();
                    // advance scaled by the horizontal speed
                    int amt = EvtaNex.mulFixed(EvtaNex.divFixed(velxabs, co), (FrameTimer.tickMs << 16)) >> 16;

                    pressTrack.advance(amt);
                }
                case 2 -> {
                    pressTrack.advance(FrameTimer.tickMs);
                }
                case 3 -> {
                    spinTrack.advance(FrameTimer.tickMs);
                }
                case 4 -> {
                    tapTrack.advance(FrameTimer.tickMs);
                }
                case 5 -> {
                    if (holdTrack.advance(FrameTimer.tickMs)) {
                        mode = 0;
                    }
                }
                case 6 -> {
                    moveTrack.advance(FrameTimer.tickMs);
                }
                case 7 -> {
                    if (slideTrack.advance(FrameTimer.tickMs)) {
                        mode = 0;
                    }
                }
                case 8 -> {
                    if (bounceTrack.advance(FrameTimer.tickMs)) {
                        mode = 0;
                    }
                }
                case 9 -> {
                    if (jumpTrack.advance(FrameTimer.tickMs)) {
                        mode = 0;
                    }
                }
            }
        } else {
            // A queued code goes through advanceStep exactly as an immediate switch would, one
            // tick after the previous timeline reported completion.
            if (mode == 0) {
                if (pendingTarget != -1) {
                    target = pendingTarget;
                    pendingTarget = -1;
                    advanceStep();
                }
            }
        }
        // The fade advances every tick regardless of mode and target, and clearing pending when
        // its advance returns true also stops handleDrag drawing it.
        if (pending) {
            if (fadeTrack.advance(FrameTimer.tickMs)) {
                pending = false;
            }
        }
    }
}
