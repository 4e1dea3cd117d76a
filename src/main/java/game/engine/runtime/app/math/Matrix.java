package game.engine.runtime.app.math;

/**
 * A 4x4 float matrix in the column-major order that glLoadMatrixf reads. A new matrix is the
 * identity.
 */
public final class Matrix {
	public final float[] values = new float[16];

	public Matrix() {
		values[0] = values[5] = values[10] = values[15] = 1.0F;
	}

	public void set(final Matrix other) {
		System.arraycopy(other.values, 0, values, 0, 16);
	}

	public static Matrix createScale(final Vector3 scale) {
		final Matrix result = new Matrix();
		result.values[0] = scale.x;
		result.values[5] = scale.y;
		result.values[10] = scale.z;
		return result;
	}

	/** Same matrix as glOrtho(left, right, bottom, top, near, far). */
	public static Matrix createOrtho(final float left, final float right, final float bottom, final float top,
			final float near, final float far) {
		final Matrix result = new Matrix();
		result.values[0] = 2.0F / (right - left);
		result.values[5] = 2.0F / (top - bottom);
		result.values[10] = -2.0F / (far - near);
		result.values[12] = -(right + left) / (right - left);
		result.values[13] = -(top + bottom) / (top - bottom);
		result.values[14] = -(far + near) / (far - near);
		return result;
	}
}
