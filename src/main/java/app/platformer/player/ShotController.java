package app.platformer.player;

import app.flow.CameraFollow;
import app.fx.tween.Track;
import app.graphics.Effects;
import app.minigame.physics.Vec2;
import game.fog.FogGrid;

/**
 * Draws a dash-skill unit.
 *
 * <p>Holds a single {@link Track} and switches modes (walk / dash) as set by the states.
 * Drawing is done via {@link #fire(Vec2)}.
 */
public final class ShotController {

    /** Current render mode; 0 = track 12841, 1 = effect 289. */
    public int mode;

    /** Shared model — provides world position and facing. */
    protected ActorContext context;

    /** Track 12841; rewound on every mode change. */
    public Track effect;

    /**
     * @param context the shared data model used to compute screen positions
     */
    public ShotController(ActorContext context) {
        this.context = context;
        this.effect = Track.load((short) 12841);
        this.effect.reset();
        // Effect 289, drawn in mode 1, is marked in the fog grid once, here.
        FogGrid.markVisible(289);
    }

    /**
     * Changes the render mode and rewinds the track.
     *
     * @param mode  new render mode (0 or 1)
     */
    public final void setMode(int mode) {
        this.mode = mode;
        // The track is rewound on every mode change, including the switch to mode 1, which does
        // not draw it.
        this.effect.seek(0);
    }

    /**
     * Draws the current mode's visual at the unit's position relative to the camera,
     * if the area is on screen.
     *
     * <ul>
     *   <li>mode 0: draws the track, mirrored when {@code facing} is 0</li>
     *   <li>mode 1: draws effect 289</li>
     * </ul>
     *
     * @param camera  camera position subtracted from the unit's position
     */
    public final void fire(Vec2 camera) {
        boolean mirrored = false;
        Vec2 position = this.context.position;
        Vec2 origin = this.context.origin;
        // Fixed point to pixels: multiply by 4 as a long, then shift by 16, so large coordinates
        // do not overflow int. For example, y = 655360 gives 40.
        int worldX = (int)(position.x * 4L >> 16);
        int worldY = (int)(position.y * 4L >> 16);
        int cameraX = (int)(camera.x * 4L >> 16);
        int cameraY = (int)(camera.y * 4L >> 16);
        int screenX = worldX - cameraX;
        int screenY = worldY - cameraY;
        // The test box is 64×64, with screenX at its centre and screenY at its bottom edge. A
        // facing other than 0 draws unmirrored, and a mode other than 0 or 1 draws nothing.
        if(CameraFollow.isOnScreen(screenX - 32, screenY - 64, 64, 64)) {
            if(this.context.facing == 0) {
                mirrored = true;
            }

            switch(this.mode) {
            case 0:
                this.effect.drawChannelsFlipped(screenX, screenY, mirrored);
                return;
            case 1:
                // Effect 289 is drawn without a flip, so the dash visual ignores facing.
                Effects.draw(289, screenX, screenY);
                return;
            }
        }

    }
}
