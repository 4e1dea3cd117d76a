/*
 * Plays one set of the player's animation tracks: setTarget applies or queues a target, advance
 * restarts its track, step runs it by frame time and starts a queued target once idle, and track
 * draws it relative to a reference position. Targets 5, 7, 8 and 9 play to their end before a
 * non-forced target can replace them, and target 8 also plays overscroll at a snapshot of the host
 * position.
 */
package app.game.player;

import app.evtanex.EvtaNex;
import app.flow.CameraFollow;
import app.fx.tween.FrameTimer;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

/**
 * Axis with the full set of ten tracks; target 1 advances at a rate taken from
 * the player's horizontal speed relative to the maximum speed.
 */
public final class HorizontalAxis extends ScrollAxis {
	/**
	 * busy starts false, so the first non-forced setTarget only queues its target and the next
	 * step starts it.
	 */
	public HorizontalAxis(PlayerState p) {
		this.host = p;
		this.phase = PHASE_IDLE;
		this.frames = 0;
		this.target = 0;
		this.pendingTarget = -1;
		this.pendingJump = false;
		this.position = new Vec2();

		panX = Track.load((short) 12802);
		zoomIn = Track.load((short) 12806);
		bounce = Track.load((short) 12803);
		stop = Track.load((short) 12807);
		lock = Track.load((short) 12804);
		pageSnap = Track.load((short) 12805);
		edgeSnap = Track.load((short) 12809);
		edgeHold = Track.load((short) 12808);
		recenter = Track.load((short) 12810);
		overscroll = Track.load((short) 12801);

		panX.triggerSounds(false);
		zoomIn.triggerSounds(false);
		bounce.triggerSounds(false);
		stop.triggerSounds(false);
		lock.triggerSounds(false);
		pageSnap.triggerSounds(false);
		edgeSnap.triggerSounds(false);
		edgeHold.triggerSounds(false);
		recenter.triggerSounds(false);
		overscroll.triggerSounds(false);
	}

	/** Restarts the track of the current target, counts it and marks the axis active. */
	private void advance() {
		// Starts corresponding track animation based on target type.
		switch (target) {
			// When busy is true, the next setTarget replaces this target at once. When it is false
			// (targets 5, 7, 8 and 9), a non-forced target waits in pendingTarget instead.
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
		// If the count wraps to a negative value, it restarts at 0.
		frames++;
		if (frames < 0) {
			frames = 0;
		}
		phase = PHASE_ACTIVE;
	}

	@Override
	public final void reset() {
		// Target, phase, busy and the queue are left unchanged.
		panX.seek(0);
		zoomIn.seek(0);
		bounce.seek(0);
		stop.seek(0);
		lock.seek(0);
		pageSnap.seek(0);
		edgeSnap.seek(0);
		edgeHold.seek(0);
		recenter.seek(0);
		overscroll.seek(0);
	}

	@Override
	public final void setTarget(int t, boolean force) {
		// Example: with target 5 running, setTarget(3, false) stores 3, and once stop finishes a
		// later step starts 3. A second queued target overwrites the first.
		if (busy || force) {
			target = t;
			pendingTarget = -1;
			advance();
		} else {
			pendingTarget = t;
		}
		// This also runs when the target was only queued.
		if (t == 8) {
			position.copyFrom(host.position);
			overscroll.seek(0);
			pendingJump = true;
		}
	}

	@Override
	public final void track(Vec2 cachedLastPosition) {
		Vec2 t = host.position;
		Vec2 p = host.hitBox;

		// Scaling by 4 is done in long, so large coordinates cannot overflow int.
		long tx = t.x * 4L >> 0;
		long ty = t.y * 4L >> 0;
		long cx = cachedLastPosition.x * 4L >> 0;
		long cy = cachedLastPosition.y * 4L >> 0;
		int x0 = (int) ((tx >> 16) - (cx >> 16));
		int y0 = (int) ((ty >> 16) - (cy >> 16));
		int width = p.x * 4 >> 0 >> 16;
		int height = p.y * 4 >> 0 >> 16;

		// The box is centred on x0 and spans y0 - height to y0. When it is off screen, the
		// target's track is not drawn.
		if (CameraFollow.isOnScreen(x0 - (width >> 1), y0 - height, width, height)) {
			// Tracks are mirrored while stateKind is 0; target 9 is never mirrored.
			boolean flip = host.stateKind == 0;
			switch (target) {
				case 0:
					pageSnap.drawChannelsFlipped(x0, y0, flip);
					break;
				case 1:
					panX.drawChannelsFlipped(x0, y0, flip);
					break;
				case 2:
					panX.drawChannelsFlipped(x0, y0, flip);
					break;
				case 3:
					bounce.drawChannelsFlipped(x0, y0, flip);
					break;
				case 4:
					lock.drawChannelsFlipped(x0, y0, flip);
					break;
				case 5:
					stop.drawChannelsFlipped(x0, y0, flip);
					break;
				case 6:
					zoomIn.drawChannelsFlipped(x0, y0, flip);
					break;
				case 7:
					edgeSnap.drawChannelsFlipped(x0, y0, flip);
					break;
				case 8:
					edgeHold.drawChannelsFlipped(x0, y0, flip);
					break;
				case 9:
					recenter.drawChannels(x0, y0);
					break;
			}
		}

		if (pendingJump) {
			long px = position.x * 4L >> 0;
			long py = position.y * 4L >> 0;
			int ox = (int) ((px >> 16) - (cx >> 16));
			int oy = (int) ((py >> 16) - (cy >> 16));
			overscroll.drawChannels(ox, oy);
		}
	}

	@Override
	public final void step() {
		// Advance the current track by this frame's time.
		if (phase == PHASE_ACTIVE) {
			switch (target) {
				case 0:
					pageSnap.advance(FrameTimer.frameCost);
					break;
				case 1:
					// The rate is frameCost scaled by |vx| / host.exit() in 16.16 fixed point.
					// With vx at half the maximum, the ratio is 0x8000; times 20 << 16 that gives
					// 10 << 16, so panX moves 10 instead of 20.
					Vec2 vel = host.velocityFor();
					Vec2 pos = host.position;
					int vx = vel.x;
					if (vx < 0) {
						vx = -vx;
					}
					int speed = EvtaNex.div(vx, host.exit());
					speed = EvtaNex.mul(speed, FrameTimer.frameCost << 16);
					speed >>= 16;
					panX.advance(speed);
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
					// Only targets 5, 7, 8 and 9 go back to idle, and a queued target or
					// hasSettled needs the axis to be idle.
					if (stop.advance(FrameTimer.frameCost)) {
						phase = PHASE_IDLE;
					}
					break;
				case 6:
					zoomIn.advance(FrameTimer.frameCost);
					break;
				case 7:
					if (edgeSnap.advance(FrameTimer.frameCost)) {
						phase = PHASE_IDLE;
					}
					break;
				case 8:
					if (edgeHold.advance(FrameTimer.frameCost)) {
						phase = PHASE_IDLE;
					}
					break;
				case 9:
					if (recenter.advance(FrameTimer.frameCost)) {
						phase = PHASE_IDLE;
					}
					break;
			}
		} else if (phase == PHASE_IDLE && pendingTarget != -1) {
			target = pendingTarget;
			pendingTarget = -1;
			advance();
		}
		// Extra track started by target 8.
		if (pendingJump) {
			// overscroll runs regardless of phase.
			if (overscroll.advance(FrameTimer.frameCost)) {
				pendingJump = false;
			}
		}
	}
}
