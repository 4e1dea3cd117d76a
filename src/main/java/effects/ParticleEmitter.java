/*
 * One sprite particle with a random kind, frame and lifespan. velocity holds its 16.16 position,
 * and applyOffset both records the camera offset and pushes x by lifeSpan. The particle counts as
 * alive while x is below 98304 (1.5); restart rerolls it from a fixed start.
 */
package effects;

import app.economy.MersenneTwister;
import app.render.tiles.TileCache;
import app.geometry2.Point2D;

public final class ParticleEmitter {
	private Point2D offset;
	private static int[] leftFrameIds;
	private static int[] rightFrameIds;
	private static int[] centerFrameIds;
	private Point2D scale;
	private int yOffset;
	private int kind;
	private int soundId;
	private Point2D velocity;
	private int lifeSpan;

	public ParticleEmitter() {
		offset = new Point2D();
		scale = new Point2D(51, 85);
		yOffset = 0;
		randomize(true);
	}

	public ParticleEmitter(Point2D scaleIn, int yOffset) {
		offset = new Point2D();
		scale = new Point2D(scaleIn);
		this.yOffset = yOffset;
		randomize(true);
	}

	private void randomize(boolean fresh) {
		kind = MersenneTwister.nextIntInRange(0, 5);
		// Kind 1 draws from the right frame table and every other kind from the center table.
		switch (kind) {
			case 1:
				soundId = rightFrameIds[MersenneTwister.nextIntInRange(0, rightFrameIds.length - 1)];
				break;

			default:
				soundId = centerFrameIds[MersenneTwister.nextIntInRange(0, centerFrameIds.length - 1)];
				break;
		}
		int startX;
		// A fresh particle starts anywhere in [-0.5, 1.5); a restarted one always starts at -0.25.
		if (fresh)
			startX = MersenneTwister.nextIntInRange(-32768, 98304);
		else
			startX = -16384;

		switch (kind) {
			case 0:
				velocity = new Point2D(startX, MersenneTwister.nextIntInRange(-65536, 32768));
				lifeSpan = MersenneTwister.nextIntInRange(6, 20);
				break;

			case 1:
				velocity = new Point2D(startX, MersenneTwister.nextIntInRange(16384, 32768));
				lifeSpan = MersenneTwister.nextIntInRange(25, 35);
				break;

			default:
				velocity = new Point2D(startX, MersenneTwister.nextIntInRange(16384, 65536));
				lifeSpan = MersenneTwister.nextIntInRange(30, 45);
				break;
		}
	}

	public final int getLifeSpan() {
		return lifeSpan;
	}

	public final void applyOffset(Point2D pos) {
		offset.x = pos.x;
		offset.y = pos.y;
		// For example, from -16384 with lifeSpan 20, x reaches 98316 after 5735 calls, and isAlive
		// turns false.
		velocity.x += lifeSpan;
	}

	public final boolean isAlive() {
		return velocity.x < 98304;
	}

	public final void draw() {
		if (soundId > 0) {
			// Integer division by scale maps the fixed position to pixels before the offset is
			// subtracted.
			int dx = velocity.x / scale.x - offset.x;
			int dy = velocity.y / scale.y - offset.y;
			TileCache.drawAt(soundId, dx, dy - yOffset);
		}
	}

	public final void restart() {
		randomize(false);
	}

	static {
		// The tables are filled in the static initializer, so they exist before any constructor
		// calls randomize.
		leftFrameIds = new int[2];
		leftFrameIds[0] = 980;
		leftFrameIds[1] = 981;
		rightFrameIds = new int[2];
		rightFrameIds[0] = 982;
		rightFrameIds[1] = 983;
		centerFrameIds = new int[2];
		centerFrameIds[0] = 984;
		centerFrameIds[1] = 985;
	}
}
