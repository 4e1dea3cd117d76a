/*
 * Simulates 200 particles flying toward the viewer through a 3D box and projects each one onto a
 * sprite viewport. init scatters them and sorts them by depth. update moves them, wraps them back
 * to the far plane and recomputes screen position, scale and alpha. render draws the viewports in
 * index order.
 */
package app.fx.pool;

import app.currency.tracking.MersenneTwister;
import app.geometry.Point3;
import app.view.camera.Viewport;

public final class ParticlePool {
	private static Viewport[] viewports;
	private static Point3[] positions;
	private static int poolSize = 200;
	private static int scaleNumerator = 262144;
	private static int zMin = 4096;
	private static int zMax = 262144;
	private static int[] frameIds = new int[]{980, 982, 984, 984};

	public static void init() {
		viewports = new Viewport[poolSize];
		positions = new Point3[poolSize];

		int i;
		for(i = 0; i < viewports.length; ++i) {
			viewports[i] = new Viewport(frameIds);
			viewports[i].select(MersenneTwister.nextRange(0, frameIds.length));
			// Coordinates are scaled by 65536 so that dividing by depth (4096 to 262144) gives
			// screen offsets; for example, x = 100 * 65536 at z = 65536 lands at 320 + 100 = 420.
			int x = MersenneTwister.nextRange(-213 * 65536, 213 * 65536);
			int y = MersenneTwister.nextRange(-128 * 65536, 128 * 65536);
			int z = MersenneTwister.nextRange(zMin, zMax);
			positions[i] = new Point3(x, y, z);
		}

		// order by depth, farthest first
		for(i = positions.length - 1; i > 0; --i) {
			if (positions[i].z > positions[i - 1].z) {
				Point3 swap = positions[i - 1];
				positions[i - 1] = positions[i];
				positions[i] = swap;
				// Resetting i after a swap restarts the scan from the end, so the loop ends only
				// when z never increases along the array.
				i = positions.length;
			}
		}

	}

	public static void update(int delta) {
		int i;
		// move toward the viewer, wrapping back to the far plane
		for(i = 0; i < positions.length; ++i) {
			positions[i].z -= 256;
			// Wrapping at zMin keeps every depth above zero before the divisions below.
			if (positions[i].z <= zMin) {
				positions[i].z = zMax;
			}
		}

		for(i = 0; i < viewports.length; ++i) {
			int depth = positions[i].z;
			viewports[i].setPosition(positions[i].x / depth + 320, positions[i].y / depth + 192);
			// Scale runs from 262144 at z = 4096 down to 4096 at the far plane; alpha is 32 at z =
			// 262144 and caps at 255 once z falls to about 32768.
			viewports[i].scale = scaleNumerator * zMin / depth;
			viewports[i].alpha = Math.min(255, zMin * 2048 / depth);
			viewports[i].commitSelection();
		}

	}

	public static void clear() {
		int i;
		for(i = 0; i < positions.length; ++i) {
			positions[i] = null;
		}

		for(i = 0; i < viewports.length; ++i) {
			viewports[i] = null;
		}

	}

	public static void render() {
		for(int i = 0; i < viewports.length; ++i) {
			viewports[i].renderHome();
		}

	}
}
