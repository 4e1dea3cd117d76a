/*
 * A button drawn from one sprite image and sized to it. Once its children are done, a held touch
 * on it returns slot 0 of colors and a release returns slot 1; each also releases the matching
 * sprites slot through CommandQueue when one is set. In centered mode the image offsets shift the
 * drawing, and getSpriteWidth and getSpriteHeight pass them on to the edge getters.
 */
package app.ui.widget3;

import app.economy.CommandQueue;
import app.font.Effects;

public final class SpriteButton extends Widget {
    private int spriteId;
    private boolean centered;

    @Override
    public final int update() {
        int state = super.update();

        // Checks its own touch only when no child reported an event.
        if (state == 0xFFFFFE) {
            if (containsCursorDown(spriteId)) {
                if (sprites[0] != -1) {
                    CommandQueue.releaseSlot(sprites[0]);
                }
                state = colors[0];
            }
            else if (containsCursorUp(spriteId)) {
                if (sprites[1] != -1) {
                    CommandQueue.releaseSlot(sprites[1]);
                }
                state = colors[1];
            }
        }

        return state;
    }

    @Override
    protected final void draw() {
        int ax = getScreenX();
        int ay = getScreenY();

        if (centered) {
            ax += Effects.getImageOffsetX(spriteId);
            ay += Effects.getImageOffsetY(spriteId);
        }

        // The scale includes every ancestor's scale through getScale.
        Effects.drawImageScaled(spriteId, ax, ay, getScale());

        super.draw();
    }

    @Override
    public final int getSpriteWidth() {
        // Returns the image offset rather than the width, so getLeftEdge shifts by it.
        return Effects.getImageOffsetX(spriteId);
    }

    @Override
    public final int getSpriteHeight() {
        return Effects.getImageOffsetY(spriteId);
    }

    /**
     * Creates a sprite button whose sprite is drawn with the sprite's offset applied
     */
    public SpriteButton(int spriteId, int x, int y) {
        super(x, y, Effects.getImageWidth(spriteId), Effects.getImageHeight(spriteId));

        this.spriteId = spriteId;
        this.centered = true;
    }

    /**
     * Creates a sprite button whose sprite is drawn at x,y without the sprite's offset
     *
     * @param controlSpriteOffset ignored
     */
    public SpriteButton(int spriteId, int x, int y, boolean controlSpriteOffset) {
        super(x, y, Effects.getImageWidth(spriteId), Effects.getImageHeight(spriteId));

        this.spriteId = spriteId;
        this.centered = false;
    }
}
