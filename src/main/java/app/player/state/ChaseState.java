/*
 * Plays one of ten loaded timelines for the player, chosen by an integer target code. handleInput
 * either dispatches a target at once or parks it in pendingTarget. tick advances the active track
 * and, once mode drops to 0, dispatches the parked target. handleDrag draws the active track,
 * anchored at the player's bottom centre, relative to a camera position. Code 8 also starts a
 * separate fade overlay, which plays alongside the main track at the spot where it was requested.
 */
package app.player.state;

import app.battle.CameraFollower;
import app.game.play.FrameTimer;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.util.EvtaNex;

public final class ChaseState extends BaseState2 {

    /**
     * The player starts with mode 0, busy false and nothing pending. So the first non-interrupting
     * input waits in pendingTarget and is dispatched on the next tick.
     */
    public ChaseState(final PlayerStats context) {
        this.context = context;
        this.mode = 0;
        this.count = 0;
        this.target = 0;
        this.pendingTarget = -1;
        this.pending = false;
        position = new Vec2();
        
        // Load animations
        pressTrack = Timeline.load((short) 12802);
        moveTrack = Timeline.load((short) 12806);
        spinTrack = Timeline.load((short) 12803);
        holdTrack = Timeline.load((short) 12807);
        tapTrack = Timeline.load((short) 12804);
        idleTrack = Timeline.load((short) 12805);
        slideTrack = Timeline.load((short) 12809);
        bounceTrack = Timeline.load((short) 12808);
        jumpTrack = Timeline.load((short) 12810);
        // fadeTrack is never chosen by target; it only plays as the overlay started by code 8.
        fadeTrack = Timeline.load((short) 12801);
        
        // Stop voices for all tracks
        pressTrack.stopVoices(false);
        moveTrack.stopVoices(false);
        spinTrack.stopVoices(false);
        holdTrack.stopVoices(false);
        tapTrack.stopVoices(false);
        idleTrack.stopVoices(false);
        slideTrack.stopVoices(false);
        bounceTrack.stopVoices(false);
        jumpTrack.stopVoices(false);
        fadeTrack.stopVoices(false);
    }
	
    /**
     * Rewinds the track for target and records whether that track may be cut short. Targets 0 to 4
     * and 6 set busy, so the next input replaces them at once. Targets 5, 7, 8 and 9 clear busy,
     * so later inputs wait until the track ends. Targets 1 and 2 share pressTrack. An unknown
     * target rewinds nothing but still counts and sets mode 1.
     */
    private void dispatchState() {
        switch (target) {
            case 0:
                idleTrack.rewind(0);
                busy = true;
                break;
            case 1:
                pressTrack.rewind(0);
                busy = true;
                break;
            case 2:
                pressTrack.rewind(0);
                busy = true;
                break;
            case 3:
                spinTrack.rewind(0);
                busy = true;
                break;
            case 4:
                tapTrack.rewind(0);
                busy = true;
                break;
            case 5:
                holdTrack.rewind(0);
                busy = false;
                break;
            case 6:
                moveTrack.rewind(0);
                busy = true;
                break;
            case 7:
                slideTrack.rewind(0);
                busy = false;
                break;
            case 8:
                bounceTrack.rewind(0);
                busy = false;
                break;
            case 9:
                jumpTrack.rewind(0);
                busy = false;
                break;
            default:
                break;
        }

        // When count wraps past Integer.MAX_VALUE it restarts at 0 rather than going negative.
        count++;
        if (count < 0) {
            count = 0;
        }

        mode = 1;
    }
    
    /**
     * Rewinds every track but leaves target, mode, count and the queue unchanged.
     */
    @Override
	public final void reset() {
		pressTrack.rewind(0);
		moveTrack.rewind(0);
		spinTrack.rewind(0);
		holdTrack.rewind(0);
		tapTrack.rewind(0);
		idleTrack.rewind(0);
		slideTrack.rewind(0);
		bounceTrack.rewind(0);
		jumpTrack.rewind(0);
		fadeTrack.rewind(0);
	}
	
	@Override
	public final void handleInput(final int code, final boolean interrupt) {
		if (busy || interrupt) {
			target = code;
			pendingTarget = -1;
			dispatchState();
		} else {
			pendingTarget = code;
		}
		// This runs after the dispatch or queueing, so code 8 starts the fade even when its main
		// track has to wait. The fade copies the player position now, so it stays where it began
		// while the player moves.
		if (code == 8) {
			position.copyFrom(context.pos);
			fadeTrack.rewind(0);
			pending = true;
		}
	}
	
