/*
 * Draws a row of two to four base tiles chosen by variant, each picked at random from a small set,
 * with an overlay on each tile when the sequence loops. The constructor fixes the tile and overlay
 * choices once, so every draw repeats the same row. onTouch converts the sequence's second point
 * to screen space relative to pos and draws only when the row is on screen.
 */
package app.battle;

import app.game.play.GameConstants;
import app.game.play.motion.Vec2;
import app.render.TextureManager;
import app.util.LinearRandom;

/**
 * Row of randomly chosen tiles drawn horizontally.
 * Between 2 and 4 sprites displayed horizontally depending on variant.
 */
public final class WaveformEffect extends app.battle.SpriteBehavior {
    private int[] offsets;
    /**
     * When set, this has the same length as offsets, so index i is valid for both; it is null when
     * the sequence does not loop.
     */
    private int[] accents; // per-sprite shape overlay

    /**
     * Picks the tiles for the chosen variant.
     * Variants control length and accent placement. Looping enables overlays.
     */
    public WaveformEffect(SpriteParams params) {
        this.params = params;
        SequenceState sequence = this.params.body;
        // The first tile is 0 or 2, the last is 1 or 3, and inner tiles are 4 or 5. Overlay
        // entries are 0 first, 1 last and random in between.
        switch (this.params.variant) {
            case 0:
                offsets = new int[2];
                offsets[0] = pickLowOffset();
                offsets[1] = pickHighOffset();
                if (sequence.looping) {
                    this.accents = new int[2];
                    this.accents[0] = 0;
                    this.accents[1] = 1;
                }
                break;
            case 1:
                offsets = new int[3];
                offsets[0] = pickLowOffset();
                offsets[1] = pickMidOffset();
                offsets[2] = pickHighOffset();
                if (sequence.looping) {
                    this.accents = new int[3];
                    this.accents[0] = 0;
                    this.accents[1] = randomAccent();
                    this.accents[2] = 1;
                }
                break;
            case 2:
                offsets = new int[4];
                offsets[0] = pickLowOffset();
                offsets[1] = pickMidOffset();
                offsets[2] = pickMidOffset();
                offsets[3] = pickHighOffset();
                if (sequence.looping) {
                    this.accents = new int[4];
                    this.accents[0] = 0;
                    this.accents[1] = randomAccent();
                    this.accents[2] = randomAccent();
                    this.accents[3] = 1;
                }
                break;
        }
    }

    /**
     * A coin flip on (nextShort() * 2) >> 16: 20000 gives 40000 >> 16 = 0, choosing 0; 40000 gives
     * 1, choosing 2.
     */
    private static int pickLowOffset() {
        return ((LinearRandom.nextShort() * 2) >> 16) == 0 ? 0 : 2;
    }

    private static int pickHighOffset() {
        return ((LinearRandom.nextShort() * 2) >> 16) == 0 ? 1 : 3;
    }

    private static int pickMidOffset() {
        return ((LinearRandom.nextShort() * 2) >> 16) == 0 ? 4 : 5;
    }

    /**
     * Gives 2 plus the top bits of nextShort() times 4, so 40000 yields 2 + 2 = 4.
     */
    private static int randomAccent() {
        return 2 + ((LinearRandom.nextShort() * 4) >> 16);
    }

    /**
     * Draws the row at its position relative to the camera.
     * Each slot draws a base tile and an optional accent overlay.
     */
    @Override
    public final void onTouch(Vec2 pos) {
        int x;
        int y;
        SequenceState sequence = this.params.body;
        // 8L and >> 2 double the 16.16 value in a long so it cannot overflow int, and >> 16 keeps
        // the integer part; x is that value for point 1 minus the same for pos.
        long sx = ((8L * sequence.xPositions[1]) >> 2);
        long sy = ((8L * sequence.yPositions[1]) >> 2);
        x = (int) ((sx >> 16) - (((8L * pos.x) >> 2) >> 16));
        y = (int) ((sy >> 16) - (((8L * pos.y) >> 2) >> 16));

        if (CameraFollower.isOnScreen(x, y, GameConstants.tileHeight * this.offsets.length, GameConstants.tileHeight)) {
            for (int i = 0; i < this.offsets.length; i++) {
                // Tile i is drawn half a tile in from its left edge, so i = 2 draws at x + 2 *
                // tileHeight + halfTileHeight.
                int size = (GameConstants.tileHeight * i) + x + GameConstants.halfTileHeight;
                TextureManager.drawSprite(EffectSprites.tiles[this.offsets[i]], size, y);
                if (this.accents != null) {
                    TextureManager.drawSprite(EffectSprites.overlays[this.accents[i]], size, y);
                }
            }
        }
    }
}
