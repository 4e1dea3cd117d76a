/*
 * Static tile size and debug flag; MainScene sets them and uses the tile size to convert touch
 * points.
 */
package app.game.scene.config;

public final class SceneConfig
{
	public static int tileWidth;
	public static boolean debugMode;
	public static int tileHeight;
}
