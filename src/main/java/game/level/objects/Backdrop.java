package game.level.objects;

import app.viewport2.Camera;

/** The two backdrop cameras and the backdrop size. */
public final class Backdrop {

    /**
     * Created in StageController.start and nulled in dispose; the screen size is 1280 by 679.
     */
    public static Camera background;
    public static Camera overlay;
    public static int screenWidth;
    public static int screenHeight;
}
