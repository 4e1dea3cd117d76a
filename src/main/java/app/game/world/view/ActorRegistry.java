package app.game.world.view;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.battle.StageNode;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.ActorDef;

public final class ActorRegistry {
	
	public static ObjectList actors;	// StageNode[]
	
	/**
	 * Returns the actor whose bounds match a region extending 25 units in each direction from the given point.
	 *
	 * @param pt The point to test against actor bounds.
	 * @return The first matching actor, or null if none found.
	 */
	public static StageNode findActorAt(Point pt) {
		int length = actors.getSize();
		// Passes pt minus 25 and pt plus 25 on each axis. pt (100, 40) gives 75, 15, 125, 65.
		Rect2 clip = new Rect2(pt.x - 25, pt.y - 25, pt.x + 25, pt.y + 25);
		for (int i = 0; i < length; i++) {
			StageNode a = (StageNode) actors.get(i);
			// The first actor in list order wins, and null slots are skipped.
			if (a != null && a.contains(clip)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Filters all actor definitions by type and returns the matching ones.
	 *
	 * @param type The actor type to filter by.
	 * @return An ObjectList containing all ActorDef entries with the specified type.
	 */
	public static ObjectList filterByType(int type) {
		ActorDef[] actorDefs = ServiceConfig.dataSet.consumables;
		// Starts with a capacity of a third of the definitions; 30 definitions give 10.
		ObjectList result = new ObjectList(actorDefs.length / 3);
		for (int i = 0; i < actorDefs.length; i++) {
			if (actorDefs[i].petGroup == type) {
				result.add(actorDefs[i]);
			}
		}
		return result;
	}

	/**
	 * Adds a new actor with the given index, kind, level, and spawn time to the collection.
	 *
	 * @param index The actor index.
	 * @param kind The actor kind identifier.
	 * @param level The level of the placed actor.
	 * @param spawnLeft The spawn time of the actor.
	 */
	public static void addActor(int index, short kind, int level, long spawnLeft) {
		actors.add(new StageNode(index, kind, level, spawnLeft));
	}

}
