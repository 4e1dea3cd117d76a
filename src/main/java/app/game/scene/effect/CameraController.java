/*
 * Moves a main sprite and its shadow together, placing both at a base point plus a random drift,
 * and draws them with a value that ramps from 8192 to 65536. The constructor picks the drift
 * target and starts every ramp. update must then run each frame to advance them, and updateSprites
 * draws. A state field runs the sequence: 0 while the ramp rises; 2 for a wait of 1000 time units
 * after it peaks and ScenePhases.onMissed is raised; then 3 as the base point slides to y 935.
 * beginLeave instead sets state 1 and slides to y -167.
 */
package app.game.scene.effect;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.evtanex.LcgRandom;
import app.game.scene.flow.ScenePhases;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.interpolation.PointInterpolator;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;

public final class CameraController {
	private static int startRadius = 563;
	private static int endRadius = 200;
	private static int phaseDurationMin = 32;
	private static int phaseDurationMax = 132;
	private static int speedMin = -80;
	private static int speedMax = 60;
	/**
	 * Static, so the tutorialDone halving of the tuning values above happens at most once per
	 * class load; e.g. startRadius 563 becomes 281 and speedMin -80 becomes -40.
	 */
	private static boolean configured = false;
	/**
	 * elapsedTime value after which state 2 gives way to state 3.
	 */
	private int phaseDeadline;
	private AnimatedSprite shadowSprite;
	private AnimatedSprite mainSprite;
	private PointInterpolator cameraPos;
	private PointInterpolator shakePos;
	private Interpolator zoomRamp;
	private int state;
	private int elapsedTime;

	public CameraController() {
		if (!configured) {
			configured = true;
			if (ServerConfig.tutorialDone) {
				startRadius /= 2;
				endRadius /= 2;
				phaseDurationMin /= 2;
				phaseDurationMax /= 2;
				speedMin /= 2;
				speedMax /= 2;
			}
		}
		// The shadow has two frames and the main sprite four. Index 1 is selected for both below,
		// and the miss and leave transitions switch to other indices.
		AnimationFrame frames[] = { new AnimationFrame(1722, 2, 1, false), new AnimationFrame(1856, 4, 12, true) };
		shadowSprite = new AnimatedSprite(frames, false);
		AnimationFrame mainFrames[] = { new AnimationFrame(1722, 2, 1, false),
				new AnimationFrame(1851, 4, 12, true), new AnimationFrame(1851, 4, 12, true),
				new AnimationFrame(1855, 1, 12, true) };
		mainSprite = new AnimatedSprite(mainFrames, false);
		// The base point starts at (startRadius, endRadius) and the drift point at the origin;
		// update adds the two.
		cameraPos = new PointInterpolator(startRadius, endRadius, 60, 1);
		shakePos = new PointInterpolator(0, 0, 300, 1);
		// Drift x gets a random magnitude between the phase duration bounds and is negated when
		// the LCG byte exceeds 128, so the drift can go either way. Drift y comes from the speed
		// bounds.
		int duration = MersenneRandom.nextRange(phaseDurationMin, phaseDurationMax);
		int speed = LcgRandom.nextByte() > 128 ? -duration : duration;
		int jitter = MersenneRandom.nextRange(speedMin, speedMax);
		shakePos.setTargets(speed, jitter);
		mainSprite.flags = 2;
		mainSprite.setPosition(cameraPos.current());
		shadowSprite.flags = 2;
		shadowSprite.setPosition(cameraPos.current());
		shadowSprite.setNextIndex(1);
		// Reaching 65536 is what ends state 0 in update.
		zoomRamp = new Interpolator(8192, 300, 1);
		zoomRamp.setTarget(65536);
		mainSprite.setNextIndex(1);
		state = 0;
		elapsedTime = 0;
	}

	public final Vector2i getSpritePosition() {
		return mainSprite.getPosition();
	}

	public final void updateSprites() {
		mainSprite.drawWithColor(zoomRamp.value);
		shadowSprite.drawWithColor(zoomRamp.value);
	}

	public final void update(int dt) {
		elapsedTime += dt;
		// Positions use the base and drift values from before this frame's ticks below, so the
		// sprites trail the interpolators by one update.
		mainSprite.setPosition(cameraPos.current().x + shakePos.current().x,
				cameraPos.current().y + shakePos.current().y);
		mainSprite.update(dt);
		shadowSprite.setPosition(cameraPos.current().x + shakePos.current().x,
				cameraPos.current().y + shakePos.current().y);
		shadowSprite.update(dt);
		zoomRamp.tick(dt);
		cameraPos.tick(dt);
		shakePos.tick(dt);
		switch (state) {
		case 0:
			if (zoomRamp.value >= 65536) {
				// Raised at most once per instance, since state leaves 0 here and nothing sets it
				// back.
				ScenePhases.onMissed();
				mainSprite.setNextIndex(3);
				shadowSprite.setNextIndex(0);
				state = 2;
				phaseDeadline = elapsedTime + 1000;
			}
			break;
		case 2: // waiting
			if (elapsedTime > phaseDeadline) {
				Vector2i pos = mainSprite.getPosition();
				// Keeps the sprite's current x, which already includes the drift offset, and
				// slides the base point to y 935.
				cameraPos.setTargets(pos.x, 935);
				state = 3;
			}
			break;
		}
	}

	public final boolean isIdle() {
		return state == 0;
	}

	/**
	 * Works from any state. Once state is 1, update has no case for it, so the pending miss
	 * sequence never runs and only the slide to y -167 proceeds.
	 */
	public final void beginLeave() {
		mainSprite.setNextIndex(2);
		shadowSprite.setNextIndex(0);
		Vector2i pos = mainSprite.getPosition();
		cameraPos.setTargets(pos.x, -167);
		state = 1;
	}

	public final boolean isWaiting() {
		return state == 2;
	}

	/**
	 * True only after a leave (1) or fall (3) slide has stopped moving; false in states 0 and 2.
	 */
	public final boolean isBusy() {
		return (state == 3 || state == 1) && !cameraPos.isMoving();
	}
}
