/*
 * Moves the player through a level in 16.16 fixed-point coordinates. startMove sets a walk length
 * and a direction, and each advance call casts that walk as a segment from the player. The walk
 * bounces off the nearest PathState segment (each pushed out along its normal) or off the circle
 * around a segment's end point until no length is left. Then the walk slows, and the player snaps
 * onto the target when close. init must run after RouteLoader.load and after any reset. The
 * view-center getters undo RouteLoader's centering and share one vector that each call overwrites.
 */
package app.game.scene.path;

import app.evtanex.EvtaNex;
import app.evtanex.SineTable;
import app.game.stage4.ToneBank;
import app.geom2.Vector2i;
import app.core.state.ActionQueue;
import app.core.state.ServerConfig;
import b.a.a.d.p.polar.PolarPoint;

/**
 * Player movement: the move path is walked and reflected off the path segments.
 */
public final class MoveController {
    // --- Player physics state ---
    private static Vector2i playerPosition;
    /**
     * True from a positive startMove until advance stops the walk, either by decay or by arrival;
     * read through isMoving.
     */
    private static boolean moving;
    /**
     * Remaining walk length in the same 16.16 units as positions. advance casts a segment of this
     * length and reduces it by decayRate times delta on each call.
     */
    private static int stepsLeft;
    /**
     * Heading in degrees. startMove wraps it into 0..359, and advance replaces it with the heading
     * the walk ends on after its reflections.
     */
    private static int facing;
    /**
     * Set only when advance snaps the player onto the target; init clears it.
     */
    private static boolean arrived;
    private static Vector2i target;

    /**
     * Segment from the player to the target, used for its angle.
     */
    private static PolarPoint moveSegment;

    // --- Camera ---
    private static Vector2i viewCenter;
    /**
     * While set, advance moves playerPosition to the end of each walk. It is cleared once the walk
     * slows below baseSpeed.
     */
    private static boolean recenterPending;

    // --- Scratch vectors ---
    private static Vector2i scratchA;
    private static Vector2i scratchB;

    public static int getFacing() {
        return facing;
    }

    public static Vector2i getViewCenter() {
        // Whole units of the player position, with half of ToneBank.currentFrequency and
        // currentLevel added back, which undoes the centering RouteLoader.load subtracted. The
        // returned vector is shared with the other view getters and changes on their next call.
        viewCenter.x = (playerPosition.x >> 16) + ToneBank.currentFrequency / 2;
        viewCenter.y = (playerPosition.y >> 16) + ToneBank.currentLevel / 2;
        return viewCenter;
    }

    public static Vector2i getViewCenterOffset(Vector2i offset) {
        // Same as getViewCenter, with offset subtracted from each coordinate.
        viewCenter.x = (playerPosition.x >> 16) + ToneBank.currentFrequency / 2 - offset.x;
        viewCenter.y = (playerPosition.y >> 16) + ToneBank.currentLevel / 2 - offset.y;
        return viewCenter;
    }

    /**
     * Minimum remaining walk length; advance stops the move once stepsLeft drops below it.
     */
    private static int baseSpeed = 1966;

    /**
     * advance checks for arrival only once stepsLeft is at or below this length.
     */
    private static int turnRadius = 216268;

    /**
     * Length removed from stepsLeft per unit of delta. arrivalRadius is the snap distance in whole
     * units and is compared squared.
     */
    private static int decayRate = 98;
    private static int arrivalRadius = 24;

    /**
     * Keeps the tutorialDone halving below to a single time, even when init runs again; reset
     * leaves this flag alone.
     */
    private static boolean tuned = false;

    public static void init() {
        if (tuned == false) {
            tuned = true;
            // With tutorialDone set, the tuning is halved, matching RouteLoader.load halving the
            // level coordinates. For example, baseSpeed 1966 becomes 983 and arrivalRadius 24
            // becomes 12.
            if (ServerConfig.tutorialDone) {
                baseSpeed /= 2;
                turnRadius /= 2;
                decayRate /= 2;
                arrivalRadius /= 2;
            }
        }
        // Start and end come from the level RouteLoader last loaded, so load must precede this
        // call.
        playerPosition = new Vector2i(RouteLoader.getStartPoint());
        target = new Vector2i(RouteLoader.getEndPoint());
        viewCenter = new Vector2i();
        scratchA = new Vector2i();
        scratchB = new Vector2i();
        moving = false;
        moveSegment = new PolarPoint();
        arrived = false;
        stepsLeft = 0;
        facing = 0;
        recenterPending = false;
    }

