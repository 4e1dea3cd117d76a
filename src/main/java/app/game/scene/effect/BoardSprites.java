/*
 * Holds the shared board viewport that HudController creates, ticks, draws and releases, and that
 * MainScene hit-tests.
 */
package app.game.scene.effect;

import app.viewport.Viewport;

public final class BoardSprites {
	public static Viewport boardSprite;
}
