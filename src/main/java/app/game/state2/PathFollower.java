/*
 * Moves a point along a straight heading through a set of walls, bouncing off wall faces and wall
 * end caps, and tracks how far it still has to travel and whether it has reached the level's end
 * point. init reads the start and end points from PathLoader, so PathLoader.load must run first.
 * startMove sets a distance and heading. advance then casts a ray from the current position
 * through the walls held in PathState, reflecting it at the nearest hit until its length is used
 * up. All state is static and shared, and positions are 16.16 fixed point relative to the display
 * centre.
 */
package app.game.state2;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.ServiceConfig;
import app.game.hud.DigitDisplay;
import app.geometry.Point;
import app.geometry.heading.AimVector;
import app.util.EvtaNex;
import app.util.TrigTable;

public final class PathFollower {
    private static boolean arrived;
    private static Point target;
    private static Point position;
    private static int remaining;
    private static int heading;
    private static boolean moving;
    private static Point scratch;
    private static Point tmp;
    private static Point offset;
    private static AimVector mover;
    private static boolean targetSet;
    /**
     * Tuning values in the units of the code that uses them. On its first run, init halves all
     * four when ServiceConfig.pendingSync is set, and the scaled flag stops later calls to init
     * from halving them again.
     */
    private static int minRemaining = 1966;
    private static int slowdownDistance = 216268;
    private static int speed = 98;
    private static int arriveRadius = 24;
    private static boolean scaled = false;

    public static int getHeading() {
        return heading;
    }

    public static Point getCameraPosition() {
        // Position is 16.16 fixed point relative to the display centre, so dropping the fraction
        // and adding half the display size gives screen pixels. With a 240-wide display, x = -20
        // << 16 maps to 100. The same scratch point is returned on every call and is shared with
        // the offset getters, so the next getter overwrites it.
        scratch.x = (position.x >> 16) + DigitDisplay.width / 2;
        scratch.y = (position.y >> 16) + DigitDisplay.height / 2;
        return scratch;
    }

    public static Point getCameraOffset(Point reference) {
        // Screen position minus the reference point, written into the shared scratch point.
        scratch.x = (position.x >> 16) + DigitDisplay.width / 2 - reference.x;
        scratch.y = (position.y >> 16) + DigitDisplay.height / 2 - reference.y;
        return scratch;
    }

