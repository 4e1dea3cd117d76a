package app.platformer.player;

import app.flow.CameraFollow;
import app.fx.tween.Track;
import app.graphics.Effects;
import app.minigame.physics.Vec2;
import game.fog.FogGrid;

/**
 * Draws one of two attack visuals at the owner's position.
 *
 * <p>{@code attackType = 0} draws the loaded {@link Track}; {@code attackType = 1} draws effect 284.
 * The track is seeked to frame 0 each time {@link #setAttackType(int)} is called.
 * Drawing is skipped when the area is off screen, as reported by {@link CameraFollow}.
 */
public final class AttackController {

    /** Variant selector: 0 = track 12838, 1 = effect 284. */
    private int attackType;

    /** Position source for effect placement. */
    protected PlayerRecord owner;

    /** Track 12838, drawn in variant 0. */
    public Track effect;

    /**
     * Loads the track and marks effect 284.
     *
     * @param playerRecord  position source for effect placement
     */
    public AttackController(PlayerRecord playerRecord) {
        this.owner = playerRecord;
        // The cast matches Track.load's short parameter; 12838 fits in a short, so it is not
        // truncated.
        this.effect = Track.load((short) 12838);
        this.effect.reset();
        // Effect 284 is marked in the fog grid once, here; attack() draws it in variant 1 without
        // marking it again.
        FogGrid.markVisible(284);
    }

    /**
     * Selects the active variant and rewinds the track to frame 0.
     *
     * @param type  0 = track, 1 = effect 284
     */
    public final void setAttackType(int type) {
        this.attackType = type;
        // The track is rewound on every call, even when the type does not change.
        this.effect.seek(0);
    }

    /**
     * Draws the active variant at the owner's position, relative to the camera position.
     *
     * @param camera  camera position subtracted from the owner's position
     */
    public final void attack(Vec2 camera) {
        Vec2 position = this.owner.position;
        Vec2 size = this.owner.size;
        // Fixed point to pixels: multiplying by 4 as a long before the 16-bit shift avoids int
        // overflow. For example, x = 983040 gives 983040*4 >> 16 = 60.
        int worldX = (int)(position.x * 4L >> 16);
        int worldY = (int)(position.y * 4L >> 16);
        int cameraX = (int)(camera.x * 4L >> 16);
        int cameraY = (int)(camera.y * 4L >> 16);
        int screenX = worldX - cameraX;
        int screenY = worldY - cameraY;
        // The test box is 64×64, with screenX at its centre and screenY at its bottom edge. An
        // attackType other than 0 or 1 draws nothing.
        if(CameraFollow.isOnScreen(screenX - 32, screenY - 64, 64, 64)) {
            switch(this.attackType) {
            case 0:
                this.effect.drawChannels(screenX, screenY);
                break;
            case 1:
                Effects.draw(284, screenX, screenY);
                break;
            }
        }
    }
}
