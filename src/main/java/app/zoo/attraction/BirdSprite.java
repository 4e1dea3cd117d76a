/*
 * Sets up one bird's starting state and holds it in public fields; the class has no movement or
 * drawing code of its own. The constructor picks one of the four three-frame rows at random for
 * the sprite. It also picks a random lane (0 or 1) into lines and a random start x from 200 up to
 * the building origin x.
 */
package app.zoo.attraction;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.scene.overlay.BuildingManager;

public final class BirdSprite {
    public SpritePlayer sprite;
    public int startX;
    public byte direction;
    public Rect2 bounds;
    public Point2D position;
    public static int widthTwo;
    public int[] lines;
    private short[][] frames;
    short[][] frameIds;

    public BirdSprite() {
        lines = new int[]{608, 1126};
        frames = new short[][]{{0x3E3B, 0x3E39, 0x3E35}, {0x3E3C, 0x3E3A, 0x3E36}, {0x3E3D, 0x3E38, 0x3E37}, {0x3E40, 0x3E3F, 0x3E3E}};
        frameIds = new short[][]{{0x50C, 0x50D, 0x50B, 0x509, 0x50A, 0x4FB}, {0x506, 0x507, 0x505, 0x503, 0x504, 0x508}};
        // widthTwo is static, so each new bird rewrites the shared value to 320.
        widthTwo = 320;
        int startFrameIdx = MersenneTwister.nextIntInRange(0, frames.length - 1);
        sprite = new SpritePlayer(frames[startFrameIdx]);
        sprite.setFrame(0);
        sprite.setFromPacked(0x1C9D);
        direction = (byte) MersenneTwister.nextIntInRange(0, 1);
        startX = MersenneTwister.nextIntInRange(200, BuildingManager.getOriginX());
        sprite.setScale(65536);
        bounds = new Rect2();
        position = new Point2D();
        // lines is a new array for each bird, so the halving runs once per instance: 608 and 1126
        // become 304 and 563.
        if (ServiceConfig.paused) {
            lines[0] /= 2;
            lines[1] /= 2;
        }
    }
}
