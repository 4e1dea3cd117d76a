/*
 * Scatters three random points in every vertical segment of a track area. Each point gets a
 * velocity whose direction, chosen once per instance, is shared by all points.
 */
package app.map.tiles;

import app.core.game.engine.mathutil.FixedMath;
import app.animation2.PhysicsConstants;
import app.core.game.play.runtime.animation.state.Randomizer;

public final class TrackSegments {
	int startX;
	int[] stepX;
	private int[] stepY;
	int[] velocities;
	private int[] phases;
	int[] amplitudes;
	int sign;

	public TrackSegments(int width, int height) {
		int span = FixedMath.fixedMul(height - PhysicsConstants.bigBlockFixed * 4, 16384);
		int limitX = startX = FixedMath.fixedMul(width, 16384);
		int halfHeight = PhysicsConstants.halfHeight;
		// One segment per screenHeightFixed of span, plus one. If span is exactly 2 screens, there
		// are 3 segments, and the last one has segStart equal to the clamped segEnd.
		int segmentCount = span / PhysicsConstants.screenHeightFixed + 1;
		// three entries per segment
		int total = segmentCount * 3;
		stepX = new int[total];
		stepY = new int[total];
		velocities = new int[total];
		phases = new int[total];
		amplitudes = new int[total];
		sign = Randomizer.randomUpTo(1) == 0 ? -1 : 1;
		for (int segment = 0; segment < segmentCount; segment++) {
			int segStart = segment * PhysicsConstants.screenHeightFixed;
			int segEnd = (segment + 1) * PhysicsConstants.screenHeightFixed;
			if (segEnd > span)
				segEnd = span;

			for (int k = 0; k < 3; k++) {
				int index = segment * 3 + k;
				// x comes from randomUpTo(limitX) and y from the segment's own band, so each
				// segment receives its three points.
				stepX[index] = Randomizer.randomUpTo(limitX);
				stepY[index] = Randomizer.randomRange(segStart, segEnd);
				velocities[index] = Randomizer.randomRange(10360, 20000) * sign;
			}
		}
	}
}
