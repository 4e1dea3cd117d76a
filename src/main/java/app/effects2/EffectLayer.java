/*
 * Animates one two-layer sprite whose position is a slow drift plus a random sway, while a fade
 * interpolator rises from 8192 to 65536. advance moves both tweens and the fade and steps a small
 * state machine. State 0 waits for the full fade, then calls StageController.showHint and pauses
 * in state 2 for 1000 time units before drifting down in state 3. startFade instead sends the
 * sprite upwards in state 1. Callers poll isIdle, isFading and isBusy, and call syncLayers to draw
 * both layers at the fade value.
 */
package app.effects2;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.ease.Interpolator;
import app.ease.PointTween;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.mathutil.Lcg48Random;
import game.scene.stage2.StageController;

/**
 * Two-layer animated sprite that fades in at a drifting position with a random
 * sway and then moves off, either upwards via {@link #startFade()} or downwards
 * after a pause once fully faded in.
 */
public final class EffectLayer {

    /** Start position of the drift, x. */
    private static int baseWidth = 563;
    /** Start position of the drift, y. */
    private static int spreadX = 200;
    /** Range of the horizontal sway. */
    private static int minX = 32;
    private static int maxX = 132;
    /** Range of the vertical sway. */
    private static int offsetX = -80;
    private static int offsetY = 60;
    /** Set once the static values have been adjusted. */
    private static boolean initialized = false;

    private AnimationPlayer backLayer;
    private AnimationPlayer frontLayer;
    private PointTween drift;
    private PointTween sway;
    private Interpolator fade;
    private int state;
    private int elapsed;
    private int phaseTime;

    /**
     * The static positions are halved only on the first construction with ServiceConfig.paused
     * set, so later instances reuse the halved values.
     */
    public EffectLayer() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                baseWidth /= 2;
                spreadX /= 2;
                minX /= 2;
                maxX /= 2;
                offsetX /= 2;
                offsetY /= 2;
            }
        }

        AnimationSequence[] backSequences = new AnimationSequence[]{new AnimationSequence(1722, 2, 1, false), new AnimationSequence(1856, 4, 12, true)};
        this.backLayer = new AnimationPlayer(backSequences, false);
        AnimationSequence[] frontSequences = new AnimationSequence[]{new AnimationSequence(1722, 2, 1, false), new AnimationSequence(1851, 4, 12, true), new AnimationSequence(1851, 4, 12, true), new AnimationSequence(1855, 1, 12, true)};
        this.frontLayer = new AnimationPlayer(frontSequences, false);
        this.drift = new PointTween(baseWidth, spreadX, 60, 1);
        this.sway = new PointTween(0, 0, 300, 1);
        int swayX = MersenneTwister.nextIntInRange(minX, maxX);
        // Sway x has a magnitude drawn between minX and maxX, with its sign picked by a random
        // byte above 128. Sway y is drawn between offsetX and offsetY.
        this.sway.setTargets(Lcg48Random.nextByte() > 128 ? -swayX : swayX, MersenneTwister.nextIntInRange(offsetX, offsetY));
        this.frontLayer.tickCount = 2;
        // Both layers start at the drift start, so the first frame is drawn there before any sway
        // is added.
        this.frontLayer.setPosition(this.drift.getValue());
        this.backLayer.tickCount = 2;
        this.backLayer.setPosition(this.drift.getValue());
        this.backLayer.setSequence(1);
        this.fade = new Interpolator(8192, 300, 1);
        this.fade.setTarget(65536);
        this.frontLayer.setSequence(1);
        this.state = 0;
        this.elapsed = 0;
    }

    public final Point2D getFrontPosition() {
        return this.frontLayer.getPosition();
    }

    public final void syncLayers() {
        this.frontLayer.drawWithOpacity(this.fade.value);
        this.backLayer.drawWithOpacity(this.fade.value);
    }

    public final void advance(int delta) {
        this.elapsed += delta;
        // Layer positions are set from the tween values before the tweens update, so each drawn
        // position is one step behind the tweens.
        this.frontLayer.setPosition(this.drift.getValue().x + this.sway.getValue().x, this.drift.getValue().y + this.sway.getValue().y);
        this.frontLayer.advance(delta);
        this.backLayer.setPosition(this.drift.getValue().x + this.sway.getValue().x, this.drift.getValue().y + this.sway.getValue().y);
        this.backLayer.advance(delta);
        this.fade.update(delta);
        this.drift.update(delta);
        this.sway.update(delta);
        switch(this.state) {
            case 0:
                if (this.fade.value >= 65536) {
                    StageController.showHint();
                    this.frontLayer.setSequence(3);
                    this.backLayer.setSequence(0);
                    this.state = 2;
                    // Length of the pause: the downward drift starts only once elapsed passes this
                    // mark.
                    this.phaseTime = this.elapsed + 1000;
                }
                break;
            case 2:
                if (this.elapsed > this.phaseTime) {
                    Point2D position = this.frontLayer.getPosition();
                    // The new target keeps the current on-screen x, which includes the sway
                    // offset, and sends the sprite down to y 935.
                    this.drift.setTargets(position.x, 935);
                    this.state = 3;
                }
        }

    }

    public final boolean isIdle() {
        return this.state == 0;
    }

    public final void startFade() {
        this.frontLayer.setSequence(2);
        this.backLayer.setSequence(0);
        Point2D position = this.frontLayer.getPosition();
        // Moves the sprite up to y -167 from its current on-screen x. State 1 has no case in
        // advance, so the sprite just drifts until isBusy reports that it has stopped.
        this.drift.setTargets(position.x, -167);
        this.state = 1;
    }

    public final boolean isFading() {
        // True only during the pause that follows the full fade-in.
        return this.state == 2;
    }

    public final boolean isBusy() {
        // True once a sprite that was sent off, up or down, has stopped moving. It stays false
        // during the fade-in and the pause.
        return (this.state == 3 || this.state == 1) && !this.drift.isMoving();
    }
}
