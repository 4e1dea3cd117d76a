/*
 * A horizontal slider whose thumb moves in fixed steps along 211 pixels of travel, turning its
 * pixel position into value on a 0..256 scale. A press on the thumb's hit box starts a drag and
 * records where the finger sits relative to the thumb. Later updates while the touch is held move
 * the thumb and recompute value, and lifting the finger ends the drag.
 */
package app.ui.widget3;

import app.font.Effects;
import app.ui.TouchInput;
import app.ui.graphics.FrameUtil;

public final class Slider extends Widget {
    public int value;

    /**
     * 243 minus the 32-pixel thumb margin gives the 211-pixel travel used throughout.
     */
    private int trackWidth = 0xF3;
    private int minValue = 0;
    private int maxValue = 0x100;

    private int dragOffset = 0;
    private float thumbX = 0;

    private boolean dragging = false;

    private int iconUp = -1;
    private int iconDown = -1;

    /**
     * Pixels per value unit, 211 / 256 or about 0.824; this relies on trackWidth being initialised
     * first.
     */
    private float step = 0.00390625F * (trackWidth - 32);

    private int scale2;

    private int getThumbScreenX() {
        return getScreenX() + (int) thumbX - 32;
    }

    @Override
    public final int update() {
        if (TouchInput.isPressed()) {
            if (containsCursor(0)) {
                // The offset keeps the thumb under the same point of the finger instead of jumping
                // there.
                dragOffset = getScreenX() + (int) thumbX - (int) TouchInput.getCurrentTouch().x;

                dragging = true;
            }
        }
        else if (dragging) {
            if (!TouchInput.isTouched()) {
                dragOffset = 0;
                dragging = false;
            }
            else {
                float value = (int) TouchInput.getLastTouch().x - getScreenX() + dragOffset;

                // Moves in whole steps toward the touch, so the thumb rests on step boundaries.
                while (thumbX + step < value) {
                    thumbX += step;
                }

                while (thumbX - step > value) {
                    thumbX -= step;
                }

                // The clamp truncates to int, so 105.5 becomes 105.
                thumbX = FrameUtil.clamp((int) thumbX, 0, trackWidth - 32);

                // For example, thumbX 105 gives 105 / 0.824, about 127.
                this.value = (int) (thumbX / step * scale2);
            }
        }

        // Never reports an event code, so parents treat the slider as having produced none.
        return 0xFFFFFE;
    }

    @Override
    protected final void draw() {
        int x = getScreenX();
        int y = getScreenY();

        Effects.drawImage(4951, x, y);
        Effects.drawImage(iconUp, x, y + 23);
        Effects.drawImage(iconDown, x + 243, y + 23);

        Effects.drawImage(4950, x + (int) thumbX, y + 23);
    }

    @Override
    protected final boolean containsCursor(int intent) {
        // The hit box is 96 by 93, starting 32 left of the thumb and 31 above the slider.
        return TouchInput.isPressedIn(getThumbScreenX(), getScreenY() - 31, getThumbScreenX() + 96, getScreenY() - 31 + 93);
    }

    @Override
    protected final boolean containsCursorDown(int intent) {
        return TouchInput.isTouchedIn(getThumbScreenX(), getScreenY() - 31, getThumbScreenX() + 96, getScreenY() - 31 + 93);
    }

    @Override
    protected final boolean containsCursorUp(int intent) {
        return TouchInput.isReleasedIn(getThumbScreenX(), getScreenY() - 31, getThumbScreenX() + 96, getScreenY() - 31 + 93);
    }

    public final void setValue(int value) {
        this.value = value;
        // The inverse of update's mapping: 128 gives 128 / 256 * 211 = 105.5, which is stored as
        // 105.
        thumbX = (int) ((float) this.value / (maxValue - minValue) * (trackWidth - 32));
    }

    public final void setIcons(int iconUp, int iconDown) {
        this.iconUp = iconUp;
        this.iconDown = iconDown;
    }

    public Slider(int x, int y, int maxValue, int trackWidth, int userValue) {
        super(x, y, 243, 46);

        if (step == 0.0F) {
            step = 1.0F;
        }

        scale2 = 1;
    }
}
