/*
 * Holds three caller-supplied arrays by reference, and every construction also sets the static
 * limit to 524288, shared by all instances.
 */
package app.render.model;

import app.minigame.physics.Vec2;

public final class LevelData
{

	public static int limit;
	public Vec2 points[];
	public int counts[];
	public int flags[];

	public LevelData(Vec2[] player, int[] playerState, int[] playerColor) {
		limit = 524288;
		points = player;
		counts = playerState;
		flags = playerColor;
	}
}