	@Override
	public final void handleDrag(final Vec2 pos) {
		final Vec2 startPos = context.pos;
	    final Vec2 sprSize = context.size; 
	    // Positions are 16.16 fixed-point; doubling and then dropping the fraction gives screen
	    // pixels at twice world scale. For example, player x 100.0 (0x00640000) and camera x 50.0
	    // give 200 - 100 = 100.
	    final long worldX =(startPos.x * 8L) >> 2;
	    final long worldY = (startPos.y * 8L) >> 2;
	    final long camX = (pos.x * 8L) >> 2;
	    final long camY = (pos.y * 8L) >> 2;
	    final int screenX = (int)((worldX >> 16) - (camX >> 16));
	    final int screenY = (int)((worldY >> 16) - (camY >> 16));
	    final int sprW = (sprSize.x * 8 >> 2) >> 16;
        final int sprH = (sprSize.y * 8 >> 2) >> 16;

        // The cull box is centred on screenX and ends at screenY, so the track is anchored at the
        // player's bottom centre.
        if (CameraFollower.isOnScreen(screenX - (sprW >> 1), screenY - sprH, sprW, sprH)) {
            final boolean flipped = context.facing == 0;

            switch (target) {
                case 0:
                    idleTrack.render(screenX, screenY, flipped);
                    break;
                case 1:
                    pressTrack.render(screenX, screenY, flipped);
                    break;
                case 2:
                    pressTrack.render(screenX, screenY, flipped);
                    break;
                case 3:
                    spinTrack.render(screenX, screenY, flipped);
                    break;
                case 4:
                    tapTrack.render(screenX, screenY, flipped);
                    break;
                case 5:
                    holdTrack.render(screenX, screenY, flipped);
                    break;
                case 6:
                    moveTrack.render(screenX, screenY, flipped);
                    break;
                case 7:
                    slideTrack.render(screenX, screenY, flipped);
                    break;
                case 8:
                    bounceTrack.render(screenX, screenY, flipped);
                    break;
                case 9:
                    // jumpTrack is drawn without the flip argument.
                    jumpTrack.render(screenX, screenY);
                    break;
            }
        }
        
        if (pending) {
        	final long ax = (this.position.x * 8L) >> 2;
	        final long ay = (this.position.y * 8L) >> 2;
	        final long cx = (pos.x * 8L) >> 2;
	        final long cy = (pos.y * 8L) >> 2;
	        final int fx = (int)((ax >> 16) - (cx >> 16));
            final int fy = (int)((ay >> 16) - (cy >> 16));

            fadeTrack.render(fx, fy);
        }
    }

	@Override
	public final void tick() {
		if (mode == 1) {
			switch (target) {
				case 0:
					idleTrack.advance(FrameTimer.tickMs);
					break;
				case 1:
					// Target 1 plays pressTrack at a rate proportional to horizontal speed. If
					// divFixed and mulFixed use the 16.16 format these shifts imply, moving at
					// half the scaled top run speed with a 40 ms tick gives a ratio of 0.5, a
					// product of 20.0, and a 20 ms advance. Standing still advances the track 0.
					final Vec2 position = context.pos;
				    final Vec2 velocity = context.getVelocity();
				    final int currentSpeed = velocity.x < 0 ? -velocity.x : velocity.x;
				    final int speedRatio = EvtaNex.divFixed(currentSpeed, context.scaledMaxRunSpeed());
				    final int deltaFixed = FrameTimer.tickMs << 16;
				    final int adjustedSpeed = EvtaNex.mulFixed(speedRatio, deltaFixed);
				    final int frameDelta = adjustedSpeed >> 16;
				    
					pressTrack.advance(frameDelta);
					break;
				case 2:
					pressTrack.advance(FrameTimer.tickMs);
					break;
				case 3:
					spinTrack.advance(FrameTimer.tickMs);
					break;
				case 4:
					this.tapTrack.advance(FrameTimer.tickMs);
					break;
				case 5:
					// Only the non-interruptible targets return mode to 0 when their track ends.
					// The others keep mode 1 until a new input replaces them.
					if (holdTrack.advance(FrameTimer.tickMs)) {
						mode = 0;
					}
					break;
				case 6:
					moveTrack.advance(FrameTimer.tickMs);
					break;
				case 7:
					if (slideTrack.advance(FrameTimer.tickMs)) {
						mode = 0;
					}
					break;
				case 8:
					if (bounceTrack.advance(FrameTimer.tickMs)) {
						mode = 0;
					}
					break;
				case 9:
					if (jumpTrack.advance(FrameTimer.tickMs)) {
						mode = 0;
					}
					break;
			}
		} else if (mode == 0) {
			// mode is set to 0 in the branch above, so a queued target starts one tick after the
			// previous track ended.
			if (pendingTarget != -1) {
				target = pendingTarget;
				pendingTarget = -1;
				dispatchState();
			}
		}
		// The fade advances whatever mode is, and it stops being drawn once its track reports the
		// end.
		if (pending) {
			if (fadeTrack.advance(FrameTimer.tickMs)) {
				pending = false;
			}
		}
	}
}
