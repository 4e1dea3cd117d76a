/*
 * Animates and draws a background scene. init creates the drifting tiles, sprite and effect layers
 * and random positions. update scales the viewport to two thirds, moves every tile, resets tiles
 * that left the screen, re-sorts them by speed and advances the sprite timers. draw clears the
 * frame, draws the overlay, a ground strip, sprites, effects and one more image, then draws the
 * tiles in their sorted order. init must run before update and draw, and dispose nulls the arrays
 * so init is needed again.
 */
package app.game.hud.panel2;

import app.core.state.MersenneRandom;
import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.media.Sprite;
import app.motion.Drifter;
import game.fog.FogGrid;

public final class WorldRenderer {
    private static Drifter[] tiles;
    private static Vector2i cameraPos;
    public static Vector2i origin;
    private static Vector2i halfSize;
    private static Vector2i scaledSize;
    public static Vector2i[] positions;
    public static Sprite[] sprites;
    public static Sprite[] effects;
    private static int tileCount = 32;
    public static int spriteCount = 8;
    public static int effectCount = 12;
    public static int positionCount = 32;
    public static int pendingLimit = 100;
    public static int fadeDistance = 95;

    /**
     * Bubble sort that repeats passes until none swaps, leaving tiles in ascending speed order;
     * draw follows array order, so slower tiles are drawn first. Equal speeds are never swapped.
     */
    private static void sortTiles() {
        boolean swapped = true;

        while (swapped) {
            swapped = false;

            for (int idx = 1; idx < tiles.length; ++idx) {
                if (tiles[idx].getSpeed() < tiles[idx - 1].getSpeed()) {
                    Drifter temp = tiles[idx - 1];
                    tiles[idx - 1] = tiles[idx];
                    tiles[idx] = temp;
                    swapped = true;
                }
            }
        }

    }

    /**
     * origin is left as it is; everything else is nulled.
     */
    public static void dispose() {
        int idx;
        for (idx = 0; idx < tiles.length; ++idx) {
            tiles[idx] = null;
        }

        tiles = null;
        scaledSize = null;
        halfSize = null;
        cameraPos = null;

        for (idx = 0; idx < sprites.length; ++idx)
            sprites[idx] = null;

        sprites = null;

        for (idx = 0; idx < effects.length; ++idx)
            effects[idx] = null;

        effects = null;

        for (idx = 0; idx < positions.length; ++idx)
            positions[idx] = null;

        positions = null;
    }

    public static void update(Vector2i viewport) {
        // idx briefly holds the scaled width before the loop reuses it. Example: a 1280 by 720
        // viewport gives scaledSize 853 by 480 and halfSize 426 by 240.
        int idx = viewport.x * 2 / 3;
        int scaledY = viewport.y * 2 / 3;
        scaledSize.x = idx;
        scaledSize.y = scaledY;
        halfSize.x = scaledSize.x / 2;
        halfSize.y = scaledSize.y / 2;
        // The scaled size becomes the offset passed to every tile's moveBy.
        cameraPos.assign(scaledSize);
        boolean anyReset = false;

        // The loop uses tileCount, which matches the tile array length created by init.
        for (idx = 0; idx < tileCount; ++idx) {
            tiles[idx].moveBy(cameraPos);
            // A tile that has left the screen is reset, and the array is re-sorted by speed after the loop.
            if (!tiles[idx].isOnScreen()) {
                tiles[idx].reset();
                anyReset = true;
            }
        }

        if (anyReset)
            sortTiles();

        for (idx = 0; idx < sprites.length; ++idx)
            sprites[idx].updateTime();

        for (idx = 0; idx < effects.length; ++idx)
            effects[idx].updateTime();

    }

    public static void draw() {
        // Example: with scaled height 480, screenHeight 720 and barOffset 60, -(480 - 660) / 6 -
        // 60 gives 30 - 60 = -30.
        int groundY = -(scaledSize.y - (HudLayout.screenHeight - HudLayout.barOffset)) / 6 - HudLayout.barOffset;
        TextRenderer.setColor(1710426);
        TextRenderer.clearFrame();
        TextRenderer.setColor(14546167);
        FogGrid.drawOverlay(0, groundY + 1024, 1280, 1024);

        int idx;
        // Ten strip pieces at x = 0, 128 … 1152, all on the same ground line.
        for (idx = 0; idx < 1280; idx += 128)
            FogGrid.drawAt(2908, idx, groundY);

        for (idx = 0; idx < sprites.length; ++idx)
            sprites[idx].drawLayers(halfSize, 0);

        for (idx = 0; idx < effects.length; ++idx)
            effects[idx].drawLayers(halfSize, 0);

        // Drawn after the sprite and effect layers and before the tiles, offset by the current
        // half size.
        FogGrid.drawAt(2909, HudLayout.barSegments * 2 / 3 - halfSize.x, 512 - halfSize.y);

        for (idx = 0; idx < tileCount; ++idx)
            tiles[idx].draw();
    }

    public static void init() {
        // One origin instance is passed to every tile.
        origin = new Vector2i(51, 17);
        tiles = new Drifter[tileCount];

        int idx;
        for (idx = 0; idx < tileCount; ++idx)
            tiles[idx] = new Drifter(origin, -7680);

        positions = new Vector2i[positionCount];
        // Sorting right after creation puts the tiles in speed order before the first update or
        // draw.
        sortTiles();
        scaledSize = new Vector2i();
        halfSize = new Vector2i();
        cameraPos = new Vector2i();
        sprites = new Sprite[spriteCount];
        effects = new Sprite[effectCount];

        for (idx = 0; idx < sprites.length; ++idx) {
            sprites[idx] = new Sprite((short) 12905);
            sprites[idx].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            sprites[idx].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }

        for (idx = 0; idx < effects.length; ++idx) {
            effects[idx] = new Sprite((short) 12906);
            effects[idx].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            effects[idx].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }

        for (idx = 0; idx < positions.length; ++idx)
            positions[idx] = new Vector2i(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));

    }
}