    /**
     * Casts the full stepsLeft from the player along facing, reflecting off hits until no length
     * is left. It then updates facing, the optional position, the decay and the arrival check.
     * delta scales only the decay, never the length walked.
     */
    public static void advance(int delta) {
        int currentX = playerPosition.x;
        int currentY = playerPosition.y;
        int remaining = stepsLeft;
        int angle = facing;
        PathState.heading = angle;

        // Seed the walk: currentSegment starts at the player, with length stepsLeft, along facing.
        PathState.currentSegment.setOrigin(currentX, currentY);
        PathState.currentSegment.setLength(remaining);
        PathState.currentSegment.setAngle(angle);

        PathState.phase = 0;

        // Walk the remaining distance, reflecting off the nearest segment or segment end each pass.
        while (remaining > 0) {
            PolarPoint activeSegment = PathState.currentSegment;
            short dir = activeSegment.angle;
            int dist = activeSegment.length;

            int wallHitIndex = -1;
            int vertexHitIndex = -1;
            int minDist = -1;
            Vector2i tmpV1 = new Vector2i();
            Vector2i tmpV2 = new Vector2i();

            int i = 0;
            // For each segment, test both the wall hit and the end-point circle hit. minDist
            // carries the nearest distance so far from the walk's start, with -1 meaning none yet.
            while (i < PathState.segments.length) {
                int segAngle2 = (PathState.segments[i].angle + 90) % 360;
                PolarPoint segmentB = PathState.segments[i];
                segmentB.updateNormal();

                // Segment shifted out along its normal.
                Vector2i segNormJ = segmentB.normal;
                // Shifting by the normal makes a wall hit land the normal's length in front of the
                // real segment.
                Vector2i offsetB = new Vector2i(segNormJ);
                PathState.nextSegment.setOrigin(segmentB.getOrigin().x + offsetB.x, segmentB.getOrigin().y + offsetB.y);
                PathState.nextSegment.setTarget(segmentB.getTarget().x + offsetB.x, segmentB.getTarget().y + offsetB.y);
                PolarPoint shifted = PathState.nextSegment;
                Vector2i bStart = shifted.getOrigin();
                Vector2i bEnd = shifted.getTarget();
                Vector2i aStart = activeSegment.origin;
                Vector2i aEnd = activeSegment.target;
                int bMinX = Math.min(bStart.x, bEnd.x), bMaxX = Math.max(bStart.x, bEnd.x);
                int bMinY = Math.min(bStart.y, bEnd.y), bMaxY = Math.max(bStart.y, bEnd.y);
                int aMinX = Math.min(aStart.x, aEnd.x), aMaxX = Math.max(aStart.x, aEnd.x);
                int aMinY = Math.min(aStart.y, aEnd.y), aMaxY = Math.max(aStart.y, aEnd.y);

                // Intersection of the walked segment with the shifted segment, if the bounding boxes overlap.
                Vector2i hit;
                if (bMaxX >= aMinX && bMinX <= aMaxX && bMaxY >= aMinY && bMinY <= aMaxY) {
                    int pathDx = aEnd.x - aStart.x;
                    int pathDy = aEnd.y - aStart.y;
                    int wallDx = bEnd.x - bStart.x;
                    int wallDy = bEnd.y - bStart.y;
                    // Short segments are intersected at full precision, long ones at reduced precision.
                    if (Math.abs(pathDx >> 16) + Math.abs(wallDx >> 16) + Math.abs(pathDy >> 16) + Math.abs(wallDy >> 16) < 32) {
                        int denom = EvtaNex.mul(-wallDx, pathDy) + EvtaNex.mul(pathDx, wallDy);
                        if (denom != 0) {
                            int tParam = EvtaNex.div(EvtaNex.mul(-pathDy, aStart.x - bStart.x)
                                    + EvtaNex.mul(pathDx, aStart.y - bStart.y), denom);
                            int uParam = EvtaNex.div(EvtaNex.mul(wallDx, aStart.y - bStart.y)
                                    - EvtaNex.mul(wallDy, aStart.x - bStart.x), denom);
                            // tParam and uParam are 16.16 fractions, so the range 0..65536 keeps
                            // the crossing within both segments. The hit point lies uParam of the
                            // way along the walked segment.
                            if (tParam >= 0 && tParam <= 65536 && uParam >= 0 && uParam <= 65536) {
                                hit = new Vector2i(aStart.x + EvtaNex.mul(uParam, pathDx),
                                        aStart.y + EvtaNex.mul(uParam, pathDy));
                            } else {
                                hit = null;
                            }
                        } else {
                            hit = null;
                        }
                    } else {
                        int px = aStart.x >> 4;
                        int py = aStart.y >> 4;
                        int bx = aEnd.x >> 4;
                        int by = aEnd.y >> 4;
                        int cx = bStart.x >> 4;
                        int cy = bStart.y >> 4;
                        int dx = bEnd.x >> 4;
                        int dy = bEnd.y >> 4;
                        int lxA = bx - px;
                        int lyA = by - py;
                        int lxB = dx - cx;
                        int lyB = dy - cy;
                        int denom = EvtaNex.mul(-lxB, lyA) + EvtaNex.mul(lxA, lyB);
                        if (denom != 0) {
                            int numT = EvtaNex.mul(-lyA, px - cx) + EvtaNex.mul(lxA, py - cy);
                            int numU = EvtaNex.mul(lxB, py - cy) - EvtaNex.mul(lyB, px - cx);
                            int tParam = EvtaNex.div(numT, denom);
                            int uParam = EvtaNex.div(numU, denom);
                            if (tParam >= 0 && tParam <= 65536 && uParam >= 0 && uParam <= 65536) {
                                // uParam is shifted back left 4 bits so that it scales the reduced
                                // deltas into full-precision offsets.
                                hit = new Vector2i(aStart.x + EvtaNex.mul(uParam << 4, lxA),
                                        aStart.y + EvtaNex.mul(uParam << 4, lyA));
                            } else {
                                hit = null;
                            }
                        } else {
                            hit = null;
                        }
                    }
                } else {
                    hit = null;
                }

                int bestDist;
                if (hit != null) {
                    // Only hits where the walk heads into the segment count.
                    int adjAngle2 = dir % 360;
                    while (adjAngle2 < 0) {
                        adjAngle2 += 360;
                    }
                    int negAngle2 = segAngle2 % 360;
                    while (negAngle2 < 0) {
                        negAngle2 += 360;
                    }
                    int angleDiff = (adjAngle2 - negAngle2) % 360;
                    while (angleDiff < 0) {
                        angleDiff += 360;
                    }
                    if (angleDiff > 180) {
                        angleDiff = 360 - angleDiff;
                    }
                    if (angleDiff >= 90) {
                        int ptx = activeSegment.getOrigin().x;
                        int pty = activeSegment.getOrigin().y;
                        bestDist = EvtaNex.hypot(hit.x - ptx, hit.y - pty);
                        // A nearer wall hit replaces any earlier wall or vertex hit; otherwise
                        // bestDist keeps the previous minimum.
                        if (bestDist < minDist || minDist < 0) {
                            vertexHitIndex = -1;
                            PathState.cursor.x = hit.x;
                            PathState.cursor.y = hit.y;
                            wallHitIndex = i;
                        } else {
                            bestDist = minDist;
                        }
                    } else {
                        bestDist = minDist;
                    }
                } else {
                    bestDist = minDist;
                }

                // Intersection of the walked segment with a circle (radius 16) around the segment's end point.
                Vector2i wallEnd = PathState.segments[i].getTarget();
                // The circle test works in coordinates shifted right 15 bits (two steps per whole
                // unit) and solves |A + t(B - A) - C|² = 16² as a quadratic in t, with 256 as the
                // squared radius.
                int px = aStart.x >> 15;
                int py = aStart.y >> 15;
                int lx = aEnd.x >> 15;
                int ly = aEnd.y >> 15;
                int x15 = wallEnd.x >> 15;
                int y15 = wallEnd.y >> 15;
                long dxLine = lx - px;
                long dyLine = ly - py;
                long a = dxLine * dxLine + dyLine * dyLine;
                long b = (dyLine * (py - y15) + dxLine * (px - x15)) * 2L;
                long disc = b * b - ((long) (x15 * x15 + y15 * y15) + (px * px + py * py)
                        - (y15 * py + px * x15) * 2 - 256L) * (4L * a);
                int numPoints;
                // a is zero when the walk is shorter than one step at this scale, and a negative
                // discriminant means the line misses the circle; both cases give no points.
                if (Math.abs(a) > 0L && disc >= 0L) {
                    long sqrtDisc = EvtaNex.isqrtScaled(disc << 16) >> 16;
                    // Both roots are scaled to 16.16 fractions, kept only within 0..65536, and
                    // then applied to the full-precision walk deltas.
                    int t1 = (int) (65536L * (-b + sqrtDisc) / (2L * a));
                    int t2 = (int) ((-b - sqrtDisc) * 65536L / (2L * a));
                    numPoints = 0;
                    if (t1 <= 65536 && t1 >= 0) {
                        tmpV1.x = aStart.x + EvtaNex.mul(t1, aEnd.x - aStart.x);
                        tmpV1.y = aStart.y + EvtaNex.mul(t1, aEnd.y - aStart.y);
                        numPoints = 1;
                    }
                    if (t2 <= 65536 && t2 >= 0) {
                        if (numPoints > 0) {
                            tmpV2.x = aStart.x + EvtaNex.mul(t2, aEnd.x - aStart.x);
                            tmpV2.y = aStart.y + EvtaNex.mul(t2, aEnd.y - aStart.y);
                        } else {
                            tmpV1.x = aStart.x + EvtaNex.mul(t2, aEnd.x - aStart.x);
                            tmpV1.y = aStart.y + EvtaNex.mul(t2, aEnd.y - aStart.y);
                        }
                        numPoints++;
                    }
                } else {
                    numPoints = 0;
                }
                if (numPoints > 0) {
                    int vtx = activeSegment.getOrigin().x;
                    int vty = activeSegment.getOrigin().y;
                    int hitDist2 = EvtaNex.hypot(tmpV1.x - vtx, tmpV1.y - vty);
                    // A first hit within distance 1 of the walk's start is skipped, so a walk that
                    // starts on the circle is not stopped at zero length.
                    if (hitDist2 > 1) {
                        // Use the nearer of the two circle hits.
                        int frontDist;
                        if (numPoints > 1 && (frontDist = EvtaNex.hypot(vtx - tmpV2.x, vty - tmpV2.y)) < hitDist2) {
                            tmpV1.x = tmpV2.x;
                            tmpV1.y = tmpV2.y;
                        } else {
                            frontDist = hitDist2;
                        }
                        // A nearer circle hit replaces the wall hit and records whose end point
                        // was hit.
                        if (frontDist < bestDist || bestDist < 0) {
                            wallHitIndex = -1;
                            PathState.cursor.x = tmpV1.x;
                            PathState.cursor.y = tmpV1.y;
                            bestDist = frontDist;
                            vertexHitIndex = i;
                        }
                    }
                }
                i++;
                minDist = bestDist;
            }

            // Build the reflected segment if anything was hit.
            boolean reflected;
            // minDist is non-negative only if some hit was accepted, and then exactly one of
            // wallHitIndex and vertexHitIndex is set.
            if (minDist >= 0) {
                int rad = (activeSegment.angle + 180) % 360;
                // The cursor steps back along the reversed walk direction by the table entries for
                // that angle, and the hit distance is shortened by one whole unit (65536).
                PathState.cursor.x += SineTable.sinTable[rad];
                PathState.cursor.y += SineTable.cosTable[rad];
                int lenRemaining = minDist - 65536;
                int segAngle;
                // Off an end point, the mirror axis is the direction from the cursor to that
                // point; off a wall, it is the wall's normal angle.
                if (vertexHitIndex >= 0) {
                    Vector2i secondTarget = PathState.segments[vertexHitIndex].getTarget();
                    segAngle = PolarPoint.angleBetween(secondTarget.x - PathState.cursor.x,
                            secondTarget.y - PathState.cursor.y);
                } else {
                    segAngle = (PathState.segments[wallHitIndex].angle + 90) % 360;
                }
                // Mirrors the reversed direction about segAngle. For example, walking at 300 into
                // a wall whose normal is 90 gives rad 120 and a reflected angle of ((90 - 120) * 2
                // + 120) % 360 = 60.
                int reflectedAngle = ((segAngle - rad) * 2 + rad) % 360;
                PathState.spareSegment.setOrigin(PathState.cursor.x, PathState.cursor.y);
                PathState.spareSegment.setAngle(reflectedAngle);
                // Sets the length left after the hit, plus one unit. For example, dist 655360 (10
                // units) and minDist 262144 give lenRemaining 196608 and a new length of 458752 (7
                // units).
                PathState.spareSegment.setLength(dist - lenRemaining);
                reflected = true;
            } else {
                reflected = false;
            }

            // Continue from the reflected segment, or stop at the end of the current one.
            remaining = 0;
            int newAngle;
            // After a reflection the walk continues from the spare segment with that segment's
            // length. With no hit, the walk ends at the current target and remaining stays 0,
            // which ends the loop.
            if (reflected) {
                Vector2i start = PathState.spareSegment.getOrigin();
                remaining = PathState.spareSegment.length;
                newAngle = PathState.spareSegment.angle;
                PathState.heading = newAngle;
                PathState.currentSegment.setOrigin(start.x, start.y);
            } else {
                Vector2i end = PathState.currentSegment.getTarget();
                PathState.currentSegment.setOrigin(end.x, end.y);
                newAngle = angle;
            }
            PathState.currentSegment.setLength(remaining);
            PathState.currentSegment.setAngle(newAngle);
            short currentAngle = PathState.currentSegment.angle;
        }
        PolarPoint playerPath = PathState.currentSegment;
        angle = PathState.heading;

        // A changed final heading becomes facing and queues action 1328.
        if (angle != facing) {
            ActionQueue.registerDefault(1328);
            facing = angle;
        }
        // The walk's end is held as the current segment's target; playerPosition moves there only
        // while a recenter is pending.
        if (recenterPending) {
            Vector2i spiralNode = playerPath.getTarget();
            playerPosition.x = spiralNode.x;
            playerPosition.y = spiralNode.y;
        }
        // Slow down; stop once below the minimum speed.
        stepsLeft = Math.max(0, stepsLeft - decayRate * delta);
        if (stepsLeft < baseSpeed) {
            moving = false;
            recenterPending = false;
            stepsLeft = 0;
        }
        // Once slow enough, snap onto the target when close to it.
        if (stepsLeft <= turnRadius) {
            int dx15 = (playerPosition.x - target.x) >> 16;
            int dy15 = (playerPosition.y - target.y) >> 16;
            if (dx15 * dx15 + dy15 * dy15 < (arrivalRadius * arrivalRadius)) {
                ActionQueue.registerDefault(1329);
                playerPosition.x = target.x;
                playerPosition.y = target.y;
                moving = false;
                arrived = true;
                stepsLeft = 0;
            }
        }
    }

