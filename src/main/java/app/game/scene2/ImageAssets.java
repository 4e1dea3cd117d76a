/*
 * Static holders for two Viewport images.
 */
package app.game.scene2;

import app.view.camera.Viewport;

public final class ImageAssets {
    public static Viewport titleImage;

    public static Viewport logoImage;
}
