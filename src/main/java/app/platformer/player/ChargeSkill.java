package app.platformer.player;

import app.flow.CameraFollow;
import app.fx.tween.Track;
import app.graphics.Effects;
import app.minigame.physics.Vec2;
import game.fog.FogGrid;

/**
 * Visual layer for a charge-hit unit.
 *
 * <p>Wraps a single {@link Track} and draws the visual of the phase set by the
 * states of {@link ChargeMachine} at the unit's position.
 */
public final class ChargeSkill {

    /** Current visual phase (0–4). */
    public int phase;

    /** Set when phase 3 is entered. */
    public boolean charged;

    /** Shared data model — provides the position. */
    protected ChargeContext context;

    /** Track 12842, drawn in phase 3. */
    public Track effect;

    /**
     * @param context the shared data model used to read position each frame
     */
    public ChargeSkill(ChargeContext context) {
        this.context = context;
        this.effect = Track.load((short) 12842);
        this.effect.reset();
        // Effect 290, drawn in phase 4, is marked in the fog grid once, at construction.
        FogGrid.markVisible(290);
    }

    /**
     * Sets the visual phase and rewinds {@code effect} to frame 0.
     * Entering phase 3 sets {@code charged = true}.
     *
     * @param phase  visual phase (0–4)
     */
    public final void setPhase(int phase) {
        this.phase = phase;
        // The track is rewound on every phase change, so phase 3 always starts it from frame 0.
        this.effect.seek(0);
        switch(phase) {
        case 3:
            // Only phase 3 sets charged; entering any other phase leaves it unchanged.
            this.charged = true;
        }
    }

    /**
     * Draws the current phase's visual at the unit's position relative to the camera,
     * if the area is on screen.
     *
     * <ul>
     *   <li>phase 0: effect 291</li>
     *   <li>phase 1: effect 292</li>
     *   <li>phase 2: effect 293</li>
     *   <li>phase 3: the track</li>
     *   <li>phase 4: effect 290</li>
     * </ul>
     *
     * @param camera  camera position subtracted from the unit's position
     */
    public final void showEffects(Vec2 camera) {
        Vec2 position = this.context.position;
        Vec2 origin = this.context.origin;
        // Fixed point to pixels: multiply by 4 as a long, then shift by 16. For example, x =
        // 2097152 gives 128.
        int worldX = (int)(position.x * 4L >> 16);
        int worldY = (int)(position.y * 4L >> 16);
        int cameraX = (int)(camera.x * 4L >> 16);
        int cameraY = (int)(camera.y * 4L >> 16);
        int screenX = worldX - cameraX;
        int screenY = worldY - cameraY;
        // This visual uses a wider 128×128 box, with screenX at its centre and screenY at its
        // bottom edge. A phase outside 0–4 draws nothing.
        if(CameraFollow.isOnScreen(screenX - 64, screenY - 128, 128, 128)) {
            switch(this.phase) {
            case 0:
                Effects.draw(291, screenX, screenY);
                return;
            case 1:
                Effects.draw(292, screenX, screenY);
                return;
            case 2:
                Effects.draw(293, screenX, screenY);
                return;
            case 3:
                this.effect.drawChannels(screenX, screenY);
                return;
            case 4:
                Effects.draw(290, screenX, screenY);
                return;
            }
        }

    }
}
