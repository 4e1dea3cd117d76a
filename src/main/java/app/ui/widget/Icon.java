package app.ui.widget;

import app.currency.tracking.ActionQueue;
import app.render.TextureManager;

// Sprite widget that reports a configured result when held
// or dragged over, scheduling the state's action id if set
public final class Icon extends Widget {
    private int iconId;

    // When true, drawing is shifted by the sprite's offset
    private boolean centered;

    public Icon(int spriteId, int x, int y) {
        super(x, y,
                TextureManager.getWidth(spriteId),
                TextureManager.getHeight(spriteId));
        iconId = spriteId;
        centered = true;
    }

    public Icon(int spriteId, int x, int y, boolean noCenter) {
        super(x, y,
                TextureManager.getWidth(spriteId),
                TextureManager.getHeight(spriteId));
        iconId = spriteId;
        // Whatever noCenter holds, this constructor draws uncentered.
        centered = false;
    }

    // Returns the state 0 result when held, the state 1 result when dragged
    @Override
    public final int update() {
        int colors = super.update();
        // The icon tests itself only when no child handled the input, so children take priority.
        if (colors == 0xfffffe) {
            // Hold is tested before drag, so state 0 wins when both match. An action id of -1
            // schedules nothing.
            if (isHoldHit(iconId)) {
                if (alphas[0] != -1)
                    ActionQueue.scheduleWithDefault(alphas[0]);
                colors = super.colors[0];
            } else if (isDragHit(iconId)) {
                if (alphas[1] != -1)
                    ActionQueue.scheduleWithDefault(alphas[1]);
                colors = super.colors[1];
            }
        }
        return colors;
    }

    @Override
    protected final void draw() {
        int drawX = getAbsoluteX();
        int drawY = getAbsoluteY();
        if (centered) {
            // Centered drawing adds the sprite's offset to the absolute position.
            drawX += TextureManager.getOffsetX(iconId);
            drawY += TextureManager.getOffsetY(iconId);
        }
        TextureManager.drawSpriteScaled(iconId, drawX, drawY, getScale());
        super.draw();
    }

    @Override
    public final int getOffsetWidth() {
        return TextureManager.getOffsetX(iconId);
    }

    @Override
    public final int getOffsetHeight() {
        return TextureManager.getOffsetY(iconId);
    }
}
