/*
 * Tests overlap along x and then y with clipAxis, which records the smallest axis push in
 * result.normal and narrows a time window [maxT, minT] that starts at [0, 65536]. intersect
 * returns true when both axes pass. If a time was clipped, it gives the entry axis in maxPoint;
 * otherwise it gives the normalized push direction there.
 */
package app.game.logic.state;

import app.mathutil.EvtaNex;

public final class Intersector {
    private static Vec2 xAxis = new Vec2(65536, 0);
    private static Vec2 yAxis = new Vec2(0, 65536);
    private static Vec2 scratch = new Vec2();

    public static boolean intersect(int p0x, int p0y, int v0x, int v0y, int b0left, int b0top,
                                    int b1left, int b1top, int tMax, int sv, IntersectResult result) {
        result.maxT = 0;
        result.maxPoint.set(0, 0);
        result.minT = 65536;
        result.minPoint.set(0, 0);
        result.normal.set(0, 0);
        result.bestDist = -65536L;
        result.hasMax = false;
        // The box corners give the half extents and the center: corners 0 and 100 give half 50 and
        // center 50.
        int halfExtentX = (b1left - b0left) >> 1;
        int halfExtentY = (b1top - b0top) >> 1;
        boolean ok = true;
        // The y axis is clipped only if x passes.
        if (!clipAxis(p0x - halfExtentX, halfExtentX + v0x, (b1left + b0left) >> 1, tMax, xAxis, result)) {
            ok = false;
        } else if (!clipAxis(p0y - halfExtentY, v0y + halfExtentY, (b1top + b0top) >> 1, sv, yAxis, result)) {
            ok = false;
        }
        if (ok) {
            if (result.hasMax) {
                if (result.maxT < 0 || result.maxT > 65536) {
                    return false;
                }
                result.normal.set(0, 0);
            } else {
                result.maxT = 0;
                // No axis set an entry time, so the push direction is scaled to unit length by
                // dividing by its square-root length.
                result.maxPoint.copyFrom(result.normal);
                Vec2 vec2 = result.maxPoint;
                int len = (int) EvtaNex.integerSqrt(((long) vec2.vecX * vec2.vecX >> 16)
                        + ((long) vec2.vecY * vec2.vecY >> 16));
                vec2.vecX = EvtaNex.fixedDiv(vec2.vecX, len);
                vec2.vecY = EvtaNex.fixedDiv(vec2.vecY, len);
            }
            return true;
        }
        return false;
    }

    private static boolean clipAxis(int min, int max, int center, int dir, Vec2 axis, IntersectResult result) {
        boolean valid = true;
        int minDist = min - center;
        int maxDist = max - center;
        // Valid only when center lies strictly between min and max: min -10, max 20, center 0
        // passes, and the push is -10, the value with the smaller magnitude.
        if (minDist >= 0 || maxDist <= 0) {
            valid = false;
        }
        if (valid) {
            int dist = MathUtil.abs(minDist) < MathUtil.abs(maxDist) ? minDist : maxDist;
            scratch.copyFrom(axis);
            scratch.scale(dist);
            Vec2 vec2 = scratch;
            long lenSq = ((long) vec2.vecX * vec2.vecX >> 16) + ((long) vec2.vecY * vec2.vecY >> 16);
            // A negative bestDist means no push is stored yet.
            if (lenSq < result.bestDist || result.bestDist < 0L) {
                result.normal.copyFrom(scratch);
                result.bestDist = lenSq;
            }
        }
        // Directions under 8192 in magnitude skip time clipping, which avoids dividing by values
        // near zero.
        if (MathUtil.abs(dir) < 8192) {
            return valid;
        }
        int minT = EvtaNex.fixedDiv(minDist, dir);
        int maxT = EvtaNex.fixedDiv(maxDist, dir);
        int sign = 65536;
        // sign follows whether the times needed swapping, and the entry and exit axes always point
        // opposite ways.
        if (minT < maxT) {
            sign = -65536;
        } else {
            int tmp = minT;
            minT = maxT;
            maxT = tmp;
        }
        if (minT > result.maxT) {
            result.maxT = minT;
            scratch.copyFrom(axis);
            scratch.scale(sign);
            result.maxPoint.copyFrom(scratch);
            result.hasMax = true;
        }
        if (maxT < result.minT) {
            result.minT = maxT;
            scratch.copyFrom(axis);
            scratch.scale(-sign);
            result.minPoint.copyFrom(scratch);
        }
        // An empty window, where entry comes after exit, fails the axis.
        return result.minT >= result.maxT;
    }
}
