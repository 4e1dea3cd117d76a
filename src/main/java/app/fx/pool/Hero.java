/*
 * Animates one figure made of two sprite animators that always share a position: the sum of an
 * eased base point and an eased random offset. A scale curve grows from 8192 to 65536, and
 * syncSprites draws both sprites at that scale. In update the state moves from 0 to 2 to 3 by
 * itself. It calls StageController.onRelease when the curve completes and later eases the base
 * toward y 463. startHop instead sets state 1 and eases toward y -79, and callers poll isIdle,
 * isHopping and isBusy to read the state.
 */
package app.fx.pool;

import app.anim.curve.EasedPoint;
import app.anim.curve.EasedValue;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.stage.StageController;
import app.geometry.Point;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import app.util.LinearRandom;

public final class Hero {
	/**
	 * Layout values in screen units; the first Hero built halves all six when
	 * ServiceConfig.pendingSync is set, and later instances reuse the halved values.
	 */
	private static int homeX = 563;
	private static int homeY = 200;
	private static int jitterMinX = 32;
	private static int jitterMaxX = 132;
	private static int jitterMinY = -80;
	private static int jitterMaxY = 60;
	private static boolean configured = false;
	/**
	 * Tick count after which state 2 starts the descent; set to tick + 1000 when the scale curve
	 * completes.
	 */
	private int targetTime;
	private SpriteAnimator bodySprite;
	private SpriteAnimator hopSprite;
	private EasedPoint basePos;
	private EasedPoint offsetPos;
	private EasedValue hopCurve;
	/**
	 * 0 while hopCurve grows, 1 after startHop, 2 while waiting for targetTime, 3 while
	 * descending; update only moves it from 0 to 2 and from 2 to 3.
	 */
	private int state;
	private int tick;

	public Hero() {
		AnimationClip[] clips;
		if (!configured) {
			configured = true;
			if (ServiceConfig.pendingSync) {
				homeX /= 2;
				homeY /= 2;
				jitterMinX /= 2;
				jitterMaxX /= 2;
				jitterMinY /= 2;
				jitterMaxY /= 2;
			}
		}

		clips = new AnimationClip[] { new AnimationClip(1722, 2, 1, false), new AnimationClip(1856, 4, 12, true) };
		this.bodySprite = new SpriteAnimator(clips, false);
		clips = new AnimationClip[] { new AnimationClip(1722, 2, 1, false), new AnimationClip(1851, 4, 12, true),
				new AnimationClip(1851, 4, 12, true), new AnimationClip(1855, 1, 12, true)};
		this.hopSprite = new SpriteAnimator(clips, false);
		this.basePos = new EasedPoint(homeX, homeY, 60, 1);
		this.offsetPos = new EasedPoint(0, 0, 300, 1);
		int jitterX = MersenneTwister.nextRange(jitterMinX, jitterMaxX);
		// random side, random height
		this.offsetPos.setTargets(LinearRandom.nextByte() > 128 ? -jitterX : jitterX,
				MersenneTwister.nextRange(jitterMinY, jitterMaxY));
		this.hopSprite.offset = 2;
		this.hopSprite.moveTo(this.basePos.getCurrent());
		this.bodySprite.offset = 2;
		this.bodySprite.moveTo(this.basePos.getCurrent());
		this.bodySprite.play(1);
		// Scale starts at 8192, one eighth of the 65536 target that state 0 in update waits for.
		this.hopCurve = new EasedValue(8192, 300, 1);
		this.hopCurve.setTarget(65536);
		this.hopSprite.play(1);
		this.state = 0;
		this.tick = 0;
	}

	public final Point getBoard() {
		return this.hopSprite.getPosition();
	}

	public final void update(int delta) {
		// Both sprites are placed from the eased values as they stood before this call advances
		// them, so the drawn position trails the curves by one update.
		this.tick += delta;
		this.hopSprite.moveTo(this.basePos.getCurrent().x + this.offsetPos.getCurrent().x,
				this.basePos.getCurrent().y + this.offsetPos.getCurrent().y);
		this.hopSprite.tick(delta);
		this.bodySprite.moveTo(this.basePos.getCurrent().x + this.offsetPos.getCurrent().x,
				this.basePos.getCurrent().y + this.offsetPos.getCurrent().y);
		this.bodySprite.tick(delta);
		this.hopCurve.advance(delta);
		this.basePos.advance(delta);
		this.offsetPos.advance(delta);
		switch(this.state) {
			case 0:
				// Once the scale reaches 65536 the stage is notified, the clips switch, and the
				// figure holds for 1000 time units before descending.
				if (this.hopCurve.value >= 65536) {
					StageController.onRelease();
					this.hopSprite.play(3);
					this.bodySprite.play(0);
					this.state = 2;
					this.targetTime = this.tick + 1000;
					return;
				}
				break;
			case 2:
				// The descent keeps the sprite's current x and eases y to 463; state 3 has no
				// further transition in update.
				if (this.tick > this.targetTime) {
					Point position = this.hopSprite.getPosition();
					this.basePos.setTargets(position.x, 463);
					this.state = 3;
					return;
				}
				break;
			default:
				break;
		}

	}

	public final void syncSprites() {
		this.hopSprite.drawScaled(this.hopCurve.value);
		this.bodySprite.drawScaled(this.hopCurve.value);
	}

	public final boolean isIdle() {
		return this.state == 0;
	}

	/**
	 * Plays hop clip 2, puts the body on clip 0 and eases the base from its current x up to y -79;
	 * update never leaves state 1, so only isBusy reports its end.
	 */
	public final void startHop() {
		this.hopSprite.play(2);
		this.bodySprite.play(0);
		Point position = this.hopSprite.getPosition();
		this.basePos.setTargets(position.x, -79);
		this.state = 1;
	}

	public final boolean isHopping() {
		return this.state == 2;
	}

	/**
	 * True only once a move started by startHop or by the state 2 timeout has finished easing,
	 * that is, in state 1 or 3 with the base point at rest.
	 */
	public final boolean isBusy() {
		boolean leaving = this.state == 3 || this.state == 1;
		return leaving && !this.basePos.isMoving();
	}
}
