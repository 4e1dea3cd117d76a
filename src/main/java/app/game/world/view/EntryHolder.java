/*
 * Holds a single static list that other code assigns and reads directly.
 */
package app.game.world.view;

import app.collections.ObjectList;

public final class EntryHolder {

	public static ObjectList entries;
}
