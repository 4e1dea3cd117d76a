package game.engine.runtime.app.math;

/**
 * Three floats, used as the axis factors of Matrix.createScale.
 */
public final class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3(final float x, final float y, final float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