    /**
     * Starts a move only for positive steps; zero or negative steps change nothing. The queued
     * action depends on steps against GameFlow.maxScroll: with maxScroll 1000, steps above 500
     * queue 1330, steps from 251 to 500 queue 1332, and any others queue 1328.
     */
    public static void startMove(int steps, int direction) {
        {
            if (steps > 0) {
                moving = true;
                stepsLeft = steps;
                // Wraps direction into 0..359: -90 becomes 270, -360 becomes 0, and 450 becomes
                // 90.
                if (direction < 0) {
                    int absm = -direction % 360;
                    direction = (360 - absm) % 360;
                } else {
                    direction %= 360;
                }
                facing = direction;
                if (stepsLeft > GameFlow.maxScroll / 2) {
                    ActionQueue.registerDefault(1330);
                } else if (stepsLeft > GameFlow.maxScroll / 4) {
                    ActionQueue.registerDefault(1332);
                } else {
                    ActionQueue.registerDefault(1328);
                }
            }
        }
    }

    public static void requestRecenter(boolean teleport) {
        {
            // Later advance calls then move playerPosition to each walk's end until the walk slows
            // below baseSpeed.
            recenterPending = teleport;
        }
    }

    public static boolean isMoving() {
        return moving;
    }

    public static int getStepsLeft() {
        return stepsLeft;
    }

    public static boolean hasArrived() {
        return arrived;
    }

    /**
     * Returns the angle of the segment from the player to the target, reusing moveSegment; no
     * other state changes.
     */
    public static int rotateTowardTarget() {
        {
            moveSegment.setOrigin(playerPosition.x, playerPosition.y);
            moveSegment.setTarget(target.x, target.y);
            return moveSegment.angle;
        }
    }

    public static Vector2i getViewCenterFor(Vector2i outVec) {
        {
            // Like getViewCenterOffset, but centered on the target instead of the player.
            viewCenter.x = (target.x >> 16) + ToneBank.currentFrequency / 2 - outVec.x;
            viewCenter.y = (target.y >> 16) + ToneBank.currentLevel / 2 - outVec.y;
            return viewCenter;
        }

    }

    /**
     * Drops the level vectors, so init must run again before advance or the view getters. tuned
     * stays set, so the halving is not repeated.
     */
    public static void reset() {
        playerPosition = null;
        target = null;
        viewCenter = null;
        scratchA = null;
        scratchB = null;
        moveSegment = null;
    }
}
