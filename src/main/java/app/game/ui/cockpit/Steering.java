/*
 * Drives a round dial of eight ticks around CENTER_X, CENTER_Y. angleTracker, a Tween, holds the
 * dial angle: rotateTo and setTickAngle set its target, and each update steps it, queues actions
 * for crossed angles, turns the wheel and hub to it and picks activeTick. Each tick slides out to
 * tickRadius while active or lit and back otherwise, and setSideLit sets one of two ring alphas to
 * 255. draw shows everything only in mode 1 and reads tickValues, so setTickValue must have run
 * before.
 */
package app.game.ui.cockpit;

import app.core.state.ActionQueue;
import app.core.state.ServerConfig;
import b.a.a.d.p.polar.PolarPoint;
import app.geom2.Vector2i;
import app.interp.Tween;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.synth.table.TableStepper;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class Steering {
    public static int CENTER_X = 781;
    public static int CENTER_Y = 384;

    private static Viewport outerRing;
    private static Viewport glowRing;
    private static Viewport innerRing;
    private static Sprite wheelSprite;
    private static Viewport hubSprite;

    private static boolean initialized = false;
    private static boolean[] tickLit;

    private static Interpolator[] tickTimers;
    private static PolarPoint[] tickPaths;
    private static Viewport[] ticks;
    private static Vector2i[] labels;
    private static PolarPoint wheelSpinner;
    private static Tween angleTracker;

    private static int labelSize = 64;
    private static int tickRadius = 85;
    /**
     * Squared radii, 291 and 70, so inRing and isInside compare squared distances without a square
     * root.
     */
    private static int outerRadiusSq = 84681;
    private static int innerRadiusSq = 4900;
    private static int[] tickValues;

    /**
     * Eight ticks 45 degrees apart, starting at 22.
     */
    private static int[] tickAngles = new int[] {
        22,
        67,
        112,
        157,
        202,
        247,
        292,
        337
    };

    private static int mode;
    private static int activeTick = 0;
    private static TableStepper leftSmoother;
    private static TableStepper rightSmoother;

    /**
     * Wraps angles above -360 into 0..359, e.g. -30 gives 330 and 400 gives 40.
     */
    public static int getAngle() {
        return (angleTracker.getValue() + 360) % 360;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;

            if (ServerConfig.tutorialDone) {
                CENTER_X /= 2;
                CENTER_Y /= 2;
                tickRadius /= 2;
                labelSize /= 2;
            }
        }

        outerRing = new Viewport(8026);
        innerRing = new Viewport(8035);
        glowRing = new Viewport(8034);
        outerRing.setPosition(CENTER_X, CENTER_Y);
        innerRing.setPosition(CENTER_X, CENTER_Y);
        glowRing.setPosition(CENTER_X, CENTER_Y);

        hubSprite = new Viewport(8025);
        hubSprite.setPosition(CENTER_X, CENTER_Y);

        angleTracker = new Tween(0, 32, 4);

        PolarPoint polar = new PolarPoint(CENTER_X, CENTER_Y, 280, (short) 0);

        tickTimers = new Interpolator[tickAngles.length];
        tickPaths = new PolarPoint[tickAngles.length];
        ticks = new Viewport[tickAngles.length];
        labels = new Vector2i[tickAngles.length];
        tickLit = new boolean[tickAngles.length];

        for(int i = 0; i < tickAngles.length; i++) {
            // Tick 0 lands at polar angle -90 and each later tick 45 further, e.g. tick 2 at 112 -
            // 22 - 90 = 0.
            int angle = tickAngles[i] - tickAngles[0] - 90;
            polar.setAngle(angle);
            polar.setLength(280);

            int rotation = (angle + 180) % 360;

            tickTimers[i] = new Interpolator(0, 8);
            // Each tick path starts on the 280 circle and runs tickRadius along rotation; update
            // lengthens and shortens it through tickTimers.
            tickPaths[i] = new PolarPoint(polar.getTarget().x, polar.getTarget().y, tickRadius, (short) rotation);

            ticks[i] = new Viewport(8023);
            ticks[i].rotation = rotation;
            ticks[i].setOffset(tickPaths[i].getTarget());

            polar.setLength(121);
            labels[i] = new Vector2i(
                polar.getTarget().x - (labelSize / 2),
                polar.getTarget().y - 15
            );

            tickLit[i] = false;
        }

        leftSmoother = new TableStepper(15);
        rightSmoother = new TableStepper(15);

        wheelSpinner = new PolarPoint(CENTER_X, CENTER_Y, 291, (short) 0);

        wheelSprite = new Sprite((short) 16146);
    }

    public static void update(int time) {
        outerRing.advance();

        leftSmoother.advance((long) time);
        rightSmoother.advance((long) time);

        // setSideLit resets these smoothers to 255, and their values become the inner and glow
        // ring alphas.
        innerRing.alpha = leftSmoother.value;
        glowRing.alpha = rightSmoother.value;

        int previousAngle = angleTracker.getValue();
        angleTracker.step();

        int currentAngle = angleTracker.getValue();

        // A tick counts as crossed when it lies in the half-open span between the two angles, in
        // either direction: 60 to 70 and 70 to 60 both cross 67, and each crossing queues action
        // 1260.
        if (currentAngle != previousAngle) {
            for (int i = 0; i < tickAngles.length; i++) {
                if (
                    (tickAngles[i] < previousAngle && tickAngles[i] >= currentAngle) ||
                    (tickAngles[i] >= previousAngle && tickAngles[i] < currentAngle)
                ) {
                    ActionQueue.registerDefault(1260);
                }
            }
        }

        // The -90 matches the tick layout, so dial angle 0 points the wheel at tick 0 and each
        // setTickAngle target points it at the chosen tick.
        wheelSpinner.setAngle(angleTracker.getValue() - 90);
        wheelSprite.setPosition(wheelSpinner.getTarget());
        wheelSprite.rotation = angleTracker.getValue();
        wheelSprite.advance(time);

        hubSprite.rotation = angleTracker.getValue();
        hubSprite.advance();
        hubSprite.alpha = SceneController.fader.value;

        // activeTick is the first tick at or past the angle, wrapping to 0 above 337:
        // setTickAngle(2) targets 90, and 112 is the first tick at or above it, so tick 2 is
        // active.
        if (currentAngle <= tickAngles[tickAngles.length - 1]) {
            for (int i = 0; i < tickAngles.length; i++) {
                if (currentAngle <= tickAngles[i]) {
                    activeTick = i;
                    break;
                }
            }
        } else {
            activeTick = 0;
        }

        for (int i = 0; i < tickAngles.length; i++) {
            tickTimers[i].tick(time);
            tickPaths[i].setLength(tickTimers[i].value);
            ticks[i].setOffset(tickPaths[i].getTarget());
            ticks[i].advance();

            // The active tick and any lit tick extend to tickRadius; the rest retract to 0.
            if (i != activeTick && !tickLit[i]) {
                tickTimers[i].setTarget(0);
            } else {
                tickTimers[i].setTarget(tickRadius);
            }
        }

        // Crossing 160 in either direction queues action 1259.
        if (
            (previousAngle < 160 && currentAngle >= 160) ||
            (previousAngle >= 160 && currentAngle < 160)
        ) {
            ActionQueue.registerDefault(1259);
        }
    }

    public static void setTickValue(int index, int value) {
        // Allocated lazily on the first call; index must be 0 to 7.
        if (tickValues == null) {
            tickValues = new int[8];
        }

        tickValues[index] = value;
    }

    public static void setSideLit(boolean on) {
        // true resets the inner ring's smoother and lights the active tick until resetTicks; false
        // resets the glow ring's smoother.
        if (on) {
            leftSmoother.reset(255);
            ActionQueue.registerDefault(1261);
            tickLit[activeTick] = true;
        } else {
            rightSmoother.reset(255);
            ActionQueue.registerDefault(1265);
        }
    }

    /**
     * True only strictly between the two circles: a point 100 right of centre has 10000, which
     * lies between 4900 and 84681.
     */
    public static boolean inRing(int x, int y) {
        int dx = x - CENTER_X;
        int dy = y - CENTER_Y;
        int distanceSquared = (dy * dy) + (dx * dx);

        boolean inOuter = distanceSquared < outerRadiusSq;
        boolean inInner = distanceSquared < innerRadiusSq;

        return inOuter && !inInner;
    }

    public static int getActiveTick() {
        return activeTick;
    }

    public static void resetTicks() {
        angleTracker.setTarget(0);

        for (int i = 0; i < tickLit.length; i++) {
            tickLit[i] = false;
        }
    }

    public static void setMode(int m) {
        mode = m;
    }

    public static boolean isInside(int x, int y) {
        int dx = x - CENTER_X;
        int dy = y - CENTER_Y;

        return (dx * dx) + (dy * dy) < innerRadiusSq;
    }

    public static void release() {
    }

    /**
     * Shifts the current angle by 360 so the turn takes the short way: from 350 to 10, delta -340
     * resets current to -10, then it moves up 20.
     */
    public static void rotateTo(int angle) {
        int delta = angle - angleTracker.getCurrent();

        if (delta > 180) {
            angleTracker.reset(angleTracker.getCurrent() + 360);
        } else if (delta < -180) {
            angleTracker.reset(angleTracker.getCurrent() - 360);
        }

        angleTracker.setTarget(angle);
    }

    public static void draw() {
        if (mode == 1) {
            outerRing.drawCurrent();
            innerRing.drawCurrent();
            glowRing.drawCurrent();

            for (int i = 0; i < tickAngles.length; i++) {
                ticks[i].drawCurrent();
                FogGrid.drawText(
                    labels[i].x, labels[i].y,
                    labelSize, 30,
                    "" + tickValues[i],
                    6, 0, 99, true
                );
            }

            hubSprite.drawCurrent();
            wheelSprite.render();
        }
    }

    public static void setTickAngle(int tick) {
        // Tick i targets angle 45 times i, e.g. tick 3 targets 135.
        angleTracker.setTarget(tickAngles[tick] - tickAngles[0]);
    }

}
