package game.actor;

import app.view.camera.Viewport;

/**
 * Shared values and viewports accessed directly by other code.
 */
public final class HudState
{
    /**
     * All four fields start at 0 or null; nothing here assigns them.
     */
    public static int score;

    public static Viewport scoreLabel;

    public static int lives;

    public static Viewport livesLabel;
}
