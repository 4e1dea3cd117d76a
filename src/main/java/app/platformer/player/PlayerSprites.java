/*
 * Holds four animation tracks for a player and draws the one selected by pose, placed relative to
 * a camera. Modes call setPose when they are entered. draw converts world coordinates to screen
 * coordinates and skips anything whose box is off screen. Poses 3 and 5 spawn effects instead of
 * drawing a track.
 */
package app.platformer.player;

import app.flow.CameraFollow;
import app.fx.tween.Track;
import app.graphics.Effects;
import app.minigame.physics.Vec2;

public final class PlayerSprites {
    public int pose;
    protected PlayerState player;
    public Track standSprite;
    public Track walkSprite;
    public Track jumpSprite;
    public Track hurtSprite;

    public PlayerSprites(PlayerState p) {
        this.player = p;
        this.standSprite = Track.load((short) 0x3222);
        this.standSprite.reset();
        this.walkSprite = Track.load((short) 0x3223);
        this.walkSprite.reset();
        this.jumpSprite = Track.load((short) 0x3224);
        this.jumpSprite.reset();
        this.hurtSprite = Track.load((short) 0x3225);
        this.hurtSprite.reset();
    }

    /**
     * Rewinds all four tracks, not just the one for the new pose, so any later pose starts its
     * animation from the beginning.
     */
    public final void setPose(int newPose) {
        this.pose = newPose;
        this.standSprite.seek(0);
        this.walkSprite.seek(0);
        this.jumpSprite.seek(0);
        this.hurtSprite.seek(0);
    }

    public final void draw(Vec2 camera) {
        Vec2 pos = this.player.position;
        Vec2 size = this.player.size;

        // Long arithmetic keeps the scale by 4 from overflowing an int. Shifting off 16 bits then
        // gives screen units; for example, 655360 becomes 40.
        long x = pos.x * 4L >> 0;
        long y = pos.y * 4L >> 0;
        long camX = camera.x * 4L >> 0;
        long camY = camera.y * 4L >> 0;
        int screenX = (int)((x >> 16) - (camX >> 16));
        int screenY = (int)((y >> 16) - (camY >> 16));
        if (CameraFollow.isOnScreen(screenX - 32, screenY - 64, 64, 64)) {
            // A pose outside 0 to 5 draws nothing.
            switch (this.pose) {
                case 0: // stand
                    this.standSprite.drawChannels(screenX, screenY);
                    break;
                case 1: // walk
                    this.walkSprite.drawChannels(screenX, screenY);
                    break;
                case 2: // jump
                    this.jumpSprite.drawChannels(screenX, screenY);
                    break;
                case 3: // hit effect
                    Effects.spawn(283, screenX, screenY);
                    break;
                case 4: // hurt
                    this.hurtSprite.drawChannels(screenX, screenY);
                    break;
                case 5: // impact
                    Effects.spawn(282, screenX, screenY);
                    break;
            }
        }
    }
}
