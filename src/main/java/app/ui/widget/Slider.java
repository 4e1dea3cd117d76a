/*
 * A horizontal slider. A press within a 48×48 box around the thumb starts a drag that keeps the
 * finger's offset from the thumb. While the drag lasts, the thumb moves in pixelsPerStep
 * increments toward the pointer, is clamped to the track, and value is derived from its position.
 * update always returns 0xfffffe, so the slider never reports a result to its parent, and callers
 * read value instead.
 */
package app.ui.widget;

import app.render.TextureManager;
import app.ui.draw.PanelDrawer;
import app.ui.screen.TouchTracker;

// Horizontal draggable slider with track sprites and
// a thumb that snaps to discrete steps
public final class Slider extends Widget {

    // Current value (set externally or read after drag)
    public int value;

    // Trackbar geometry
    private int trackWidth = 122;

    // Value range
    private int minValue = 0;
    private int maxValue = 256;

    // Drag state
    private int dragStart = 0;
    private float thumbOffset = 0.0f;
    private boolean dragging = false;

    // Track caps
    private int leftSprite = -1;
    private int rightSprite = -1;
    /**
     * (122 - 16) / 256 = 106 / 256, about 0.414 pixels per value unit, mapping the 0–256 range
     * onto a 106-pixel travel.
     */
    private float pixelsPerStep = 0.00390625f * (trackWidth - 16);

    // Discrete step granularity
    private int stepSize;

    public Slider(int x, int y, int width, int height, int range) {
        super(x, y, 122, 23);
        if (pixelsPerStep == 0.0f) pixelsPerStep = 1.0f;
        stepSize = 1;
    }

    private int getThumbX() {
        return getAbsoluteX() + (int) thumbOffset - 16;
    }

    @Override
    public final int update() {
        if (TouchTracker.isPressing()) {
            if (isPressHit(0)) {
                // Storing thumb position minus finger x lets the thumb keep its grab point instead
                // of jumping under the finger.
                dragStart = (getAbsoluteX() + (int) thumbOffset) - (int) TouchTracker.firstDownPoint().posX;
                dragging = true;
            }
        } else if (dragging) {
            if (!TouchTracker.isTouching()) {
                dragStart = 0;
                dragging = false;
            } else {
                float pointer = ((int) TouchTracker.firstCurrentPoint().posX
                        - getAbsoluteX()) + dragStart;
                // The two loops walk the thumb in whole steps until it is within one step of the
                // pointer. For example, pointer 10 leaves thumbOffset near 9.94 after 24 steps.
                while (thumbOffset + pixelsPerStep < pointer)
                    thumbOffset += pixelsPerStep;
                while (thumbOffset - pixelsPerStep > pointer)
                    thumbOffset -= pixelsPerStep;
                // Clamping also truncates to an int, holding the thumb between 0 and 106.
                thumbOffset = PanelDrawer.clamp((int) thumbOffset, 0, trackWidth - 16);
                // For example, thumbOffset 53 gives 53 / 0.4140625 = 128.
                value = (int) (thumbOffset / pixelsPerStep * stepSize);
            }
        }
        return 0xfffffe;
    }

    @Override
    protected final void draw() {
        int x = getAbsoluteX();
        int y = getAbsoluteY();
        TextureManager.drawSprite(4951, x, y);
        TextureManager.drawSprite(leftSprite, x, y + 11);
        TextureManager.drawSprite(rightSprite, x + 122, y + 11);
        TextureManager.drawSprite(4950, x + (int) thumbOffset, y + 11);
    }

    @Override
    protected final boolean isPressHit(int nibble) {
        // The hit box starts 16 pixels left of the thumb and 16 above the widget, so it is larger
        // than the drawn thumb.
        int left = getThumbX();
        int top = getAbsoluteY() - 16;
        int right = left + 48;
        int bottom = top + 48;
        return TouchTracker.isPressedIn(left, top, right, bottom);
    }

    @Override
    protected final boolean isHoldHit(int nibble) {
        int left = getThumbX();
        int top = getAbsoluteY() - 16;
        int right = left + 48;
        int bottom = top + 48;
        return TouchTracker.isHeldIn(left, top, right, bottom);
    }

    @Override
    protected final boolean isDragHit(int nibble) {
        int left = getThumbX();
        int top = getAbsoluteY() - 16;
        int right = left + 48;
        int bottom = top + 48;
        return TouchTracker.isSwipeIn(left, top, right, bottom);
    }

    public final void setValue(int value) {
        this.value = value;
        // Maps the value over the 256-wide range onto 106 pixels, so 128 gives 53, matching what a
        // drag to 53 reads back.
        thumbOffset = (int) ((float) this.value / (maxValue - minValue)
                * (trackWidth - 16));
    }

    public final void setSprites(int left, int right) {
        leftSprite = left;
        rightSprite = right;
    }
}
