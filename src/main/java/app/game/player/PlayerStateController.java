package app.game.player;

import app.flow.CameraFollow;
import app.evtanex.EvtaNex;
import app.fx.tween.FrameTimer;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

/**
 * Drives one player's animation tracks as a small state machine. target picks the track, phase 1
 * means that track is running, and phase 0 lets a queued target start.
 */
public final class PlayerStateController extends ScrollAxis  {
	public PlayerStateController(PlayerState p) {
		host = p;
		phase = 0;
		frames = 0;
		target = 0;
		// -1 means no target is queued.
		pendingTarget = -1;
		pendingJump = false;
		position = new Vec2();

		panX = Track.load((short) 12818);
		zoomIn = Track.load((short) 12822);
		bounce = Track.load((short) 12824);
		stop = Track.load((short) 12823);
		lock = Track.load((short) 12819);
		pageSnap = Track.load((short) 12820);
		edgeSnap = Track.load((short) 12821);
		overscroll = Track.load((short) 12801);

		// Every track plays without triggering sounds.
		panX.triggerSounds(false);
		zoomIn.triggerSounds(false);
		bounce.triggerSounds(false);
		stop.triggerSounds(false);
		lock.triggerSounds(false);
		pageSnap.triggerSounds(false);
		edgeSnap.triggerSounds(false);
		overscroll.triggerSounds(false);
	}

	private void applyState() {
		// Targets 5, 7, 8 and 9 clear busy, so later non-override requests wait in pendingTarget
		// until that track reports true from advance. The other targets leave busy set, so the
		// next request replaces them at once.
		switch (target) {
		case 0:
			pageSnap.seek(0);
			busy = true;
			break;
		case 1:
			panX.seek(0);
			busy = true;
			break;
		case 2:
			panX.seek(0);
			busy = true;
			break;
		case 3:
			bounce.seek(0);
			busy = true;
			break;
		case 4:
			lock.seek(0);
			busy = true;
			break;
		case 5:
			stop.seek(0);
			busy = false;
			break;
		case 6:
			zoomIn.seek(0);
			busy = true;
			break;
		case 7:
			edgeSnap.seek(0);
			busy = false;
			break;
		case 8:
			edgeHold.seek(0);
			busy = false;
			break;
		case 9:
			recenter.seek(0);
			busy = false;
			break;
		}
		++frames;
		//wrap the counter back to zero on overflow
		if (frames < 0)
			frames = 0;
		phase = 1;
	}


	//rewind all animation tracks
	@Override
	public final void reset() {
		panX.seek(0);
		zoomIn.seek(0);
		bounce.seek(0);
		stop.seek(0);
		lock.seek(0);
		pageSnap.seek(0);
		edgeSnap.seek(0);
		overscroll.seek(0);
	}

	//If possible, change the running tween/keyframe sequence, or queue up something.
	@Override
	public final void setTarget(int newTarget, boolean override) {
		// A request is queued only when not busy and not overriding. Otherwise the new track
		// rewinds and starts at once, and anything queued is dropped.
		if (!busy && override == false) {
			pendingTarget = newTarget;
		}
		else {
			target = newTarget;
			pendingTarget = -1;
			applyState();
		}
		// Target 8 always snapshots the host position and restarts overscroll, even when the
		// request was only queued. The overscroll stays at that snapshot rather than following the
		// host.
		if (newTarget == 8) {
			position.copyFrom(host.position);
			overscroll.seek(0);
			pendingJump = true;
		}
	}

