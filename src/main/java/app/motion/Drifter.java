/*
 * Moves a randomly chosen sprite rightward and draws it relative to an origin. randomize picks a
 * kind, sprite, start position and speed. moveBy takes the current origin and advances x by speed,
 * and draw scales the position down and subtracts that origin. Once isOnScreen turns false, reset
 * places the sprite again at x -16384.
 */
package app.motion;

import app.core.state.MersenneRandom;
import app.geom2.Vector2i;
import game.fog.FogGrid;

public final class Drifter {
    private static int[] idsLarge = {982, 983};
    private static int[] idsSmall = {980, 981};
    private static int[] idsHuge = {984, 985};
    private int spriteId;
    private int speed;
    /**
     * Origin copied in by moveBy and subtracted in draw, separate from position.
     */
    private Vector2i pos = new Vector2i();
    private Vector2i scale;
    private int kind;
    private int yOffset;
    /**
     * Unscaled position; draw divides it by scale.
     */
    private Vector2i position;

    public Drifter() {
        this.scale = new Vector2i(51, 85);
        this.yOffset = 0;
        randomize(true);
    }

    public Drifter(Vector2i scale, int yOffset) {
        this.scale = new Vector2i(scale);
        this.yOffset = yOffset;
        randomize(true);
    }

    private void randomize(boolean initial) {
        int startX;
        // Kind 1 uses idsLarge; every other kind uses idsHuge.
        this.kind = MersenneRandom.nextRange(0, 5);
        switch (this.kind) {
            case 1:
                this.spriteId = idsLarge[MersenneRandom.nextRange(0, idsLarge.length - 1)];
                break;
            default:
                this.spriteId = idsHuge[MersenneRandom.nextRange(0, idsHuge.length - 1)];
                break;
        }
        // The first placement scatters x between -32768 and 98304; later ones start at -16384.
        if (initial) {
            startX = MersenneRandom.nextRange(-32768, 98304);
        } else {
            startX = -16384;
        }
        // Kind 0 gets the widest y range and the slowest speed (6 to 20); kind 1 and the rest move
        // faster.
        switch (this.kind) {
            case 0:
                this.position = new Vector2i(startX, MersenneRandom.nextRange(-65536, 32768));
                this.speed = MersenneRandom.nextRange(6, 20);
                return;
            case 1:
                this.position = new Vector2i(startX, MersenneRandom.nextRange(16384, 32768));
                this.speed = MersenneRandom.nextRange(25, 35);
                return;
            default:
                this.position = new Vector2i(startX, MersenneRandom.nextRange(16384, 65536));
                this.speed = MersenneRandom.nextRange(30, 45);
                return;
        }
    }

    public int getSpeed() {
        return this.speed;
    }

    public void reset() {
        randomize(false);
    }

    public void moveBy(Vector2i origin) {
        this.pos.x = origin.x;
        this.pos.y = origin.y;
        // position.x advances by speed on each call.
        this.position.x += this.speed;
    }

    public boolean isOnScreen() {
        // 98304 matches the top of the initial x range.
        return this.position.x < 98304;
    }

    public void draw() {
        if (this.spriteId > 0) {
            // With the default scale (51, 85), position (51000, 17000) draws at (1000, 200) before
            // pos and yOffset are subtracted.
            FogGrid.drawAt(this.spriteId, (this.position.x / this.scale.x) - this.pos.x, ((this.position.y / this.scale.y) - this.pos.y) - this.yOffset);
        }
    }
}
