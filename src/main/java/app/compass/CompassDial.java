/*
 * Draws a compass dial of eight ticks around a center point, steered by an eased heading. initDial
 * must run before update, draw and most setters, because it builds the sprites, tweens and arrays
 * they use. It rebuilds them on every call but halves the layout for paused mode only once. Each
 * update eases the heading, moves the needle and center dial to it, and releases command-queue
 * slots when the heading crosses a tick angle or 160. It also grows the active and lit ticks, and
 * draw paints only in mode 1.
 */
package app.compass;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.economy.CommandQueue;
import app.economy.ServiceConfig;
import app.economy.bearing.Bearing;
import app.geometry2.Point2D;
import app.ramp.WavetableReader;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class CompassDial {
    public static int centerX = 781;
    public static int centerY = 384;

    private static int tickRadius = 85;
    private static int labelSize = 64;
    /**
     * The hit tests compare squared distances against these values, so no square root is needed;
     * 84681 is 291 squared, the needle's orbit radius.
     */
    private static int innerRadiusSq = 4900;
    private static int outerRadiusSq = 84681;

    /**
     * The angles are 45 degrees apart, and the layout subtracts tickAngles[0], so tick i sits at
     * tickAngles[i] - 22 on the dial.
     */
    private static int[] tickAngles = {
        22, 67, 112, 157, 202, 247, 292, 337
    };

    private static boolean initialized = false;
    private static int activeTick = 0;
    private static int mode;

    private static Camera ringA;
    private static Camera markerA;
    private static Camera markerB;
    private static SpritePlayer needle;
    private static app.easing.Interpolator headingSensor;
    private static Bearing headingArc;
    private static Camera centerDial;

    private static Camera[] tickSprites;
    private static Point2D[] tickLabels;
    private static Bearing[] tickArcs;
    private static Interpolator[] tickBars;
    private static boolean[] tickLit;
    private static int[] tickValues;

    private static WavetableReader lowPassA;
    private static WavetableReader lowPassB;

    /**
     * Wraps the target into 0..359 for any target from -360 up, e.g. -30 gives 330.
     */
    public static int getHeading() {
        return (headingSensor.getTarget() + 360) % 360;
    }

    public static void initDial() {
        if (initialized == false) {
            initialized = true;

            if (ServiceConfig.paused == true) {
                centerX /= 2;
                centerY /= 2;
                tickRadius /= 2;
                labelSize /= 2;
            }
        }

        ringA = new Camera(8026);
        markerA = new Camera(8035);
        markerB = new Camera(8034);

        ringA.setFocusPosition(centerX, centerY);
        markerA.setFocusPosition(centerX, centerY);
        markerB.setFocusPosition(centerX, centerY);

        centerDial = new Camera(8025);
        centerDial.setFocusPosition(centerX, centerY);

        headingSensor = new app.easing.Interpolator(0, 32, 4);

        int orbitAngle = 0;
        int tickDistance = 280;

        Bearing ring;
        ring = new Bearing(centerX, centerY, 280, (short)0);

        tickBars = new Interpolator[tickAngles.length];
        tickArcs = new Bearing[tickAngles.length];
        tickSprites = new Camera[tickAngles.length];
        tickLabels = new Point2D[tickAngles.length];
        tickLit = new boolean[tickAngles.length];

        for (int i = 0; i < tickAngles.length; i++) {
            // Tick 0 gives 22 - 22 - 90 = -90 and tick 7 gives 225; the needle uses the same -90
            // shift, so a heading of tickAngles[i] - 22 points at tick i.
            orbitAngle = tickAngles[i] - tickAngles[0] - 90;
            ring.setAngle(orbitAngle);
            ring.setDistance(tickDistance);

            // The reversed angle runs from 90 to 405 before the modulo, so it is never negative;
            // tick 7 gives 405 % 360 = 45.
            orbitAngle += 180;
            orbitAngle = orbitAngle % 360;

            tickBars[i] = new Interpolator(0, 8);
            tickArcs[i] = new Bearing(
                ring.getTarget().x, ring.getTarget().y,
                tickRadius, (short)orbitAngle);

            tickSprites[i] = new Camera(8023);
            tickSprites[i].rotation = orbitAngle;
            tickSprites[i].intersects(tickArcs[i].getTarget());

            // The label point sits 121 from the center, shifted left by half labelSize and up by
            // 15, which is half the 30-pixel label height used in draw, so the text is centered
            // there.
            ring.setDistance(121);
            tickLabels[i] = new Point2D(
                ring.getTarget().x - labelSize / 2,
                ring.getTarget().y - 15);
            tickLit[i] = false;
        }

        lowPassA = new WavetableReader(15);
        lowPassB = new WavetableReader(15);

        headingArc = new Bearing(centerX, centerY, 291, (short)0);
        needle = new SpritePlayer((short)16146);
    }

    public static void update(int ms) {
        ringA.finishTransition();

        lowPassA.advance((long)ms);
        lowPassB.advance((long)ms);

        markerA.alpha = lowPassA.value;
        markerB.alpha = lowPassB.value;

        int prevHeading = headingSensor.getTarget();
        headingSensor.step();

        int newHeading = headingSensor.getTarget();

        if (newHeading != prevHeading) {
            // Notify once for every tick angle the needle crossed.
            for (int i = 0; i < tickAngles.length; i++) {
                // The lower heading is included and the higher one is not, so 10 to 30 and 30 to
                // 22 both count tick 22, while 10 to 22 does not.
                if ((tickAngles[i] < prevHeading
                    && tickAngles[i] >= newHeading)
                    || (tickAngles[i] >= prevHeading
                    && tickAngles[i] < newHeading)) {
                    CommandQueue.releaseSlot(1260);
                }
            }
        }

        int angle;
        // This uses the same -90 offset as the tick layout.
        angle = headingSensor.getTarget() - 90;
        headingArc.setAngle(angle);
        needle.setPosition(headingArc.getTarget());
        needle.rotation = headingSensor.getTarget();
        needle.advance(ms);

        centerDial.rotation = headingSensor.getTarget();
        centerDial.finishTransition();
        centerDial.alpha = Overlay.fade.value;

        // Headings above 337 wrap to tick 0; heading 100 selects index 2 (112).
        if (newHeading <= tickAngles[tickAngles.length - 1]) {
            // Snap the active tick to the next one above the heading.
            for (int i = 0; i < tickAngles.length; i++) {
                if (newHeading <= tickAngles[i]) {
                    activeTick = i;
                    break;
                }
            }
        } else {
            activeTick = 0;
        }

        for (int i = 0; i < tickAngles.length; i++) {
            tickBars[i].update(ms);
            tickArcs[i].setDistance(tickBars[i].value);
            tickSprites[i].intersects(tickArcs[i].getTarget());
            tickSprites[i].finishTransition();

            // Targets are set after this frame's update, so a change in activeTick or tickLit
            // starts growing or shrinking the tick on the next frame.
            if (i == activeTick
                || tickLit[i] == true) {
                tickBars[i].setTarget(tickRadius);
            } else {
                tickBars[i].setTarget(0);
            }
        }

        // Fires for 150 to 170 or for 160 to 150, but not for 170 to 160, since 160 is not below
        // 160.
        if ((prevHeading < 160 && newHeading >= 160)
            || (prevHeading >= 160 && newHeading < 160)) {
            CommandQueue.releaseSlot(1259);
        }
    }

    /**
     * Allocates eight slots on first use, so index must be 0..7; draw in mode 1 reads this array,
     * so at least one call must come before it.
     */
    public static void setTickValue(int index, int value) {
        if (tickValues == null) {
            tickValues = new int[8];
        }

        tickValues[index] = value;
    }

    // Pulse one of the two markers; a hit also keeps the active tick lit.
    public static void setTickResult(boolean hit) {
        if (hit) {
            lowPassA.pulse(255);
            CommandQueue.releaseSlot(1261);
            tickLit[activeTick] = true;
        } else {
            lowPassB.pulse(255);
            CommandQueue.releaseSlot(1265);
        }
    }

    /**
     * True for distances from 70 up to, but not including, 291; a point 100 right of center gives
     * 10000 and is inside.
     */
    public static boolean isInOuterRing(int x, int y) {
        int dx = x - centerX;
        int dy = y - centerY;
        int distSq = dy * dy + dx * dx;

        boolean insideOuter;
        insideOuter = distSq < outerRadiusSq;

        boolean insideInner;
        insideInner = distSq < innerRadiusSq;

        return insideOuter && !insideInner;
    }

    public static int getActiveTick() {
        return activeTick;
    }

    public static void clearTicks() {
        headingSensor.setTarget(0);

        for (int i = 0; i < tickLit.length; i++) {
            tickLit[i] = false;
        }
    }

    public static void setMode(int n) {
        mode = n;
    }

    public static boolean isInsideDial(int x, int y) {
        int dx = x - centerX;
        int dy = y - centerY;
        return dx * dx + dy * dy < innerRadiusSq;
    }

    public static void pause() {
    }

    /**
     * Shifts the current value by a full turn so the tween takes the short way round: from 350 to
     * 10 the delta is -340, so current jumps to -10 and eases 20 degrees.
     */
    public static void rotateTo(int toAngle) {
        int delta = toAngle - headingSensor.getCurrent();

        if (delta > 180) {
            headingSensor.jumpTo(headingSensor.getCurrent() + 360);
        } else if (delta < -180) {
            headingSensor.jumpTo(headingSensor.getCurrent() - 360);
        }

        headingSensor.setTarget(toAngle);
    }

    public static void draw() {
        // Ticks and labels draw before the center dial and needle so those two stay on top.
        if (mode == 1) {
            ringA.drawAtOrigin();
            markerA.drawAtOrigin();
            markerB.drawAtOrigin();

            for (int i = 0; i < tickAngles.length; i++) {
                tickSprites[i].drawAtOrigin();

                TileCache.drawSprite(
                    tickLabels[i].x,
                    tickLabels[i].y,
                    labelSize,
                    30,
                    "" + tickValues[i],
                    6,
                    0,
                    99,
                    true);
            }

            centerDial.drawAtOrigin();
            needle.drawAtStart();
        }
    }

    /**
     * Index 2 targets 112 - 22 = 90.
     */
    public static void selectTick(int index) {
        headingSensor.setTarget(
            tickAngles[index] - tickAngles[0]);
    }
}
