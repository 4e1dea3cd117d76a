/*
 * Drives a compass dial with eight tick marks from static state. create builds the needle, rim
 * sprite and per-tick sprites, timers and paths around CENTER_X and CENTER_Y. Each update steps
 * the eased heading, queues sounds when it crosses tick angles or 160, picks the tick under the
 * heading, and extends that tick and any lit ones while retracting the rest. selectTick, turnTo,
 * clear and pulseTick only set targets, which update then follows. draw shows the dial only while
 * value is 1, as ModeSwitcher sets it.
 */
package app.game.overlay;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.ServiceConfig;
import app.anim.curve.EasedValue;
import app.geometry.Point;
import app.geometry.heading.AimVector;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import synth.envelope.EnvelopeGenerator;
import app.util.animation.SmoothValue;
import app.view.camera.Viewport;

public final class CompassDial {
    private static Viewport north;
    private static Viewport east;
    private static Viewport south;
    private static Viewport needle;
    private static SmoothValue heading;
    private static EnvelopeGenerator turnSmoother;
    private static EnvelopeGenerator jumpSmoother;

    private static Viewport[] tickSprites;
    private static Point[] tickLabels;
    private static EasedValue[] tickTimers;
    private static AimVector[] tickPaths;

    private static boolean[] tickLit;

    private static AnimatedActor rimSprite;
    private static AimVector pathHeading;

    /**
     * The eight angles are 45 degrees apart starting at 22. Heading targets are these angles minus
     * 22, so selectTick(i) aims at i*45.
     */
    private static int[] TICK_ANGLES = {22, 67, 112, 157, 202, 247, 292, 337
    };

    private static int[] tickValues;

    public static int CENTER_X = 781;
    public static int CENTER_Y = 384;
    private static int NEEDLE_RADIUS = 85;
    private static int LABEL_SIZE = 32 + 32;
    /**
     * Squared radii are compared against squared distances, so the hit tests need no square root.
     */
    private static int INNER_RADIUS_SQ = 35 * 35;
    private static int OUTER_RADIUS_SQ = 146 * 146;
    /**
     * Guards the one-time halving below. create rebuilds every object on each call, but the
     * constants must shrink only once.
     */
    private static boolean initialized = false;
    private static int selectedTick = 0;
    private static int value;

    /**
     * Adding 360 keeps slightly negative unwrapped values positive: a display value of -30 gives
     * 330. A value below -360, such as -400, still comes out negative (-40).
     */
    public static int headingDegrees() {
        return (heading.getDisplayValue() + 360) % 360;
    }

    public static void create() {
        if (!initialized) {
            initialized = true;

            if (ServiceConfig.pendingSync) {
                CENTER_X = CENTER_X / 2;
                CENTER_Y = CENTER_Y / 2;
                NEEDLE_RADIUS = NEEDLE_RADIUS / 2;
                LABEL_SIZE = LABEL_SIZE / 2;
            }
        }

        north = new Viewport(8026);
        east = new Viewport(8035);
        south = new Viewport(8034);
        north.setPosition(CENTER_X, CENTER_Y);
        east.setPosition(CENTER_X, CENTER_Y);
        south.setPosition(CENTER_X, CENTER_Y);
        needle = new Viewport(8025);
        needle.setPosition(CENTER_X, CENTER_Y);
        heading = new SmoothValue(0,
                32,
                4);
        AimVector aimHelper = new AimVector(CENTER_X, CENTER_Y, 141, (short) 0);
        tickTimers = new EasedValue[TICK_ANGLES.length];
        tickPaths = new AimVector[TICK_ANGLES.length];
        tickSprites = new Viewport[TICK_ANGLES.length];
        tickLabels = new Point[TICK_ANGLES.length];
        tickLit = new boolean[TICK_ANGLES.length];

        for (int index = 0; index < TICK_ANGLES.length; index++) {
            // Tick i sits at i*45 - 90 degrees, so index 0 is at -90 and index 7 at 225. Its
            // sprite faces (angle+180)%360, which is 90 for index 0 and 45 for index 7. Its path
            // starts 141 out along angle.
            int angle = TICK_ANGLES[index] - TICK_ANGLES[0] - 90;
            aimHelper.setAngle(angle);
            aimHelper.setDistance(141);
            int normalizedAngle = (angle + 180) % 360;
            // Timers start at 0, so every tick begins retracted and extends only once update
            // targets NEEDLE_RADIUS.
            tickTimers[index] = new EasedValue(0, 8);
            tickPaths[index] = new AimVector(aimHelper.copyTarget().x, aimHelper.copyTarget().y, NEEDLE_RADIUS,
                    (short) normalizedAngle);
            tickSprites[index] = new Viewport(8023);
            tickSprites[index].rotation = normalizedAngle;
            tickSprites[index].setPosition(tickPaths[index].copyTarget());
            aimHelper.setDistance(60);
            // Labels sit 60 out along the tick angle, shifted left by half of LABEL_SIZE and up by
            // 7.
            tickLabels[index] = new Point(aimHelper.copyTarget().x - LABEL_SIZE / 2, aimHelper.copyTarget().y - 7);
            tickLit[index] = false;
        }

        turnSmoother = new EnvelopeGenerator(15);
        jumpSmoother = new EnvelopeGenerator(15);
        pathHeading = new AimVector(CENTER_X, CENTER_Y, 146, (short) 0);
        rimSprite = new AnimatedActor((short) 16146);
    }

