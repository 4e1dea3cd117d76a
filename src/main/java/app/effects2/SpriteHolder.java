package app.effects2;

import app.viewport2.Camera;

/**
 * Shared sprite of the scene that is drawn on top and can be tapped.
 */
public final class SpriteHolder {

    /**
     * Created by UiController.init and set to null by release.
     */
    public static Camera sprite;
}
