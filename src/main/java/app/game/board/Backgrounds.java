/*
 * Shares two public static viewports, a foreground one and a background one.
 */
package app.game.board;

import app.viewport.Viewport;

public final class Backgrounds {
    public static Viewport foreground;
    public static Viewport background;
}
