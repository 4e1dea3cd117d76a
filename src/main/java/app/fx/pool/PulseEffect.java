/*
 * Animates three concentric pulses, each a pair of eased curves: a fade falling from up to 65536
 * toward 32768, and a size growing toward 180 in 16.16 form. init staggers their starting values
 * and speeds, and update steps them. Any pulse whose size has stopped changing is restarted with
 * full fade, start size 100 and baseSpeed. render draws sprite 1825 once per pulse.
 */
package app.fx.pool;

import app.anim.curve.EasedValue;
import app.currency.tracking.EvtaNex;
import app.currency.tracking.ServiceConfig;
import app.render.cache.SpriteCache;

public final class PulseEffect {
	private static int baseSpeed;
	private static EasedValue[] fadeCurves;
	private static int baseRate;
	private static EasedValue[] growCurves;
	private static int[] speedTable = new int[]{160, 130, 90};
	private static int startSize = 100;
	private static int endSize = 180;
	private static int centerX = 536;
	private static boolean initialized = false;

	public static void init() {
		int fade = 65536;
		if (!initialized) {
			initialized = true;
			baseRate = 38400;
			if (ServiceConfig.pendingSync) {
				centerX /= 2;
			}
		}

		// ServiceConfig.state indexes speedTable, so it must be 0, 1 or 2.
		baseSpeed = speedTable[ServiceConfig.state];
		fadeCurves = new EasedValue[3];
		growCurves = new EasedValue[3];
		// sizeStep is 80 * 65536 / 3 = 1747626, so the pulses start near sizes 100, 126.7 and
		// 153.3; with baseSpeed 160 the speeds are 160, 107 and 54 and the fades are 65536, 54614
		// and 43692.
		int sizeStep = (endSize - startSize) * 65536 / 3;
		int size = startSize << 16;
		int speed = baseSpeed;

		// stagger the three pulses in fade, size and speed
		for(int i = 0; i < growCurves.length; ++i) {
			fadeCurves[i] = new EasedValue(fade, speed, 1);
			growCurves[i] = new EasedValue(size, speed, 1);
			fadeCurves[i].setTarget(32768);
			growCurves[i].setTarget(endSize << 16);
			fade -= 10922;
			size += sizeStep;
			speed -= baseSpeed / 3;
		}

	}

	public static void clear() {
		int i;
		for(i = 0; i < fadeCurves.length; ++i) {
			fadeCurves[i] = null;
		}

		for(i = 0; i < growCurves.length; ++i) {
			growCurves[i] = null;
		}

	}

	public static void update() {
		for(int i = 0; i < growCurves.length; ++i) {
			fadeCurves[i].step();
			growCurves[i].step();
			// Restarted pulses all use baseSpeed, so only the first cycle differs in speed.
			if (!growCurves[i].isChanging()) {
				fadeCurves[i] = new EasedValue(65536, baseSpeed, 1);
				fadeCurves[i].setTarget(32768);
				growCurves[i] = new EasedValue(startSize << 16, baseSpeed, 1);
				growCurves[i].setTarget(endSize << 16);
			}
		}

	}

	public static void render() {
		for(int i = 0; i < growCurves.length; ++i) {
			int size = EvtaNex.roundToInt(growCurves[i].value);
			int fade = fadeCurves[i].value;
			// The scale argument is 38400 divided by the rounded size, so it falls as the pulse
			// grows.
			SpriteCache.drawSpriteScaled(1825, centerX, baseRate / size, fade);
		}

	}
}
