/*
 * Holds a 2D vector as origin and target points, a length in distance and a whole-degree angle,
 * plus an offset perpendicular to that angle and scaled by radius. Moving either point recomputes
 * distance, angle and offset from the two points. setAngle and setDistance instead rebuild the
 * target from origin, distance and angle using the sine and cosine tables.
 */
package app.economy.bearing;

import app.economy.FixedTrig;
import app.geometry2.Point2D;
import app.mathutil.EvtaNex;
import app.mathutil.TrigTable;

public final class Bearing {
	
	public short angle;
	public int distance;
	public int radius;
	public Point2D offset;
	public Point2D origin;
	public Point2D target;


	public Bearing() {
		this.angle = -1;
		this.radius = 65536;
		this.offset = new Point2D();
		this.origin = new Point2D();
		this.target = new Point2D();
		this.angle = 0;
		this.distance = 0;
	}

	public Bearing(int i, int originY, int targetX, int targetY) {
		this.angle = -1;
		this.radius = 65536;
		this.offset = new Point2D();
		this.origin = new Point2D(i, originY);
		this.target = new Point2D(targetX, targetY);
		this.updateDistance();
		this.updateAngle();
		this.updateOffset();
	}

	public Bearing(int i, int originY, int distance, short angle) {
		this.angle = -1;
		this.radius = 65536;
		this.offset = new Point2D();
		this.distance = distance;
		this.origin = new Point2D(i, originY);
		this.target = new Point2D();
		this.setAngle(angle);
	}

	/**
	 * Takes origin and target through the other bearing's getters, which return new Point2D
	 * objects, then recomputes distance, angle and offset from them.
	 */
	public Bearing(Bearing other) {
		this.angle = -1;
		this.radius = 65536;
		this.offset = new Point2D();
		this.radius = other.radius;
		this.origin = other.getOrigin();
		this.target = other.getTarget();
		this.updateDistance();
		this.updateAngle();
		this.updateOffset();
	}

	/** Direction of the vector (i, dy) in whole degrees, 0..359. */
	public static short angleBetween(int i, int dy) {
		int fixedAngle = -FixedTrig.mixHash(dy, i);
		// wrap negative results by one full turn
		fixedAngle = fixedAngle < 0 ? fixedAngle + 411775 : fixedAngle;
		// Reflects the quotient through 360 and wraps, so a quotient of 90 gives (360 - 90) % 360
		// = 270 and a quotient of 0 gives 0.
		short degrees = (short) ((360 - fixedAngle / 1143) % 360);
		return degrees;
	}

	private void updateAngle() {
		this.angle = angleBetween(this.target.x - this.origin.x, this.target.y - this.origin.y);
	}

	private void updateDistance() {
		int i = Math.abs(this.target.x - this.origin.x);
		int dy = Math.abs(this.target.y - this.origin.y);
		// Components of 32768 or more use fixedSqrt; smaller ones are scaled by 65536 for
		// magnitude, then rounded back.
		if (i >= 32768 || dy >= 32768) {
			this.distance = Math.abs(EvtaNex.fixedSqrt(i, dy, i + dy));
		} else {
			// Below 32768 each scaled component fits in an int, since 32767 * 65536 = 2147418112
			// is under Integer.MAX_VALUE; larger components take the other path.
			this.distance = Math.abs(FixedTrig.roundShift16(EvtaNex.magnitude(i * 65536, dy * 65536)));
		}
	}

	/**
	 * x takes the sine entry and y the cosine entry; angle indexes the tables directly, so it must
	 * stay in the 0..359 range that setAngle produces.
	 */
	private void updateTarget() {
		this.target.x = this.origin.x + EvtaNex.fixedMul(this.distance, TrigTable.sinTable[this.angle]);
		this.target.y = this.origin.y + EvtaNex.fixedMul(this.distance, TrigTable.cosTable[this.angle]);
	}

	public final Point2D getOrigin() {
		return new Point2D(this.origin);
	}

	public void updateOffset() {
		int i = (this.angle + 90) % 360;
		this.offset.x = EvtaNex.fixedMul(this.radius, TrigTable.sinTable[i]);
		this.offset.y = EvtaNex.fixedMul(this.radius, TrigTable.cosTable[i]);
	}

	public final void setAngle(int i) {
		// The double modulo maps any int into 0..359, so -90 becomes (-90 + 360) % 360 = 270 and
		// 450 becomes 90; only the target is recomputed afterwards, and offset keeps its value.
		this.angle = (short) ((i % 360 + 360) % 360);
		this.updateTarget();
	}

	public final void setOrigin(int i, int y) {
		this.origin.x = i;
		this.origin.y = y;
		// updateOffset reads the angle, so updateAngle must run before it.
		this.updateDistance();
		this.updateAngle();
		this.updateOffset();
	}

	public final void setOriginAndTarget(int i, int originY, int targetX, int targetY) {
		this.origin.x = i;
		this.origin.y = originY;
		this.target.x = targetX;
		this.target.y = targetY;
		this.updateDistance();
		this.updateAngle();
		this.updateOffset();
	}

	public final Point2D getTarget() {
		return new Point2D(this.target);
	}

	public final void setDistance(int i) {
		this.distance = i;
		this.updateTarget();
	}

	public final void setTarget(int i, int y) {
		this.target.x = i;
		this.target.y = y;
		this.updateDistance();
		this.updateAngle();
		this.updateOffset();
	}
}
