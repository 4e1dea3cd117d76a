package app.game.hud.panel2;

import b.a.a.d.p.geometry.Rect2;
import app.game.hud.panel.ModeState;
import app.geom2.Vector2i;
import app.media.Sprite;

// Static manager for the single prompt sprite.
// Only one prompt sprite is ever active at a time.
public final class PromptPanel {

    private static Sprite promptSprite;

    public PromptPanel() {
    }

    // Animation frame IDs for the two-state toggle button (off / on).
    private static short[] promptFrameIds = {15647, 15646};

    /**
     * Must run before updatePrompt, showPromptAt or isPointInPrompt, which use the sprite without
     * null checks.
     */
    public static void createPrompt() {
        // Start from grid slot (0, gridCols - 1).
        Vector2i pos = HudLayout.slotPosition(0, (short) (HudLayout.gridCols - 1));

        // x shifts by 1.2 × boardTop and y by 1.05 × boardLeft, truncated. For example, boardTop
        // 100 adds 120.
        pos.x += (int) ((float) HudLayout.boardTop * 1.2f);
        pos.y += (int) ((float) HudLayout.boardLeft * 1.05f);

        promptSprite = new Sprite(promptFrameIds);
        // Alternate mode shows index 1 of promptFrameIds, and normal mode shows index 0.
        promptSprite.setFrame(ModeState.isAlternate() ? promptOnFrame
                : promptOffFrame);

        promptSprite.setTransform(6251);
        promptSprite.placeAt(pos);
    }

    // Advances the prompt sprite animation and syncs its on/off frame to the current mode state.
    public static void updatePrompt(int speed) {
        promptSprite.advance(speed);
        promptSprite.setFrame(ModeState.isAlternate() ? promptOnFrame
                : promptOffFrame);
    }

    // Draws the sprite at the given position.
    public static void showPromptAt(Vector2i posVec) {
        promptSprite.draw(posVec, 0);
    }

    // ---- Hit detection -------------------------------------------------

    // Returns true if the sprite overlaps a 50x50 box centred on the given point.
    public static boolean isPointInPrompt(Vector2i posVec) {
        // Corners are passed as x - 25, y - 25, x + 25, y + 25. For example, point (100, 40) gives
        // 75, 15, 125, 65.
        Rect2 viewBounds = new Rect2(posVec.x - 25, posVec.y - 25, posVec.x + 25, posVec.y + 25);
        return promptSprite.intersects(viewBounds);
    }

    // ---- Cleanup -------------------------------------------------------

    // Animation frame index for off state.
    private static int promptOffFrame = 0;

    // Animation frame index for on state.
    private static int promptOnFrame = 1;

    // Clears the sprite reference so GC can reclaim it.
    public static void destroyPrompt() {
        // After this, the other methods here dereference null until createPrompt runs again.
        promptSprite = null;
    }
}
