/*
 * Global switches that make MiniGameScreen reset music timing as if key 8 or 16 were held.
 */
package app.minigame.view;

public final class ViewFlags {
	
	public static boolean showLeftPanel = false;
	public static boolean showRightPanel = false;
}
