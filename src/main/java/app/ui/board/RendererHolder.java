/*
 * Holds the shared Interpolator that BoardBootstrap.reset replaces on every reset.
 */
package app.ui.board;

import app.ease.Interpolator;

public final class RendererHolder {
	public static Interpolator renderer;
}
