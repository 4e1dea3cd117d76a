/*
 * Shared picture slots that RoundController creates at round start and sets to null on release.
 */
package app.game.board;

import app.gfx.Picture;

// panel images
public final class PanelImages {
	public static Picture leftSheet;
	public static Picture rightSheet;
}