    public static void update(int time) {
        north.commitSelection();

        turnSmoother.advance(time);
        jumpSmoother.advance(time);

        east.alpha = turnSmoother.currentLevel;
        south.alpha = jumpSmoother.currentLevel;
        int prevAngle = heading.getDisplayValue();
        heading.step();
        int currentAngle = heading.getDisplayValue();
        // Play a tick sound for every tick mark the heading passed this step
        if (currentAngle != prevAngle) {
            for (int index = 0; index < TICK_ANGLES.length; index++) {
                // Example: stepping from 20 to 30 passes 22 through the second clause and queues
                // one sound. Stepping back from 30 to 20 matches the first clause and queues one
                // too.
                if ((TICK_ANGLES[index] < prevAngle && TICK_ANGLES[index] >= currentAngle)
                        || (TICK_ANGLES[index] >= prevAngle && TICK_ANGLES[index] < currentAngle)) {
                    ActionQueue.scheduleWithDefault(1260);
                }
            }
        }
        // The rim sprite rides a circle of radius 146 at the heading minus 90, and is rotated by
        // the heading itself.
        int rimAngle = heading.getDisplayValue() - 90;
        pathHeading.setAngle(rimAngle);
        rimSprite.setWorldPos(pathHeading.copyTarget());
        rimSprite.rotation = heading.getDisplayValue();
        rimSprite.advance(time);
        needle.rotation = heading.getDisplayValue();
        needle.commitSelection();
        // The needle's alpha follows FrameStepper.camera, which ModeSwitcher eases to 0 or 255.
        needle.alpha = FrameStepper.camera.value;
        // The selected tick is the first tick angle at or above the heading, and anything above
        // 337 wraps to tick 0. Example: selectTick(2) targets 90, and once the heading reaches it,
        // 90 <= 112 selects index 2.
        if (currentAngle <= TICK_ANGLES[TICK_ANGLES.length - 1]) {
            for (int index = 0; index < TICK_ANGLES.length; index++) {
                if (currentAngle <= TICK_ANGLES[index]) {
                    selectedTick = index;
                    break;
                }
            }
        } else {
            selectedTick = 0;
        }

        for (int index = 0; index < TICK_ANGLES.length; index++) {

            tickTimers[index].advance(time);
            tickPaths[index].setDistance(tickTimers[index].value);
            tickSprites[index].setPosition(tickPaths[index].copyTarget());
            tickSprites[index].commitSelection();
            // Targets are set after the timer advances, so a change of selection starts moving on
            // the next update.
            if (index != selectedTick && !tickLit[index]) {
                tickTimers[index].setTarget(0);
            } else {
                tickTimers[index].setTarget(NEEDLE_RADIUS);
            }
        }

        // Crossing 160 in either direction queues its own sound, separate from the tick sounds.
        if ((prevAngle < 160 && currentAngle >= 160) || (prevAngle >= 160 && currentAngle < 160)) {
            ActionQueue.scheduleWithDefault(1259);
        }
    }

    public static void dispose() {
    }

    public static void draw() {
        // Only value 1 draws. tickValues must have been filled through setTickValue first, since
        // draw reads one entry per tick.
        if (value == 1) {
            north.renderHome();
            east.renderHome();
            south.renderHome();

            for (int i = 0; i < tickSprites.length; i++) {
                tickSprites[i].renderHome();
                SpriteCache.drawText(
                        tickLabels[i].x,
                        tickLabels[i].y,

                        LABEL_SIZE, 15, tickValues[i]+"", 6, 0, 99, true
                );
            }
            needle.renderHome();

            rimSprite.drawAtOrigin();
        }
    }

    public static void selectTick(int index) {
        // Example: index 3 targets 157 - 22 = 135.
        heading.setTarget(TICK_ANGLES[index] - TICK_ANGLES[0]);
    }

    public static void turnTo(int angle) {
        // Unwrap the current value so the dial turns the short way round
        int diff = (angle - heading.getValue());
        if (diff > 180) {
            heading.reset(heading.getValue() + 360);
        } else if (diff < -180) {
            heading.reset(heading.getValue() - 360);
        }

        heading.setTarget(angle);

    }

    public static void clear() {
        // Lit ticks stay extended until this unlights them.
        heading.setTarget(0);

        for (int i = 0; i < tickLit.length; i++) {

            tickLit[i] = false;
        }
    }

    public static void pulseTick(boolean up) {
        // The up branch restarts turnSmoother at 255, which drives east's alpha, and lights the
        // selected tick. The other branch restarts jumpSmoother, which drives south's alpha.
        if (up) {
            turnSmoother.reset(255);
            ActionQueue.scheduleWithDefault(1261);
            tickLit[selectedTick] = true;
        } else {
            jumpSmoother.reset(255);
            ActionQueue.scheduleWithDefault(1265);
        }
    }

    public static int selectedTickIndex() {
        return selectedTick;
    }

    /**
     * True strictly between the inner radius of 35 and the outer radius of 146. A point 100 right
     * of centre gives 10000, which is below 21316 and not below 1225, so it counts as inside the
     * ring.
     */
    public static boolean inRing(int mx, int my) {
        boolean outer = ((mx - CENTER_X)
                * (mx - CENTER_X)
                + (my - CENTER_Y)
                * (my - CENTER_Y)
                < OUTER_RADIUS_SQ);
        boolean inner = (mx - CENTER_X)
                * (mx - CENTER_X)
                + (my - CENTER_Y)
                * (my - CENTER_Y)
                < INNER_RADIUS_SQ;
        return outer && !inner;
    }

    public static boolean inCircle(int mx, int my) {

        return (mx - CENTER_X)
                * (mx - CENTER_X)
                + (my - CENTER_Y)
                * (my - CENTER_Y)
                < INNER_RADIUS_SQ;
    }

    public static void setValue(int value) {
        CompassDial.value = value;
    }

    public static void setTickValue(int index, int value) {
        // Allocates eight slots on first use, one per tick angle, so index must be 0 to 7.
        if (tickValues == null) {
            tickValues = new int[8];
        }
        tickValues[index] = value;

    }
}
