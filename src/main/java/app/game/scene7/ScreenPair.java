package app.game.scene7;

import app.viewport2.Camera;

/**
 * Holds two shared camera slots that the level controller sets and clears.
 */
public final class ScreenPair
{
	public static Camera first;
	public static Camera second;
}
