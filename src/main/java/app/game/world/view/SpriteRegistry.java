package app.game.world.view;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.battle.CookStation;
import app.geometry.Point;
import app.ellatec.soap.TimedItemRecord;

public final class SpriteRegistry {
	
	/**
	 * Captured by each CookStation when it is created. A later reset does not change existing
	 * effects.
	 */
	private static boolean enabled;
	/**
	 * Evaluates to {220, 287}. The first reset halves it in place when pendingSync is set, giving
	 * {110, 143}.
	 */
	private static int[] sizes = { 110*2, 287*1 };
	private static boolean initialized = false;
	private static ObjectList effects = null;	// CookStation[]
	
	/**
	 * Returns the effect whose bounds contain the given point, or null if none contains it.
	 *
	 * @param pt The point to test against effect bounds.
	 * @return The first containing effect, or null if none found.
	 */
	public static CookStation findAt(Point pt) {
		if (effects == null) {
			return null;
		}
		int effectLength = effects.getSize();
		for (int i = 0; i < effectLength; i++) {
			CookStation r = (CookStation) effects.get(i);
			if (r != null && r.containsPoint(pt)) {
				return r;
			}
		}
		return null;
	}
	/**
	 * Clears the effect collection.
	 */
	public static void clear() {
		// After this, updateAll and onMove do nothing, findAt returns null and addEffect makes a
		// new list. removeEffect needs a non-null list.
		effects = null;
	}
	/**
	 * Updates all effect records by the given time delta.
	 *
	 * @param timeDelta The elapsed time since the last update.
	 */
	public static void updateAll(int timeDelta) {
		if (effects != null) {
			int effectLength = effects.getSize();
			for (int i = 0; i < effectLength; i++) {
				CookStation r = (CookStation) effects.get(i);
				r.update(timeDelta);
			}
		}
	}
	/**
	 * Removes the effect whose index and variant match the given values.
	 *
	 * @param index The index to match.
	 * @param kind The variant to match.
	 */
	public static void removeEffect(int index, short kind) {
		int effectLength = effects.getSize();
		for (int i = 0; i < effectLength; i++) {
			CookStation r = (CookStation) effects.get(i);
			if (r.getKind() == kind && r.getFloor() == index) {
				effects.removeAt(i);
				// Removes only the first match.
				break;
			}
		}
	}
	/**
	 * Draws all live effect entries with the given offset.
	 *
	 * @param worldOffset The offset passed to each effect.
	 */
	public static void onMove(Point worldOffset) {
		if (effects != null) {
			int len = effects.getSize();
			for (int i = 0; i < len; i++) {
				CookStation effect = (CookStation) effects.get(i);
				effect.draw(worldOffset);
			}
		}
	}
	/**
	 * Adds a new effect from a timed item record, or replaces an existing effect with
	 * the same index and variant.
	 *
	 * @param r The timed item record to add or update from.
	 */
	public static void addEffect(TimedItemRecord r) {
		// Records with a negative count, or a data set without slots, are ignored.
		if (r.floorNr < 0 || ServiceConfig.dataSet.slots == null) {
			return;
		}
		if (effects == null) {
			// The list is sized to the number of slots.
			effects = new ObjectList(ServiceConfig.dataSet.slots.length);
		}
		CookStation record = new CookStation(r, sizes[0], sizes[1], enabled);

		int effectsLength = effects.getSize();
		int i;
		for (i = 0; i < effectsLength; i++) {
			CookStation eff = (CookStation) effects.get(i);
			if (eff.getFloor() == r.floorNr && eff.getKind() == r.buildingId) {
				// Replaces the old effect with a new one built from r. Its list position is kept
				// and its prior state is dropped.
				effects.set(i, record);
				break;
			}
		}
		if (i >= effectsLength) {
			effects.add(record);
		}
	}
	/**
	 * Clears the effect collection and stores the given flag; on the first call the
	 * default sizes are halved if the pending sync flag is set.
	 *
	 * @param isHighRes The flag passed to newly created effects.
	 */
	public static void reset(boolean isHighRes) {
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.pendingSync) {
				for (int i = 0; i < sizes.length; i++) {
					sizes[i] /= 2;
				}
			}
		}
		// Every call drops all effects, not only the first call.
		effects = null;
		enabled = isHighRes;
	}
}
