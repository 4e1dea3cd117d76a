/*
 * Same target-driven player animation as ChaseState, but with its own timelines, and it loads
 * eight of the ten tracks. handleInput dispatches or queues a target. tick advances the active
 * track and dispatches a queued target once mode is 0. handleDrag draws the active track and any
 * fade overlay relative to a camera position. Unlike in ChaseState, the idle target 0 ends on its
 * own and returns mode to 0.
 */
package app.player.state;

import app.battle.CameraFollower;
import app.game.play.FrameTimer;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.util.EvtaNex;

/*
 * Dispatching a target rewinds its track, sets mode to 1 and increments count.
 * Some tracks return mode to 0 when they finish; a target requested while the
 * current track can't be interrupted waits in pendingTarget until mode is 0.
 */

public final class GlideState extends BaseState2 {
	
	/**
	 * The player starts with busy false and mode 0, so a first non-interrupting input is queued
	 * and dispatched on the following tick.
	 */
	public GlideState(final PlayerStats context) {
		this.context = context;
		this.mode = 0;
		this.count = 0;
		this.target = 0;
		this.pendingTarget = -1;
		this.pending = false;
		position = new Vec2();
		
		pressTrack = Timeline.load((short) 12811);
        moveTrack = Timeline.load((short) 12816);
        spinTrack = Timeline.load((short) 12815);
        holdTrack = Timeline.load((short) 12817);
        tapTrack = Timeline.load((short) 12812);
        idleTrack = Timeline.load((short) 12813);
        slideTrack = Timeline.load((short) 12814);
        // fadeTrack uses the same timeline id as ChaseState's fade overlay and is only started by
        // code 8.
        fadeTrack = Timeline.load((short) 12801);
        
        // Stop voices for all tracks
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
	 * Targets 0 to 4 and 6 leave busy true, so the next input replaces them at once. Targets 5, 7,
	 * 8 and 9 clear busy, so inputs queue until the track ends. Targets 1 and 2 both use
	 * pressTrack. An unknown code rewinds nothing but still counts.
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
	    }

	    // count wraps to 0 instead of going negative after Integer.MAX_VALUE.
	    count++;
	    if (count < 0) {
	        count = 0;
	    }
	    mode = 1;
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
	public final void handleInput(final int code, boolean oneShot) {
		if (busy || oneShot) {
			target = code;
			pendingTarget = -1;
			dispatchState();
		} else {
			pendingTarget = code;
		}
		// This runs whether the main target was dispatched or queued. The fade keeps the position
		// copied here, so it stays put while the player moves.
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
	    // 16.16 fixed-point values are doubled and truncated to whole pixels. Player y 30.5
	    // (0x001E8000) becomes 61 and camera y 10.0 becomes 20, so screenY is 41.
	    final long worldX =(startPos.x * 8L) >> 2;
	    final long worldY = (startPos.y * 8L) >> 2;
	    final long camX = (pos.x * 8L) >> 2;
	    final long camY = (pos.y * 8L) >> 2;
	    final int screenX = (int)((worldX >> 16) - (camX >> 16));
	    final int screenY = (int)((worldY >> 16) - (camY >> 16));
	    final int sprW = (sprSize.x * 8 >> 2) >> 16;
        final int sprH = (sprSize.y * 8 >> 2) >> 16;

        // screenX and screenY are the bottom centre of the cull box. The box is twice the sprite
        // size, matching the doubled position scale.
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
					// Target 0 finishes and drops mode to 0 here, which lets a queued target start
					// on the next tick. Targets 1 to 4 and 6 keep mode 1 until they are replaced.
					if (idleTrack.advance(FrameTimer.tickMs)) {
						mode = 0;
					}
					break;
				case 1:
					// For target 1, pressTrack advances by the tick scaled by |vx| over the scaled
					// top run speed. Read as 16.16, a speed of a quarter of the top speed with a
					// 40 ms tick gives a 10 ms advance.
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
			// mode is set to 0 in the branch above, so the queued target starts one tick after the
			// track ended.
			if (pendingTarget != -1) {
				target = pendingTarget;
				pendingTarget = -1;
				dispatchState();
			}
		}
		// The fade runs in parallel with the main track whatever mode is.
		if (pending) {
			if (fadeTrack.advance(FrameTimer.tickMs)) {
				pending = false;
			}
		}
	}
}
