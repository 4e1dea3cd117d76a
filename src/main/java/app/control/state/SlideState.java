/*
 * Animation player for the slide look with all ten timeline slots loaded: the action number picks
 * a timeline, setAction starts or queues it according to canInterrupt, tick plays it and promotes
 * the queued action when idle, and update draws it offset from the target. A separate trail
 * timeline, started by action 8 at the owner's position of that moment, plays and draws on top of
 * any action.
 */
package app.control.state;

import app.animation2.FrameTimer;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;
import app.map.tiles.CameraFollower;
import app.mathutil.EvtaNex;

public final class SlideState extends BaseState {
	/**
	 * mode 0 means idle and queuedAction -1 means nothing waits; canInterrupt keeps its default
	 * false, so a non-forced first request waits for the first idle tick.
	 */
	public SlideState(CarState owner) { // constructor
		this.owner = owner;
		this.mode = 0;
		this.counter = 0;
		this.action = 0; // ACTION_MOVE
		this.queuedAction = -1;
		this.pending = false;
		this.position = new Vec2();
		this.pageTimer = Timeline.load((short)12802);
		this.timelineB = Timeline.load((short)12806);
		this.timelineC = Timeline.load((short)12803);
		this.timelineD = Timeline.load((short)12807);
		this.timelineE = Timeline.load((short)12804);
		this.timelineF = Timeline.load((short)12805);
		this.timelineG = Timeline.load((short)12809);
		this.timelineH = Timeline.load((short)12808);
		this.timelineI = Timeline.load((short)12810);
		this.timelineJ = Timeline.load((short)12801);
		this.pageTimer.updateAudio(false);
		this.timelineB.updateAudio(false);
		this.timelineC.updateAudio(false);
		this.timelineD.updateAudio(false);
		this.timelineE.updateAudio(false);
		this.timelineF.updateAudio(false);
		this.timelineG.updateAudio(false);
		this.timelineH.updateAudio(false);
		this.timelineI.updateAudio(false);
		this.timelineJ.updateAudio(false);
	}

	/**
	 * The uninterruptible actions are 5, 7, 8 and 9; pageTimer serves both 1 and 2, so switching
	 * between them restarts the same timeline.
	 */
	private void runAction() { // restarts the timeline of the current action
		switch (this.action) {
		case 0: // ACTION_MOVE
			this.timelineF.seek(0);
			this.canInterrupt = true;
			break;
		case 1: // ACTION_TURN
			this.pageTimer.seek(0);
			this.canInterrupt = true;
			break;
		case 2: // ACTION_GAS
			this.pageTimer.seek(0);
			this.canInterrupt = true;
			break;
		case 3: // ACTION_POWER
			this.timelineC.seek(0);
			this.canInterrupt = true;
			break;
		case 4: // ACTION_TURBO
			this.timelineE.seek(0);
			this.canInterrupt = true;
			break;
		case 5: // ACTION_BREAK
			this.timelineD.seek(0);
			this.canInterrupt = false;
			break;
		case 6: // ACTION_DEFEAT
			this.timelineB.seek(0);
			this.canInterrupt = true;
			break;
		case 7: // ACTION_DUST
			this.timelineG.seek(0);
			this.canInterrupt = false;
			break;
		case 8: // ACTION_POWER2
			this.timelineH.seek(0);
			this.canInterrupt = false;
			break;
		case 9:
			this.timelineI.seek(0);
			this.canInterrupt = false;
			break;
		}
		// wrap back to zero on overflow
		this.counter += 1;
		// For example 2147483647 + 1 gives -2147483648, which becomes 0, so isAtLeast never
		// compares against a negative count.
		if (this.counter < 0) {
			this.counter = 0;
		}
		this.mode = 1;
	}

	@Override
	public final void reset() {
		this.pageTimer.seek(0);
		this.timelineB.seek(0);
		this.timelineC.seek(0);
		this.timelineD.seek(0);
		this.timelineE.seek(0);
		this.timelineF.seek(0);
		this.timelineG.seek(0);
		this.timelineH.seek(0);
		this.timelineI.seek(0);
		this.timelineJ.seek(0);
	}

	@Override
	public final void setAction(int newAction, boolean force) {
		// Only the latest blocked request is kept in queuedAction; an immediate switch discards
		// it.
		if (this.canInterrupt || force) { // switch now, otherwise queue
			this.action = newAction;
			this.queuedAction = -1;
			runAction();
		} else {
			this.queuedAction = newAction;
		}
		// Even when action 8 was only queued, the trail starts now from the owner's current
		// position.
		if (newAction == 8) { // ACTION_POWER2
			this.position.copyFrom(this.owner.position);
			this.timelineJ.seek(0);
			this.pending = true;
		}
	}

