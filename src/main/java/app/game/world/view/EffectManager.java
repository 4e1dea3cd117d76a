package app.game.world.view;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.battle.StageSlots;
import app.geometry.Point;
import app.ellatec.soap.ItemRecord;

public final class EffectManager {
	
	/**
	 * Width and height passed to every new StageSlots. The first init halves them in place when
	 * pendingSync is set, so {565, 307} becomes {282, 153}. Later init calls keep the halved
	 * values.
	 */
	private static int[] sizeDefaults = {565, 307};
	private static ObjectList entries;	// StageSlots[]

	/**
	 * Makes the halving happen at most once per run, however often init is called.
	 */
	private static boolean initialized = false;
	
	/**
	 * Returns the coin count of the slot entry identified by its index and variant.
	 *
	 * @param num The index identifying the slot entry.
	 * @param variant The variant of the slot entry.
	 * @return The coin count, or 0 if no matching slot entry is found.
	 */
	public static int getValue(int num, short variant) {
		StageSlots slot = findEntry(num, variant);
		return slot != null ? slot.getCoins() : 0;
	}
	/**
	 * Finds and returns the slot entry that matches the given index and variant.
	 *
	 * @param num The index identifying the slot entry.
	 * @param variant The variant of the slot entry.
	 * @return The matching slot entry, or null if none found.
	 */
	public static StageSlots findEntry(int num, short variant) {
		// Returns the first entry in list order. entries must have been set by init; after release
		// this call throws.
		for (int i = 0; i < entries.getSize(); i++) {
			StageSlots s = (StageSlots) entries.get(i);
			if (s.getIndex() == num && s.getVariant() == variant) {
				return (StageSlots) entries.get(i);
			}
		}
		return null;
	}
	/**
	 * Finds and returns the slot entry that contains the given point.
	 *
	 * @param point The point to check for containment within slot entry bounds.
	 * @return The containing slot entry, or null if none found.
	 */
	public static StageSlots findEntryAt(Point point) {
		int length = entries.getSize();
		for (int i = 0; i < length; i++) {
			StageSlots s = (StageSlots) entries.get(i);
			if (s != null && s.isInside(point)) {
				return s;
			}
		}
		return null;
	}
	/**
	 * Initializes the effect manager; on the first call the default sizes are halved if the pending sync flag is set.
	 * Must be called before any slot operations.
	 */
	public static void init() {
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.pendingSync) {
				for (int i = 0; i < sizeDefaults.length; i++) {
					sizeDefaults[i] /= 2;
				}
			}
		}
		// Runs on every init call, not only the first, so each init discards all existing entries.
		entries = new ObjectList();
	}
	/**
	 * Updates all slot entries by the given time delta.
	 *
	 * @param timeDelta The elapsed time since the last update.
	 */
	public static void advanceAll(int timeDelta) {
		int length = entries.getSize();
		for (int i = 0; i < length; i++) {
			StageSlots s = (StageSlots) entries.get(i);
			if (s != null) {
				s.update(timeDelta);
			}
		}
	}
	/**
	 * Removes all slot entries that match the given variant and index.
	 *
	 * @param num The index to match.
	 * @param variant The variant to match.
	 */
	public static void removeEntries(int num, short variant) {
		int length = entries.getSize();
		for (int i = 0; i < length; i++) {
			StageSlots s = (StageSlots) entries.get(i);
			if (s.getVariant() == variant && s.getIndex() == num) {
				// After removeAt, i-- and length-- rely on later entries shifting down by one. The
				// entry moved into slot i is then checked next, and the loop stops at the
				// shortened size.
				entries.removeAt(i);
				i--;
				length--;
			}
		}
	}
	/**
	 * Releases a slot on the matching slot entry with the given coin amount.
	 *
	 * @param num The index identifying the slot entry.
	 * @param variant The variant of the slot entry.
	 * @param coins The coin amount.
	 */
	public static void setValue(int num, short variant, int coins) {
		StageSlots s = findEntry(num, variant);
		// Requires a matching entry, because s is used without a null check.
		s.releaseSlot(coins);
	}

	/**
	 * Adds coins to the matching slot entry; nothing happens when none matches.
	 */
	public static void addStock(int num, short variant, int coins) {
		StageSlots s = findEntry(num, variant);
		if (s != null) {
			s.addCoins(coins);
		}
	}
	/**
	 * Sets the given position on all slot entries.
	 *
	 * @param pt The new position.
	 */
	public static void dispatchPoint(Point pt) {
		for (int i = 0; i < entries.getSize(); i++) {
			StageSlots s = (StageSlots) entries.get(i);
			if (s != null) {
				s.setPosition(pt);
			}
		}
	}
	/**
	 * Adds a new slot entry from an item record, or updates an existing one with
	 * the same index and variant.
	 *
	 * @param r The item record to add or update from.
	 */
	public static void addOrUpdate(ItemRecord r) {
		int i;
		for (i = 0; i < entries.getSize(); i++) {
			StageSlots s = (StageSlots) entries.get(i);
			if (s.getIndex() == r.floorNr && s.getVariant() == r.buildingId) {
				s.setLevel(r);
				break;
			}
		}
		// i equals the size only if the loop ended without a break. An existing entry keeps its
		// sizes; only new entries get the current defaults.
		if (i >= entries.getSize()) {
			entries.add(new StageSlots(r, sizeDefaults[0], sizeDefaults[1]));
		}
	}
	/**
	 * Returns whether the slot entry matching the given variant and index has a waiting slot.
	 *
	 * @param num The index identifying the slot entry.
	 * @param variant The variant of the slot entry.
	 * @return true if a waiting slot exists, false if not found or none is waiting.
	 */
	public static boolean isActive(int num, short variant) {
		StageSlots slot = findEntry(num, variant);
		return slot != null ? slot.hasWaitingSlot() : false;
	}
	/**
	 * Assigns a slot on the slot entry matching the variant and index.
	 *
	 * @param num The index identifying the slot entry.
	 * @param variant The variant of the slot entry.
	 * @param x The first value passed to the slot entry.
	 * @param y The second value passed to the slot entry.
	 * @return The slot entry's result, or false if no matching slot entry is found.
	 */
	public static boolean hitTest(int num, short variant, int x, int y) {
		StageSlots slot = findEntry(num, variant);
		return slot != null ? slot.assignSlot(x, y) : false;
	}

	/**
	 * Releases the slot entry collection.
	 */
	public static void release() {
		// Every method here except init reads entries, so init must run again before further use.
		entries = null;
	}

	/**
	 * Adds a pending slot to the slot entry matching the given variant and index.
	 *
	 * @param clockIndex The index identifying the slot entry.
	 * @param variant The variant of the slot entry.
	 */
	public static void reset(int clockIndex, short variant) {
		StageSlots s = findEntry(clockIndex, variant);
		if (s != null) {
			s.addPending();
		}
	}
	/**
	 * Adds coins to the slot entry matching the given variant and index.
	 *
	 * @param clockIndex The index identifying the slot entry.
	 * @param variant The variant of the slot entry.
	 * @param quantity The coin value to add.
	 */
	public static void setDuration(int clockIndex, short variant, int quantity) {
		StageSlots s = findEntry(clockIndex, variant);
		if (s != null) {
			s.addCoins(quantity);
		}
	}
}
