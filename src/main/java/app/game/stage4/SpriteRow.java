/*
 * Places sixteen copies of one sprite at fixed positions and scrolls them sideways faster than the
 * offset they are given. initSprites halves the positions once when the tutorial is done and
 * builds the sprites, tickSprites advances them, moveSprites draws them against the offset, and
 * releaseSprites drops them.
 */
package app.game.stage4;

import app.core.state.GameState;
import app.viewport.Viewport;

public final class SpriteRow {
    private static int spritePositions[][];

    private static Viewport sprites[];

    private static app.geom2.Vector2i anchor;

    /**
     * releaseSprites leaves this set, so the halving applies only once per run.
     */
    private static boolean scaled;

    static {
        SpriteRow.spritePositions = new int[][]{{240, 714}, {0, 723}, {480, 718}, {720, 720}, {840, 724}, {960, 716}, {840, 722}, {1200, 714}, {1440, 714}, {1720, 714}, {1960, 714}, {2200, 714}, {2680, 718}, {2440, 714}, {2920, 714}, {3160, 714}};
        SpriteRow.scaled = false;
    }

    public static void initSprites() {
        if (!SpriteRow.scaled) {
            SpriteRow.scaled = true;
            if (GameState.tutorialDone) {
                for (int index = 0; index < SpriteRow.spritePositions.length; ++index) {
                    for (int component = 0; component < SpriteRow.spritePositions[index].length; ++component) {
                        SpriteRow.spritePositions[index][component] /= 2;
                    }
                }
            }
        }

        SpriteRow.anchor = new app.geom2.Vector2i();
        SpriteRow.sprites = new Viewport[SpriteRow.spritePositions.length];

        for (int index = 0; index < SpriteRow.sprites.length; ++index) {
            SpriteRow.sprites[index] = new Viewport(1363);
            SpriteRow.sprites[index].setPosition(SpriteRow.spritePositions[index][0], SpriteRow.spritePositions[index][1]);
        }
    }

    public static void tickSprites(int delta) {
        for (int index = 0; index < SpriteRow.sprites.length; ++index) {
            SpriteRow.sprites[index].advance();
        }
    }

    public static void moveSprites(app.geom2.Vector2i offset) {
        // Because of the anchor check, a call after releaseSprites draws nothing.
        if (SpriteRow.anchor != null) {
            // x moves 1.25 times as far as the offset: an offset of 400 gives 500, and integer
            // division drops any remainder.
            SpriteRow.anchor.x = offset.x * 5 / 4;
            SpriteRow.anchor.y = offset.y;

            for (int index = 0; index < SpriteRow.sprites.length; ++index) {
                SpriteRow.sprites[index].draw(SpriteRow.anchor, 0);
            }
        }
    }

    public static void releaseSprites() {
        if (SpriteRow.sprites != null) {
            for (int index = 0; index < SpriteRow.sprites.length; ++index) {
                SpriteRow.sprites[index] = null;
            }
        }

        SpriteRow.sprites = null;
        SpriteRow.anchor = null;
    }
}
