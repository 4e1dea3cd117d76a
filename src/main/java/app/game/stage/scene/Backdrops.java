/*
 * Shared fields for the two scene viewports that StageFlow creates and Stage ticks and paints.
 */
package app.game.stage.scene;

import app.view.camera.Viewport;

public final class Backdrops {
    public static int backdropX;
    public static Viewport backdropImage;
    public static int backdropY;
    public static Viewport overlayImage;
}
