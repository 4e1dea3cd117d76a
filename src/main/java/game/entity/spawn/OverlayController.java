/*
 * Drives one shared SpritePlayer overlay: init builds it from three sprite codes at frame 0,
 * showAt moves it to a hit position and switches to frame 2 at zero opacity, setLevel advances it
 * and refresh draws it. init must run before any other call.
 */
package game.entity.spawn;

import app.animation.SpritePlayer;
import app.geometry2.Point2D;

/**
 * OverlayController — overlay sprite shown where an entity is hit.
 * 
 * Public API (contract):
 * OverlayController.init()
 * OverlayController.refresh()
 * OverlayController.setLevel(int)
 * OverlayController.showAt(int, Point2D)
 */
public final class OverlayController {
    
    private static short[] codes = {12904,12902,13569};
    
    private static SpritePlayer display;

    public static void init() {
        display=new SpritePlayer(codes);
        display.setFrame(0);
    }
    
    public static void setLevel(int level) {
        display.advance(level);
    }

    public static void showAt(int type, Point2D position) {
        display.setPosition(position);
        display.setFrame(2);
        display.setOpacity(0);
    }

    public static void release() {
    }

    public static void refresh() {
        display.drawAtStart();
    }
}
