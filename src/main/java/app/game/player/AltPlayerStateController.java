package app.game.player;

import app.flow.CameraFollow;
import app.evtanex.EvtaNex;
import app.fx.tween.FrameTimer;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

/**
 Variant of PlayerStateController whose panning animations use two tracks:
 the first is drawn while the player's state is 0, the second otherwise.
*/
public final class AltPlayerStateController extends ScrollAxis {
	/**
	 * Both panning tracks are always rewound and advanced together, so either can be drawn at the
	 * same point in the sequence.
	 */
	private Track firstSprite;
	private Track secondSprite;
	
	/**
	 * Same state machine as PlayerStateController: target picks the track, phase 1 means it is
	 * running, and phase 0 lets a queued target start.
	 */
	public AltPlayerStateController(PlayerState p) {
		host = p;
		phase = 0;
		frames = 0;
		target = 0;
		pendingTarget = -1;
		// pendingTarget -1 means nothing is queued.
		pendingJump = false;
		position = new Vec2();

		firstSprite = Track.load((short) 12826);
		secondSprite = Track.load((short) 12825);
		zoomIn = Track.load((short) 12832);
		bounce = Track.load((short) 12831);
		stop = Track.load((short) 12830);
		lock = Track.load((short) 12827);
		pageSnap = Track.load((short) 12828);
		edgeSnap = Track.load((short) 12829);
		overscroll = Track.load((short) 12801);

		// Every track plays without triggering sounds.
		firstSprite.triggerSounds(false);
		secondSprite.triggerSounds(false);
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
		// until that track reports true from advance. The others leave busy set and are replaced
		// at once.
		switch (target) {
		case 0:
			pageSnap.seek(0);
			busy = true;
			break;
		case 1:
			firstSprite.seek(0);
			secondSprite.seek(0);
			busy = true;
			break;
		case 2:
			firstSprite.seek(0);
			secondSprite.seek(0);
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
		firstSprite.seek(0);
		secondSprite.seek(0);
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
		// starts at once and the queue is cleared.
		if (!busy && override == false) {
			pendingTarget = newTarget;
		}
		else {
			target = newTarget;
			pendingTarget = -1;
			applyState();
		}
		// Target 8 always snapshots the host position and restarts overscroll, even when only
		// queued.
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

		// Coordinates are widened to long before the scaling by 4 and the 16-bit shift, e.g. y
		// 131072 gives 8 pixels. Host and camera are truncated separately.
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

		// Bottom-centre anchor: with pdx 100 and xSize 20 the test starts at x 90.
		if (CameraFollow.isOnScreen(pdx - (xSize>>1), pdy - ySize, xSize, ySize)) {
			final boolean flip = (host.stateKind == 0) ? true : false;
			switch (target) {
			case 0:
				pageSnap.drawChannelsFlipped(pdx, pdy, flip);
				break;
			case 1:
				// Cases 1 and 2 choose a track by stateKind instead of mirroring one.
				if (host.stateKind == 0) {
					firstSprite.drawChannels(pdx, pdy);
				}
				else {
					secondSprite.drawChannels(pdx, pdy);
				}
				break;
			case 2:
				if (host.stateKind == 0) {
					firstSprite.drawChannels(pdx, pdy);
				}
				else {
					secondSprite.drawChannels(pdx, pdy);
				}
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
		}
		// The overscroll snapshot is drawn even when the host fails the on-screen test.
		if (pendingJump) {
			long ox = position.x * 4L;
			long oy = position.y * 4L;
			int odx = (int) ((ox >> 16) - (cx >> 16));
			int ody = (int) ((oy >> 16) - (cy >> 16));
			overscroll.drawChannels(odx, ody);
		}
	}

	//Advance the animation
	@Override
	public final void step() {
		if (phase == 1) {
			Vec2 p;
			Vec2 v;
			// Only targets 0, 5, 7, 8 and 9 return to phase 0, when advance reports true.
			switch (target) {
			case 0:
				if (pageSnap.advance(FrameTimer.frameCost)) {
					phase = 0;
				}
				break;
			case 1:
					p = host.position;
					v = host.velocityFor();
				// The sign of the horizontal speed is dropped, so the pan plays forward in either
				// direction. Its rate is the speed over the top run speed.
				final int coef = (v.x < 0) ? -v.x : v.x;
				//step by the speed over the top run speed, scaled by the frame cost
				final int advance = EvtaNex.mul(EvtaNex.div(coef, host.exit()),
						FrameTimer.frameCost << 16) >> 16;
				firstSprite.advance(advance);
				//second sprite shares the same timeline
				secondSprite.advance(advance);
				break;
			case 2:
					firstSprite.advance(FrameTimer.frameCost);
					secondSprite.advance(FrameTimer.frameCost);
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
			// A queued target starts on the step after phase reaches 0.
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
