package app.game.world.view;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.Furnace;
import app.ellatec.soap.TimedStatRecord;

public final class SpellDispatcher {
	
	public static ObjectList effects;	// Furnace[]

	/**
	 * Removes a placement at the given index from the active placement array.
	 *
	 * @param index The index to remove.
	 */
	public static void removeDefinition(int index) {
		// The new array is one shorter. cafeFoodEntities must be non-empty and index within range, or
		// building the array or the copy throws.
		TimedStatRecord[] newArray = new TimedStatRecord[ServiceConfig.dataSet.cafeFoodEntities.length - 1];
		int idx = 0;
		for (int i = 0; i < ServiceConfig.dataSet.cafeFoodEntities.length; i++) {
			if (i != index) {
				newArray[idx] = ServiceConfig.dataSet.cafeFoodEntities[i];
				idx++;
			}
		}
		ServiceConfig.dataSet.cafeFoodEntities = newArray;
	}
	/**
	 * Removes all effects that match the given variant and index.
	 *
	 * @param index The owner index to match.
	 * @param variant The variant to match.
	 */
	public static void removeEffects(int index, short variant) {
		int length = effects.getSize();
		for (int i = 0; i < length; i++) {
			Furnace eff = (Furnace) effects.get(i);
			if (eff.getKind() == variant && eff.getOwnerId() == index) {
				effects.removeAt(i);
				// Steps back so the entry shifted into slot i is checked next.
				i--;
				length--;
			}
		}
	}
	/**
	 * Creates and adds a new effect for the given timed stat record.
	 *
	 * @param r The timed stat record defining the effect.
	 */
	public static void dispatch(TimedStatRecord r) {
		// Order matters: a positive score gives 4 regardless of the timer. With timestamp 100 and
		// duration 30, elapsed 120 gives 2 and 130 gives 3. A negative timestamp keeps 0.
		int state = 0;
		if (r.servingsLeft > 0) {
			EffectManager.hitTest(r.floorNr, r.buildingId, r.foodId, r.placement);
			state = 4;
		} else if (r.timestamp > 0L && CurrencyTracker.getElapsedSeconds() < r.timestamp + ServiceConfig.dataSet.cafeFoodTable[r.foodId].cookTime) {
			state = 2;
		} else if (r.timestamp == 0L || (r.timestamp > 0L && CurrencyTracker.getElapsedSeconds() >= r.timestamp + ServiceConfig.dataSet.cafeFoodTable[r.foodId].cookTime)) {
			state = 3;
		}

		effects.add(new Furnace(r, state));
		// State 4 skips the button update.
		if (state != 4) {
			ButtonManager.setButtonPressed(r.floorNr, r.buildingId, r.placement);
		}
	}
	/**
	 * Triggers the finish action on all baking effects matching the given variant and index.
	 *
	 * @param index The owner index to match.
	 * @param variant The variant to match.
	 */
	public static void finishEffects(int index, short variant) {
		int length = effects.getSize();
		for (int i = 0; i < length; i++) {
			Furnace eff = (Furnace) effects.get(i);
			if (eff.getOwnerId() == index && eff.getKind() == variant && eff.isBaking()) {
				eff.updateSprites();
			}
		}
	}

}