    public static void init() {
        // The tuning values are scaled only once per run of the program, but the points below are
        // rebuilt on every init.
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.pendingSync) {
                minRemaining /= 2;
                slowdownDistance /= 2;
                speed /= 2;
                arriveRadius /= 2;
            }
        }
        // Wraps the start and end points that PathLoader.load sets, so load must have run before
        // this.
        position = new Point(PathLoader.getStartPoint());
        target = new Point(PathLoader.getEndPoint());
        scratch = new Point();
        tmp = new Point();
        offset = new Point();
        // A new level starts still, not arrived, with no distance left and no pending target.
        moving = false;
        mover = new AimVector();
        arrived = false;
        remaining = 0;
        heading = 0;
        targetSet = false;
    }

    public static void advance(int elapsed) {
        // Works on locals and on PathState's shared walker, which starts at the current position
        // and points along the heading, with the remaining distance as its length.
        int curX = position.x, curY = position.y;
        int curRemaining = remaining;
        int curHeading = heading;
        PathState.heading = curHeading;
        PathState.walker.setOrigin(curX, curY);
        PathState.walker.setDistance(curRemaining);
        PathState.walker.setAngle(curHeading);
        PathState.hitCount = 0;
        // Each pass tests the walker's current segment against every wall and keeps the nearest
        // hit. It then either bounces into a new, shorter segment or ends the walk at the
        // segment's target with nothing left.
        while (curRemaining > 0) {
            AimVector walker = PathState.walker;
            short wAngle = walker.angle;
            int savedDistance = walker.distance;
            // bestDist stays -1 until a hit is found. A wall-face hit sets bestWallIdx and a cap
            // hit sets bestWallTouchIdx, and each clears the other, so after the wall loop at most
            // one of them is set.
            int bestWallIdx = -1;
            int bestWallTouchIdx = -1;
            int bestDist = -1;
            Point hitPt = new Point();
            Point hitPt2 = new Point();
            for (int i = 0; i < PathState.walls.length; i++) {
                // The wall normal is the wall angle plus 90 degrees.
                int normalAngle = (PathState.walls[i].angle + 90) % 360;
                AimVector wall = PathState.walls[i];
                wall.updateDirection();
                Point dir = wall.direction;
                Point dirCopy = new Point(dir);
                // wall segment shifted along its direction
                PathState.probe.setOrigin(
                        wall.copyOrigin().x + dirCopy.x,
                        wall.copyOrigin().y + dirCopy.y);
                PathState.probe.setTarget(wall.copyTarget().x + dirCopy.x,
                        wall.copyTarget().y + dirCopy.y);
                // The walker is tested against this shifted copy, not the wall itself. The
                // bounding boxes of both segments are compared first, so pairs that cannot overlap
                // skip the arithmetic; touching edges still count as overlap.
                AimVector wRef = PathState.probe;
                Point wO = wRef.copyOrigin();
                Point wE = wRef.copyTarget();
                int dO_x = wO.x < wE.x ? wO.x : wE.x;
                int dE_x = wO.x > wE.x ? wO.x : wE.x;
                int dO_y = wO.y < wE.y ? wO.y : wE.y;
                int dE_y = wO.y > wE.y ? wO.y : wE.y;
                int wL_x = walker.origin.x < walker.target.x ? walker.origin.x : walker.target.x;
                int wR_x = walker.origin.x > walker.target.x ? walker.origin.x : walker.target.x;
                int wT_y = walker.origin.y < walker.target.y ? walker.origin.y : walker.target.y;
                int wB_y = walker.origin.y > walker.target.y ? walker.origin.y : walker.target.y;
                Point hit = null;
                if (dE_x >= wL_x && dO_x <= wR_x && dE_y >= wT_y && dO_y <= wB_y) {
                    // short segments are intersected at full precision, long ones at reduced precision
                    int span = Math.abs(walker.target.x - walker.origin.x >> 16) + Math.abs(wE.x - wO.x >> 16)
                            + Math.abs(walker.target.y - walker.origin.y >> 16) + Math.abs(wE.y - wO.y >> 16);
                    // span is the sum of both segments' x and y extents in whole pixels. For
                    // example, a 10-pixel walker and a 15-pixel wall give about 25, which is below
                    // 32, so the full 16.16 values are used.
                    if (span < 32) {
                        // dWall is the 2D cross product of the walker and wall directions. Zero
                        // means they are parallel and there is no single crossing point, so that
                        // wall gives no face hit.
                        int dWall = EvtaNex.mulFixed(-(wE.x - wO.x), walker.target.y - walker.origin.y)
                                + EvtaNex.mulFixed(walker.target.x - walker.origin.x, wE.y - wO.y);
                        if (dWall != 0) {
                            // tW is where the crossing falls along the wall and tA where it falls
                            // along the walker, both as fractions with 65536 meaning 1.0. Only
                            // values in 0..65536 lie inside both segments, ends included.
                            int tW = EvtaNex.divFixed(
                                    EvtaNex.mulFixed(-(walker.target.y - walker.origin.y), walker.origin.x - wO.x)
                                    + EvtaNex.mulFixed(walker.target.x - walker.origin.x, walker.origin.y - wO.y),
                                    dWall);
                            int tA = EvtaNex.divFixed(
                                    EvtaNex.mulFixed(wE.x - wO.x, walker.origin.y - wO.y)
                                    - EvtaNex.mulFixed(wE.y - wO.y, walker.origin.x - wO.x),
                                    dWall);
                            if (tW >= 0 && tW <= 65536 && tA >= 0 && tA <= 65536) {
                                hit = new Point(
                                        walker.origin.x + EvtaNex.mulFixed(tA, walker.target.x - walker.origin.x),
                                        walker.origin.y + EvtaNex.mulFixed(tA, walker.target.y - walker.origin.y));
                            }
                        }
                    } else {
                        // The same cross-product solve runs on coordinates shifted right by 4. tA
                        // is a ratio and does not depend on the scale, and shifting it left by 4
                        // when multiplying by the reduced direction brings the hit back to full
                        // 16.16 coordinates.
                        int dxO = walker.origin.x >> 4;
                        int dyO = walker.origin.y >> 4;
                        int dxT = walker.target.x >> 4;
                        int dyT = walker.target.y >> 4;
                        int wxO = wO.x >> 4;
                        int wyO = wO.y >> 4;
                        int wxE = wE.x >> 4;
                        int wyE = wE.y >> 4;
                        int rdx = dxT - dxO;
                        int rdy = dyT - dyO;
                        int rwx = wxE - wxO;
                        int rwy = wyE - wyO;
                        int dWall = EvtaNex.mulFixed(-rwx, rdy) + EvtaNex.mulFixed(rdx, rwy);
                        if (dWall != 0) {
                            int tW = EvtaNex.divFixed(
                                    EvtaNex.mulFixed(-rdy, dxO - wxO)
                                    + EvtaNex.mulFixed(rdx, dyO - wyO),
                                    dWall);
                            int tA = EvtaNex.divFixed(
                                    EvtaNex.mulFixed(rwx, dyO - wyO)
                                    - EvtaNex.mulFixed(rwy, dxO - wxO),
                                    dWall);
                            if (tW >= 0 && tW <= 65536 && tA >= 0 && tA <= 65536) {
                                hit = new Point(
                                        walker.origin.x + EvtaNex.mulFixed(tA << 4, rdx),
                                        walker.origin.y + EvtaNex.mulFixed(tA << 4, rdy));
                            }
                        }
                    }
                }
                int bestD = bestDist;
                if (hit != null) {
                    // The walker angle and the wall normal are folded into 0..359 and their
                    // difference into 0..180. The hit counts only at 90 or more, that is, when the
                    // walker travels against the normal. For example, walker 10 and normal 200
                    // give -190, then 170, which is kept; walker 190 and normal 200 give 350, then
                    // 10, which is ignored.
                    int dAngle = wAngle % 360;
                    while (dAngle < 0) {
                        dAngle += 360;
                    }
                    int corrAngle = normalAngle % 360;
                    while (corrAngle < 0) {
                        corrAngle += 360;
                    }
                    int ad = (dAngle - corrAngle) % 360;
                    while (ad < 0) {
                        ad += 360;
                    }
                    if (ad > 180) {
                        ad = 360 - ad;
                    }
                    if (ad >= 90) {
                        Point prevPos = walker.copyOrigin();
                        // Distance from the walker's start to the face hit. A nearer hit, or the
                        // first one found, becomes the best and clears any cap choice.
                        int d = EvtaNex.hypotFixed(hit.x - prevPos.x, hit.y - prevPos.y);
                        if (d < bestDist || bestDist < 0) {
                            bestD = d;
                            bestWallTouchIdx = -1;
                            PathState.hitPoint.x = hit.x;
                            PathState.hitPoint.y = hit.y;
                            bestWallIdx = i;
                        }
                    }
                }
                // intersection of the walker's path with a circle around the wall's end point
                Point wallEnd = PathState.walls[i].copyTarget();
                // Works in half-pixel units (16.16 shifted right by 15) with 64-bit products. It
                // solves |O + tD - E|^2 = 256, a circle of radius 16 half-pixels (8 pixels) around
                // the wall's end point E, written as segLenSq*t^2 + B*t + C = 0 with B = 2*D.(O-E)
                // and C = |O-E|^2 - 256.
                int wE0_x = wallEnd.x >> 15;
                int wE0_y = wallEnd.y >> 15;
                int wallOx = walker.origin.x >> 15;
                int wallOy = walker.origin.y >> 15;
                int wallTx = walker.target.x >> 15;
                int wallTy = walker.target.y >> 15;
                long dxT = wallTx - wallOx;
                long dyT = wallTy - wallOy;
                long segLenSq = dxT * dxT + dyT * dyT;
                long dot = dxT * (wallOx - wE0_x) + (wallOy - wE0_y) * dyT;
                long B = 2L * dot;
                long C = (long) (wE0_x * wE0_x + wE0_y * wE0_y)
                        + (long) (wallOx * wallOx + wallOy * wallOy)
                        - (wallOy * wE0_y + wallOx * wE0_x) * 2
                        - 256L;
                long disc = B * B - 4L * segLenSq * C;
                int numSx = 0;
                // A negative discriminant means the path misses the circle. A zero-length walker
                // is skipped because segLenSq is the divisor below.
                if (Math.abs(segLenSq) > 0L && disc >= 0L) {
                    long sqrtDisc = EvtaNex.isqrt(disc << 16) >> 16;
                    // Both roots become 16.16 fractions of the walker segment, and each one in
                    // 0..65536 is a crossing inside the segment. t0 is stored first, so numSx ends
                    // as 0, 1 or 2, and hitPt always holds the first valid root.
                    int t0 = (int) ((-B + sqrtDisc) * 65536L / (2L * segLenSq));
                    int t1 = (int) ((-B - sqrtDisc) * 65536L / (2L * segLenSq));
                    if (t0 <= 65536 && t0 >= 0) {
                        hitPt.x = walker.origin.x + EvtaNex.mulFixed(t0, walker.target.x - walker.origin.x);
                        hitPt.y = walker.origin.y + EvtaNex.mulFixed(t0, walker.target.y - walker.origin.y);
                        numSx = 1;
                    }
                    if (t1 <= 65536 && t1 >= 0) {
                        if (numSx > 0) {
                            hitPt2.x = walker.origin.x + EvtaNex.mulFixed(t1, walker.target.x - walker.origin.x);
                            hitPt2.y = walker.origin.y + EvtaNex.mulFixed(t1, walker.target.y - walker.origin.y);
                        } else {
                            hitPt.x = walker.origin.x + EvtaNex.mulFixed(t1, walker.target.x - walker.origin.x);
                            hitPt.y = walker.origin.y + EvtaNex.mulFixed(t1, walker.target.y - walker.origin.y);
                        }
                        numSx++;
                    }
                }
                if (numSx > 0) {
                    Point myPos = walker.copyOrigin();
                    int d1 = EvtaNex.hypotFixed(hitPt.x - myPos.x, hitPt.y - myPos.y);
                    // A crossing 0 or 1 away from the walker's start is not counted. Otherwise the
                    // nearer of the two crossings is kept, and it replaces the best hit when
                    // closer or when none is set, clearing any face choice.
                    if (d1 > 1) {
                        int d2;
                        if (numSx > 1 && (d2 = EvtaNex.hypotFixed(myPos.x - hitPt2.x, myPos.y - hitPt2.y)) < d1) {
                            hitPt.x = hitPt2.x;
                            hitPt.y = hitPt2.y;
                        } else {
                            d2 = d1;
                        }
                        if (d2 < bestD || bestD < 0) {
                            bestD = d2;
                            bestWallIdx = -1;
                            PathState.hitPoint.x = hitPt.x;
                            PathState.hitPoint.y = hitPt.y;
                            bestWallTouchIdx = i;
                        }
                    }
                }
                bestDist = bestD;
            }
            boolean didBounce = false;
            if (bestDist >= 0) {
                // step back from the hit point and reflect the heading off the wall
                int travelAngle = (walker.angle + 180) % 360;
                PathState.hitPoint.x += TrigTable.sin[travelAngle];
                PathState.hitPoint.y += TrigTable.cos[travelAngle];
                // newDist is one unit (65536) short of the hit distance, so the ghost's length,
                // savedDistance - newDist, is the part of the segment left after the hit plus that
                // unit. For example, a segment of 10 units with a hit at 4 gives the ghost 7.
                int newDist = bestDist - 65536;
                int wallAngle;
                // A face reflects about its normal. A cap reflects about the direction from the
                // hit point to the wall's end point, so the end point acts as a rounded corner.
                if (bestWallIdx >= 0) {
                    wallAngle = (PathState.walls[bestWallIdx].angle + 90) % 360;
                } else {
                    Point wEnd2 = PathState.walls[bestWallTouchIdx].copyTarget();
                    wallAngle = AimVector.computeAngle(
                            wEnd2.x - PathState.hitPoint.x,
                            wEnd2.y - PathState.hitPoint.y);
                }
                // Mirror of travelAngle about wallAngle, computed as 2*wallAngle - travelAngle.
                // For example, a travel angle of 30 against a normal of 90 gives (60 * 2 + 30) =
                // 150.
                int reflectAngle = ((wallAngle - travelAngle) * 2 + travelAngle) % 360;
                PathState.ghost.setOrigin(PathState.hitPoint.x, PathState.hitPoint.y);
                PathState.ghost.setAngle(reflectAngle);
                PathState.ghost.setDistance(savedDistance - newDist);
                didBounce = true;
            } else {
                didBounce = false;
            }
            int nextAngle;
            // After a bounce, the walker restarts at the ghost's origin with the ghost's length
            // and angle, and PathState.heading records the new angle. With no bounce, the walker
            // moves to its target, curRemaining becomes 0 and the loop ends with the heading
            // unchanged.
            if (didBounce) {
                AimVector ghost = PathState.ghost;
                Point gOrigin = ghost.copyOrigin();
                int gDist = ghost.distance;
                int gAngle = ghost.angle;
                PathState.walker.setOrigin(gOrigin.x, gOrigin.y);
                curRemaining = gDist;
                PathState.heading = gAngle;
                nextAngle = gAngle;
            } else {
                Point lastTarget = PathState.walker.copyTarget();
                PathState.walker.setOrigin(lastTarget.x, lastTarget.y);
                curRemaining = 0;
                nextAngle = curHeading;
            }
            PathState.walker.setDistance(curRemaining);
            PathState.walker.setAngle(nextAngle);
        }
        AimVector result = PathState.walker;
        int resultAngle = PathState.heading;
        // A changed heading is stored and queues an action through ActionQueue.
        if (resultAngle != heading) {
            ActionQueue.scheduleWithDefault(1328);
            heading = resultAngle;
        }
        // The position follows the walked path only while requestTarget(true) is in force.
        // Otherwise advance updates the heading and the distance but not the position.
        if (targetSet) {
            position.x = result.copyTarget().x;
            position.y = result.copyTarget().y;
        }
        // remaining shrinks by speed * elapsed and never goes below 0; for example, speed 98 and
        // elapsed 33 remove 3234. Once it falls under minRemaining the move stops and targetSet is
        // cleared, so requestTarget must be called again before the position moves.
        remaining = Math.max(0, remaining - speed * elapsed);
        if (remaining < minRemaining) {
            moving = false;
            targetSet = false;
            remaining = 0;
        }
        // The arrival test uses whole-pixel deltas. Within arriveRadius pixels of the end point
        // (24, or 12 once halved), the follower snaps onto it, stops and sets arrived, which stays
        // true until the next init.
        if (remaining <= slowdownDistance) {
            int dx = position.x - target.x >> 16;
            int dy = position.y - target.y >> 16;
            if (dx * dx + dy * dy < arriveRadius * arriveRadius) {
                ActionQueue.scheduleWithDefault(1329);
                position.x = target.x;
                position.y = target.y;
                moving = false;
                arrived = true;
                remaining = 0;
            }
        }
    }

    public static void startMove(int distance, int angle) {
        // Only a positive distance starts a move. The angle is folded into 0..359, so -30 becomes
        // 330. The queued action depends on how the distance compares with half and a quarter of
        // StateMachine.scaleHigh.
        if (distance > 0) {
            moving = true;
            remaining = distance;
            heading = ((angle % 360) + 360) % 360;
            if (remaining > StateMachine.scaleHigh / 2) {
                ActionQueue.scheduleWithDefault(1330);
            } else if (remaining > StateMachine.scaleHigh / 4) {
                ActionQueue.scheduleWithDefault(1332);
            } else {
                ActionQueue.scheduleWithDefault(1328);
            }
        }
    }

    /**
     * Sets whether advance copies the walked end point into the position. advance clears this flag
     * when the move stops.
     */
    public static void requestTarget(boolean enabled) {
        targetSet = enabled;
    }

    public static boolean isArrived() {
        return arrived;
    }

    public static int getMoverAngle() {
        // Angle from the current position toward the end point, read from the mover after both of
        // its ends are set.
        mover.setOrigin(position.x, position.y);
        mover.setTarget(target.x, target.y);
        return mover.angle;
    }

    public static Point getTargetCameraOffset(Point reference) {
        // Same as getCameraOffset but for the end point, and it shares the same scratch point.
        scratch.x = (target.x >> 16) + DigitDisplay.width / 2 - reference.x;
        scratch.y = (target.y >> 16) + DigitDisplay.height / 2 - reference.y;
        return scratch;
    }

    public static void release() {
        // After this, any method that reads position, target, scratch or mover throws
        // NullPointerException until init runs again.
        position = null;
        target = null;
        scratch = null;
        tmp = null;
        offset = null;
        mover = null;
    }

    public static boolean isMoving() {
        return moving;
    }

    public static int getRemaining() {
        return remaining;
    }
}
