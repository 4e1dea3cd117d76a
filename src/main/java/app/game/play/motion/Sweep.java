/*
 * Tests a box against another box that moves by dx, dy relative to it, as a point problem. This
 * box is widened by the other box's half sizes, and the other box's centre is swept against it one
 * axis at a time. sweepAxis narrows a shared entry time (fraction) and exit time (otherFraction)
 * in the SweepResult and records the matching normals. It also tracks the shortest push-out for
 * boxes that already overlap. sweepBox returns true for a hit whose entry time lies between 0 and
 * 65536, or for a starting overlap; in that case fraction is 0 and position holds the normalised
 * push-out direction.
 */
package app.game.play.motion;

import app.util.EvtaNex;

public final class Sweep {
	private static Vec2 unitX;
	private static Vec2 unitY;
	private static Vec2 scratch;
	public static boolean sweepBox(final int left, final int top, final int right, final int bottom, final int otherLeft, final int otherTop, final int otherRight, final int otherBottom, final int dx, final int dy, final SweepResult result) {
		result.fraction = 0;
		result.position.set(0, 0);
		result.otherFraction = 65536;
		result.otherNormal.set(0, 0);
		result.contact.set(0, 0);
		result.bestDistSq = -65536;
		result.hit = false;
		final int halfWidth = otherRight - otherLeft >> 1;
		final int halfHeight = otherBottom - otherTop >> 1;
		// each axis tests the other box's centre against this box widened by the other's half size
		final boolean overlaps = (Sweep.sweepAxis(left - halfWidth, halfWidth + right, otherLeft + otherRight >> 1, dx, Sweep.unitX, result)) ? (Sweep.sweepAxis(top - halfHeight, bottom + halfHeight, otherTop + otherBottom >> 1, dy, Sweep.unitY, result)) : false;
		if(overlaps) {
			if(result.hit) {
				if(result.fraction >= 0) {
					if(result.fraction <= 65536) {
						result.contact.set(0, 0);
					}
					else {
						return false;
					}
				}
				else {
					return false;
				}
			}
			else {
				result.fraction = 0;
				result.position.copyFrom(result.contact);
				final Vec2 normal = result.position;
				final int length = ((int)EvtaNex.isqrt((((long)normal.x) * ((long)normal.x) >> 16) + (((long)normal.y) * ((long)normal.y) >> 16)));
				normal.x = EvtaNex.divFixed(normal.x, length);
				normal.y = EvtaNex.divFixed(normal.y, length);
			}
		}

		return overlaps;
	}
	private static boolean sweepAxis(final int start, final int end, final int center, final int velocity, final Vec2 axis, final SweepResult result) {
		boolean overlapping;
		final int toStart = start - center;
		final int toEnd = end - center;
		if(toStart >= 0) {
			overlapping = false;
		}
		else {
			if(toEnd > 0) {
				overlapping = true;
			}
			else {
				overlapping = false;
			}
		}

		if(overlapping) {
			// keep the shortest push-out seen so far
			final int nearest = MotionMath.abs(toStart) < MotionMath.abs(toEnd) ? toStart : toEnd;
			Sweep.scratch.copyFrom(axis);
			Sweep.scratch.scale(nearest);
			final long distSq = ((((long)Sweep.scratch.x) * ((long)Sweep.scratch.x) >> 16)) + ((((long)Sweep.scratch.y) * ((long)Sweep.scratch.y) >> 16));
			if(distSq < result.bestDistSq || result.bestDistSq < 0) {
				result.contact.copyFrom(Sweep.scratch);
				result.bestDistSq = distSq;
			}
		}

		// Below 8192 (0.125) on this axis, no times are computed, and the axis passes only if the
		// centre is already inside. With start 10, end 20, centre 0 and velocity 20, the times are
		// 0.5 and 1.0, so entry is 0.5 and the entry normal is the negative axis.
		if(MotionMath.abs(velocity) >= 8192) {
			final int timeStart = EvtaNex.divFixed(toStart, velocity);
			final int timeEnd = EvtaNex.divFixed(toEnd, velocity);
			int sign = 65536;
			int entry = timeEnd;
			int exit = timeStart;
			if(timeStart < timeEnd) {
				sign = -sign;
				entry = timeStart;
				exit = timeEnd;
			}

			if(entry > result.fraction) {
				result.fraction = entry;
				Sweep.scratch.copyFrom(axis);
				Sweep.scratch.scale(sign);
				result.position.copyFrom(Sweep.scratch);
				result.hit = true;
			}

			if(exit < result.otherFraction) {
				result.otherFraction = exit;
				Sweep.scratch.copyFrom(axis);
				Sweep.scratch.scale(-sign);
				result.otherNormal.copyFrom(Sweep.scratch);
			}

			overlapping = result.otherFraction >= result.fraction;
		}

		return overlapping;
	}
	static {
		Sweep.unitX = new Vec2(65536, 0);
		Sweep.unitY = new Vec2(0, 65536);
		Sweep.scratch = new Vec2();
	}
}