	@Override
	public final void update(Vec2 target) {
		final Vec2 carPos = this.owner.position;
		final Vec2 bounds = this.owner.bounds;
		// Multiplying by 4L works in long, so the product cannot overflow int before >>16 drops
		// the fraction; e.g. car y 10<<16 and target y 2<<16 give dy 40 - 8 = 32.
		final long carX = (carPos.vecX * 4L) >> 0;
		final long carY = (carPos.vecY * 4L) >> 0;
		final long targetX = (target.vecX * 4L) >> 0;
		final long targetY = (target.vecY * 4L) >> 0;
		final int dx = (int) ((carX >> 16) - (targetX >> 16));
		final int dy = (int) ((carY >> 16) - (targetY >> 16));
		final int w = ((bounds.vecX * 4 >> 0) >> 16);
		final int h = ((bounds.vecY * 4 >> 0) >> 16);
		// Culls with a box w wide centered on dx and h tall ending at dy; flip comes from
		// owner.mode, except action 9, which is always drawn unflipped.
		if (CameraFollower.isOnScreen(dx - (w >> 1), dy - h, w, h)) {
			final boolean flip = this.owner.mode == 0;
			switch (this.action) {
			case 0: // ACTION_MOVE
				this.timelineF.drawFlipped(dx, dy, flip);
				break;
			case 1: // ACTION_TURN
				this.pageTimer.drawFlipped(dx, dy, flip);
				break;
			case 2: // ACTION_GAS
				this.pageTimer.drawFlipped(dx, dy, flip);
				break;
			case 3: // ACTION_POWER
				this.timelineC.drawFlipped(dx, dy, flip);
				break;
			case 4: // ACTION_TURBO
				this.timelineE.drawFlipped(dx, dy, flip);
				break;
			case 5: // ACTION_BREAK
				this.timelineD.drawFlipped(dx, dy, flip);
				break;
			case 6: // ACTION_DEFEAT
				this.timelineB.drawFlipped(dx, dy, flip);
				break;
			case 7: // ACTION_DUST
				this.timelineG.drawFlipped(dx, dy, flip);
				break;
			case 8: // ACTION_POWER2
				this.timelineH.drawFlipped(dx, dy, flip);
				break;
			case 9: // ACTION_STOP
				this.timelineI.draw(dx, dy);
				break;
			}
		}
		if (this.pending) { // ACTION_POWER2 line effect
			final long ownX = (this.position.vecX * 4L) >> 0;
			final long ownY = (this.position.vecY * 4L) >> 0;
			this.timelineJ.draw((int) ((ownX >> 16) - (targetX >> 16)), (int) ((ownY >> 16) - (targetY >> 16)));
		}
	}

	@Override
	public final void tick() {
		// Action 0 ignores the result of advance and never returns to idle, unlike 5, 7, 8 and 9;
		// the actions that stay in mode 1 are all interruptible, so new requests reach them
		// directly.
		if (this.mode == 1) {
			switch (this.action) {
			case 0: // ACTION_MOVE
				this.timelineF.advance(FrameTimer.frameRate);
				break;

			case 1: { // ACTION_TURN: advance scaled by horizontal speed
				final Vec2 carPos = this.owner.position;
				final Vec2 vel = this.owner.getClampedVelocity();
				// Turn playback scales with |vecX| relative to speedG, so with vecX at 0 the step
				// is 0 and the timeline holds its frame.
				final int speed = EvtaNex.fixedMul(
						EvtaNex.fixedDiv(vel.vecX < 0 ? -vel.vecX : vel.vecX, this.owner.getSpeedG()), FrameTimer.frameRate << 16);
				this.pageTimer.advance(speed >> 16);
				break;
			}

			case 2: // ACTION_GAS
				this.pageTimer.advance(FrameTimer.frameRate);
				break;

			case 3: // ACTION_POWER
				this.timelineC.advance(FrameTimer.frameRate);
				break;

			case 4: // ACTION_TURBO
				this.timelineE.advance(FrameTimer.frameRate);
				break;

			case 5: // ACTION_BREAK
				if (this.timelineD.advance(FrameTimer.frameRate)) {
					this.mode = 0;
				}
				break;

			case 6: // ACTION_DEFEAT
				this.timelineB.advance(FrameTimer.frameRate);
				break;

			case 7: // ACTION_DUST
				if (this.timelineG.advance(FrameTimer.frameRate)) {
					this.mode = 0;
				}
				break;

			case 8: // ACTION_POWER2
				if (this.timelineH.advance(FrameTimer.frameRate)) {
					this.mode = 0;
				}
				break;

			case 9: // ACTION_STOP
				if (this.timelineI.advance(FrameTimer.frameRate)) {
					this.mode = 0;
				}
				break;

			default:
				break;
			}
		} else if (this.mode == 0 && this.queuedAction != -1) { // run the queued action once idle
			this.action = this.queuedAction;
			this.queuedAction = -1;
			runAction();
		}
		// The trail keeps its own timeline, so pending can end before or after the action that
		// started it.
		if (this.pending && this.timelineJ.advance(FrameTimer.frameRate)) { // check ACTION_POWER2
			this.pending = false;
		}
	}
}
