/*
 * Holds shared static scene state and draws the cockpit scene in two phases chosen by the command
 * number. Command 0 draws the background overlay, the world layers and two sprites, but only while
 * the fader value is below 255. Command 1 draws two more sprites, then the HUD panel and the
 * minimap. Each static field used here must be assigned before handleCommand runs.
 */
package app.game.ui.cockpit;

import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class SceneController {
    
    public static int offset;
    
    public static Sprite worldRenderer;
    public static Viewport hudPanel;
    public static Vector2i camera;
    public static Interpolator player;
    public static int lastTick;
    
    public static Viewport minimap;
    public static Interpolator fader;
    
    static int pendingCommand;
    
    public static void handleCommand(int command) {
        switch (command){
            case 0:
                
                // Once the fader value reaches 255, case 0 draws nothing at all.
                if (fader.value < 255) {
                    TextRenderer.setColor(0x000594D8);
                    // The overlay's top edge follows the camera: for example, camera.y 100 puts it
                    // at 153.
                    FogGrid.drawOverlay(0, -camera.y + 253, 1280, 514);
                    
                    worldRenderer.drawLayers(camera, 0);
                    
                    FogGrid.drawAt(0x1F64, 640, 0);

                    FogGrid.drawAt(0x1F65, 640, 0);
                } break;
            case 1:
                FogGrid.drawAt(0x1F66, 640, 0);
                FogGrid.drawAt(0x1F67, 640, 0);
                
                hudPanel.drawCurrent();
                minimap.drawCurrent();
                break;
        }
    }
}
