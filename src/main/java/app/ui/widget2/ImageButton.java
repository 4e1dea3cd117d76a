package app.ui.widget2;

import app.core.state.ActionQueue;
import app.graphics.Effects;

/**
 * Button drawn from an image sprite.
 *
 * <p>The widget takes its size from the image. With the three-argument constructor
 * the image is drawn offset by the sprite's anchor point.
 *
 * <p>A press inside the image reports colors[0] and a release reports colors[1];
 * images[0] and images[1], when set, are passed to {@link ActionQueue#registerDefault}.
 */
public final class ImageButton extends Widget {
    private int imageId;
    private boolean offsetByImage;

    public ImageButton(int imageId, int x, int y) {
        super(x, y, Effects.imageWidth(imageId), Effects.imageHeight(imageId));
        this.imageId = imageId;
        this.offsetByImage = true;
    }

    /**
     * This constructor always draws at the widget position without the sprite offset.
     */
    public ImageButton(int imageId, int x, int y, boolean noOffset) {
        super(x, y, Effects.imageWidth(imageId), Effects.imageHeight(imageId));
        this.imageId = imageId;
        this.offsetByImage = false;
    }

    @Override
    public final int update() {
        // Children are checked first. The button tests itself only if none claimed the frame, and
        // a press takes precedence over a release.
        int update = super.update();
        if (update == 16777214) {
            if (isPressHit(this.imageId)) {
                // -1 means no default action is registered.
                if (this.images[0] != -1) {
                    ActionQueue.registerDefault(this.images[0]);
                }
                update = this.colors[0];
            } else if (isReleaseHit(this.imageId)) {
                if (this.images[1] != -1) {
                    ActionQueue.registerDefault(this.images[1]);
                }
                update = this.colors[1];
            }
        }
        return update;
    }

    @Override
    protected final void draw() {
        int absoluteX = getAbsoluteX();
        int absoluteY = getAbsoluteY();
        if (this.offsetByImage) {
            absoluteX += Effects.imageOffsetX(this.imageId);
            absoluteY += Effects.imageOffsetY(this.imageId);
        }
        // Alpha comes from the combined opacity of this widget and its ancestors.
        Effects.drawImageWithAlpha(this.imageId, absoluteX, absoluteY, getEffectiveOpacity());
        super.draw();
    }

    @Override
    public final int getAnchorX() {
        return Effects.imageOffsetX(this.imageId);
    }

    @Override
    public final int getAnchorY() {
        return Effects.imageOffsetY(this.imageId);
    }
}
