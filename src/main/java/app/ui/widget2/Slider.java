/*
 * Maps a horizontal drag of the thumb to an integer value. update() starts a drag when a touch
 * begins over the thumb's hit box. It then moves thumbX toward the finger in whole steps of scale,
 * clamps it to 0..trackLength-32, and derives value from it. setValue() converts a value back to a
 * thumb position. The constructor fixes the size at 243x46 and the range at 0..256.
 */
package app.ui.widget2;

import app.game.render.util.NinePatchUtil;
import app.graphics.Effects;
import app.screen.TouchInput;

/**
 * Horizontal slider widget with a draggable thumb.
 *
 * <p>Renders a track with optional left/right icons and a draggable thumb
 * image (image 4950). The thumb can be dragged within the track bounds and
 * its position is mapped to an integer {@link #value}, multiplied by a step multiplier.
 */
public final class Slider extends Widget {
    public int value;
    private int trackLength;
    private int minValue;
    private int maxValue;
    private int dragOffset;
    private float thumbX;
    private boolean dragging;
    private float scale;
    private int leftIcon;
    private int rightIcon;
    private int multiplier;

    public Slider(int x, int y, int width, int height, int range) {
        super(x, y, 243, 46);
        this.trackLength = 243;
        this.minValue = 0;
        this.maxValue = 256;
        this.dragOffset = 0;
        this.thumbX = 0.0F;
        this.dragging = false;
        this.leftIcon = -1;
        this.rightIcon = -1;
        // Pixels per value unit: 211 / 256 ≈ 0.824.
        this.scale = 0.00390625F * (this.trackLength - 32);
        if (this.scale == 0.0F) {
            this.scale = 1.0f;
        }
        this.multiplier = 1;
    }

    private int getThumbScreenX() {
        return (getAbsoluteX() + ((int) this.thumbX)) - 32;
    }

    @Override
    public final int update() {
        if (TouchInput.isTouchStarted()) {
            if (isHovered(0)) {
                // The gap between thumb and finger is kept, so the thumb does not jump under the
                // finger when grabbed.
                this.dragOffset = getAbsoluteX() + ((int) this.thumbX) - ((int) TouchInput.pressPoint().x);
                this.dragging = true;
            }
        } else if (this.dragging) {
            if (!TouchInput.isTouchActive()) {
                this.dragOffset = 0;
                this.dragging = false;
            } else {
                int firstStartX = (((int) TouchInput.firstStartPoint().x) - getAbsoluteX()) + this.dragOffset;
                // Stepping by whole units of scale leaves the thumb within one step of the
                // finger's target.
                while (((float) firstStartX) > this.thumbX + this.scale) {
                    this.thumbX += this.scale;
                }
                while (((float) firstStartX) < this.thumbX - this.scale) {
                    this.thumbX -= this.scale;
                }
                // The int cast drops the fraction, e.g. 12.36 becomes 12.
                this.thumbX = (float) NinePatchUtil.clampValue((int) this.thumbX, 0, this.trackLength - 32);
                // thumbX 105 gives 105 / 0.824 ≈ 127.4, stored as 127 times multiplier; the full
                // 211 px gives 256.
                this.value = (int) ((this.thumbX / this.scale) * this.multiplier);
            }
        }
        // The nothing-handled code is always returned, so the parent goes on to its other
        // children.
        return 16777214;
    }

    @Override
    protected final void draw() {
        int absX = getAbsoluteX();
        int absY = getAbsoluteY();
        Effects.drawImage(4951, absX, absY);
        Effects.drawImage(this.leftIcon, absX, absY + 23);
        Effects.drawImage(this.rightIcon, absX + 243, absY + 23);
        Effects.drawImage(4950, absX + ((int) this.thumbX), absY + 23);
    }

    @Override
    protected final boolean isHovered(int imageId) {
        // The hit box is 96x93, starting 32 px left of the thumb and 31 px above the widget;
        // imageId is not used.
        return TouchInput.isTouchInRect(getThumbScreenX(), getAbsoluteY() - 31, getThumbScreenX() + 96, (getAbsoluteY() - 31) + 93);
    }

    @Override
    protected final boolean isPressHit(int imageId) {
        return TouchInput.isStartInRect(getThumbScreenX(), getAbsoluteY() - 31, getThumbScreenX() + 96, (getAbsoluteY() - 31) + 93);
    }

    @Override
    protected final boolean isReleaseHit(int imageId) {
        return TouchInput.isSwipeInRect(getThumbScreenX(), getAbsoluteY() - 31, getThumbScreenX() + 96, (getAbsoluteY() - 31) + 93);
    }

    public final void setValue(int value) {
        this.value = value;
        // Value 128 gives 128 / 256 × 211 = 105.5, stored as 105.
        this.thumbX = (int) ((((float) this.value) / ((float) (this.maxValue - this.minValue))) * ((float) (this.trackLength - 32)));
    }

    public final void setIcons(int leftIcon, int rightIcon) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }
}