	//Draw the running sequence at the host's position, relative to the camera
	@Override
	public final void track(Vec2 camera) {
		final Vec2 p = host.position;
		final Vec2 box = host.hitBox;

		// Coordinates are widened to long before the scaling by 4 and the 16-bit shift, e.g. x
		// 65536 gives 4 pixels. Host and camera are truncated separately, then subtracted.
		final long px = p.x * 4L;
		final long py = p.y * 4L;
		final long cx = camera.x * 4L;
		final long cy = camera.y * 4L;

		//screen offset from the camera
		final int pdx = (int) ((px >> 16) - (cx >> 16));
		final int pdy = (int) ((py >> 16) - (cy >> 16));
		//get the dimensions on screen
		int xSize = box.x * 4 >> 16;
		int ySize = box.y * 4 >> 16;

		// The box is anchored at bottom-centre. With pdx 100 and xSize 20 the test starts at x 90
		// and reaches ySize above pdy.
		if (CameraFollow.isOnScreen(pdx - (xSize>>1), pdy - ySize, xSize, ySize)) {
			// Tracks are mirrored while stateKind is 0.
			final boolean flip = (host.stateKind == 0) ? true : false;
			switch (target) {
			case 0:
				pageSnap.drawChannelsFlipped(pdx, pdy, flip);
				break;
			case 1:
				panX.drawChannelsFlipped(pdx, pdy, flip);
				break;
			case 2:
				panX.drawChannelsFlipped(pdx, pdy, flip);
				break;
			case 3:
				bounce.drawChannelsFlipped(pdx, pdy, flip);
				break;
			case 4:
				lock.drawChannelsFlipped(pdx, pdy, flip);
				break;
			case 5:
				stop.drawChannelsFlipped(pdx, pdy, flip);
				break;
			case 6:
				zoomIn.drawChannelsFlipped(pdx, pdy, flip);
				break;
			case 7:
				edgeSnap.drawChannelsFlipped(pdx, pdy, flip);
				break;
			case 8:
				edgeHold.drawChannelsFlipped(pdx, pdy, flip);
				break;
			}
			if (pendingJump) {
				long ox = position.x * 4L;
				long oy = position.y * 4L;
				int odx = (int) ((ox >> 16) - (cx >> 16));
				int ody = (int) ((oy >> 16) - (cy >> 16));
				overscroll.drawChannels(odx, ody);
			}
		}
	}

	//Advance the animation
	@Override
	public final void step() {
		if (phase == 1) {
			// Only targets 0, 5, 7, 8 and 9 return to phase 0, when advance reports true. The
			// others keep running until a new target replaces them.
			switch (target) {
			case 0:
				if (pageSnap.advance(FrameTimer.frameCost)) {
					phase = 0;
				}
				break;
			case 1:
					Vec2 p = host.position;
					Vec2 v = host.velocityFor();
				// The sign of the horizontal speed is dropped, so the pan plays forward whichever
				// way the host moves. Its rate is the speed over the top run speed.
				final int coef = (v.x < 0) ? -v.x : v.x;
				//step by the speed over the top run speed, scaled by the frame cost
				final int advance = EvtaNex.mul(EvtaNex.div(coef, host.exit()),
						FrameTimer.frameCost << 16) >> 16;
				panX.advance(advance);
				break;
			case 2:
				panX.advance(FrameTimer.frameCost);
				break;
			case 3:
				bounce.advance(FrameTimer.frameCost);
				break;
			case 4:
				lock.advance(FrameTimer.frameCost);
				break;
			case 5:
				if (stop.advance(FrameTimer.frameCost))
					phase = 0;
				break;
			case 6:
				zoomIn.advance(FrameTimer.frameCost);
				break;
			case 7:
				if (edgeSnap.advance(FrameTimer.frameCost)) {
					phase = 0;
				}
				break;
			case 8:
				if (edgeHold.advance(FrameTimer.frameCost)) {
					phase = 0;
				}
				break;
			case 9:
				if (recenter.advance(FrameTimer.frameCost))
					phase = 0;
			}
		}
		else if (phase == 0 && pendingTarget != -1) {
			// A queued target starts on the step after phase reaches 0, not on the same one.
			target = pendingTarget;
			pendingTarget = -1;
			applyState();
		}
		if (pendingJump) {
			//stop drawing the overscroll track once it has finished
			if (overscroll.advance(FrameTimer.frameCost))
				pendingJump = false;
		}
	}
}
