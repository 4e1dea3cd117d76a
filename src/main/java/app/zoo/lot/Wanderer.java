package app.zoo.lot;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.cooking.view.GuestPanel;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.scene.layers.ZooLayoutManager;

/**
 * A single visitor sprite that randomly wanders across the zoo lot area.
 * Randomly picks a body sprite type and a side (0=top row, 1=bottom row)
 * at creation, then moves left/right at a random speed each frame.
 */
public final class Wanderer {
    private static int margin;
    private static int[] offsets = {708, 1226};
    private static int speedScale = 130;
    private static boolean initialized = false;
    private Sprite sprite;
    private byte side;
    private int xPos;
    private boolean movingLeft;
    private Rect2 hitArea;

    public Wanderer(int xOffset) {
        // offsets and speedScale are static and shared, so the guard halves them only once:
        // 708/1226 become 354/613 and 130 becomes 65. tutorialDone is read only on the first
        // construction.
        if (!initialized) {
            initialized = true;
            margin = 320;

            if (ServerConfig.tutorialDone) {
                speedScale /= 2;
                offsets[0] /= 2;
                offsets[1] /= 2;
            }
        }

        int typeIndex = MersenneRandom.nextRange(0, GuestPanel.normalSpriteIds.length - 1);
        this.sprite = new Sprite(GuestPanel.normalSpriteIds[typeIndex][1]);
        this.sprite.setTransform(7170);
        this.side = (byte)MersenneRandom.nextRange(0, 1);
        // Subtracting xOffset can place a wanderer left of 0. If it also starts moving left, it
        // turns around on the first update.
        this.xPos = MersenneRandom.nextRange( 0, ZooLayoutManager.getStartPos()) - xOffset;
        this.movingLeft = MersenneRandom.nextRange(0, 1) == 0;
        this.sprite.setZoom(49152);
        this.hitArea = new Rect2();
    }

    public final void update(int deltaT) {
        // movement speed scales with delta-time, capped at 16px per frame
        int moveX = Math.min(16, speedScale * deltaT / 1000);

        if (this.movingLeft) {
            this.xPos -= moveX;

            // Direction flips only after an edge is crossed, so xPos can overshoot 0 or
            // getStartPos by up to one step.
            if (this.xPos < 0) {
                this.movingLeft = false;
            }
        } else {
            this.xPos = moveX + this.xPos;

            if (this.xPos > ZooLayoutManager.getStartPos()) {
                this.movingLeft = true;
            }
        }

        this.sprite.setPosition(this.xPos, offsets[this.side]);
        this.sprite.flipped = this.movingLeft;

        // hitArea is rebuilt only in draw, so the animation advances only while the sprite was
        // inside the last drawn view for its side.
        if (this.sprite.containsPoint(this.hitArea)) {
            this.sprite.advance(deltaT);
        }
    }

    // draws the walking visitor sprite only if it belongs to the current parity
    // half of the zoo and is currently visible within the touch hit area.
    public final void draw(int rowParity, Vector2i camera) {
        if (this.side == rowParity) {
            this.hitArea.left = camera.x - margin;
            this.hitArea.top = camera.y - margin;
            this.hitArea.right = this.hitArea.left + 1280 + margin * 2;
            this.hitArea.bottom = this.hitArea.top + 768 + margin * 2;

            if (this.sprite.containsPoint(this.hitArea)) {
                this.sprite.drawLayers(camera, 0);
            }
        }
    }
}
