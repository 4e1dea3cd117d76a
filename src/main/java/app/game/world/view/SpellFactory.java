/*
 * Builds a RoomOverlay from the spawn arguments plus the package-visible enabled flag, which is
 * false until set, and appends it to entries, which must be assigned beforehand.
 */
package app.game.world.view;

import app.collections.ObjectList;
import app.game.battle.RoomOverlay;

public final class SpellFactory {

	static boolean enabled;

	public static ObjectList entries; // RoomOverlay[]

	public static void spawn(short kind, int backSize, int backVis, int x, int y, long gameTimeSec, boolean lowPower, int mode) {
		RoomOverlay newEffect = new RoomOverlay(kind, backSize, backVis, x, y, gameTimeSec, lowPower, enabled, mode);
		entries.add(newEffect);
	}

}
