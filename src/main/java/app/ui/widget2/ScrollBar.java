/*
 * Turns drags of the first touch into a scroll value held in a SmoothValue, then shifts children
 * by it and hides those outside the window. update() runs in a fixed order each frame. It first
 * starts, follows or ends a drag. It then advances the value, and either snaps, plays a 250 ms
 * eased animation, or applies momentum with overscroll springs. Finally it repositions the
 * children and lets super.update() pass input to them with TouchInput.inputDisabled temporarily
 * raised. draw() clips to the rectangle and fades a position indicator in while dragging and out
 * afterwards.
 */
package app.ui.widget2;

import app.evtanex.SineTable;
import app.game.render.util.NinePatchUtil;
import app.game.render.util.Point2F;
import app.game.render.util.SmoothValue;
import app.graphics.Effects;
import app.screen.TouchInput;
import app.timing.FrameTimer;

/**
 * Scrollable container widget with vertical or horizontal scrolling.
 *
 * <p>Each child's unscrolled position is stored in its groupId field when it is added.
 * Scrolling works by adjusting children's positions (x or y) based on the
 * scroll offset, and toggling visibility of children that are outside the scroll
 * window's bounds. Input is handled by tracking touch drags and feeding them
 * to a SmoothValue for inertial scrolling.
 *
 * <p>Stop points (snap-to positions) can be configured via setStops(), enabling
 * smooth snapping to discrete scroll positions.
 */
public final class ScrollBar extends Widget {
    /**
     * Indicator alpha, 0..255, changed once per draw() call.
     */
    int fadeAlpha;
    public boolean enabled = true;
    boolean showing;
    boolean vertical;
    /**
     * Content extent minus the viewport, at least 1 so draw() can divide by it; content 1000 in a
     * 400-high vertical bar gives 600.
     */
    int maxScroll;
    public SmoothValue scroller;
    /**
     * True from a touch start inside the rectangle until release or until the point leaves the
     * rectangle.
     */
    boolean dragging;
    /**
     * Integer copy of the scroll value, subtracted from each child's stored position.
     */
    int scrollOffset;

    public ScrollBar(int x, int y, int width, int height, int maxScroll, boolean vertical) {
        super(x, y, width, height);
        int max;
        if (vertical) {
            max = Math.max(1, maxScroll - height);
        } else {
            max = Math.max(1, maxScroll - width);
        }
        this.scrollOffset = 0;
        this.vertical = vertical;
        this.maxScroll = max;
        this.scroller = new SmoothValue(0.0f, (float) max, 0.5f, 0.3f, 8.0f);
        this.scroller.setValue(0.0f);
        this.dragging = false;
        this.showing = true;
    }

    /**
     * Stops must be ascending for the snap search in update(). snapSpeed is the per-frame delta
     * below which motion counts as settled: stops 0, 200, 400 give 200 / 50 = 4. Null or a single
     * stop gives 5.
     */
    public final void setStops(float[] stops) {
        SmoothValue scroller = this.scroller;
        scroller.stops = stops;
        if (stops != null && stops.length > 1) {
            scroller.snapSpeed = (stops[1] - stops[0]) / 50.0F;
        } else {
            scroller.snapSpeed = 5.0F;
        }
    }

    @Override
    public final int update() {
        boolean inputDisabled = TouchInput.inputDisabled;
        boolean handled = false;
        if (this.enabled) {
            Point2F start = TouchInput.firstStartPoint();
            if (start != null) {
                // Only the coordinate along the scroll axis drives scrolling: y when vertical, x
                // otherwise.
                int axisX = (int) start.x;
                if (this.vertical) {
                    axisX = (int) start.y;
                }
                int startX = (int) start.x;
                // Half-open test of the touch start point against the absolute rectangle.
                boolean inRect = startX >= getAbsoluteX() && startX < getAbsoluteX() + getWidth();
                if (inRect) {
                    int startY = (int) start.y;
                    inRect = startY >= getAbsoluteY() && startY < getAbsoluteY() + getHeight();
                }
                // The drag is followed only on frames after the start frame while the touch stays
                // active.
                if (this.dragging && !TouchInput.isTouchStarted() && TouchInput.isTouchActive()) {
                    SmoothValue scroller = this.scroller;
                    // Negated, so moving the finger up or left raises the scroll value.
                    float position = -((float) axisX);
                    // Dragging begins once the touch has moved past the threshold.
                    if (!scroller.enabled && scroller.touching && Math.abs(position - scroller.touchStart) > scroller.dragThreshold) {
                        // dragOffset is taken from the threshold edge. With touchStart -300,
                        // threshold 10, value 50 and a move to -320, it is -310 - 50 = -360.
                        if (position > scroller.touchStart) {
                            scroller.dragOffset = scroller.touchStart + scroller.dragThreshold - scroller.value;
                        } else {
                            scroller.dragOffset = scroller.touchStart - scroller.dragThreshold - scroller.value;
                        }
                        scroller.enabled = true;
                    }
                    if (scroller.enabled) {
                        scroller.dragTarget = position;
                    }
                    // Below the threshold nothing is marked handled, so a short tap still reaches
                    // the children.
                    handled = this.scroller.enabled;
                }
                if (this.dragging && (!inRect || TouchInput.isReleased())) {
                    if (this.scroller.enabled) {
                        // After a real drag the touches are cleared, so the release does not act
                        // as a tap on a child.
                        TouchInput.clearTouches();
                    }
                    SmoothValue scroller = this.scroller;
                    float position = -((float) axisX);
                    // A release inside the range with a last movement applies one more approach
                    // step toward the release position.
                    if (scroller.enabled && position != scroller.dragTarget && scroller.value > scroller.minValue && scroller.value < scroller.maxValue) {
                        scroller.value = SmoothValue.approach(scroller.value, position, scroller.dragOffset, scroller.followRate);
                    } else if (scroller.stops == null) {
                        if (scroller.value < scroller.minValue) {
                            scroller.animTarget = scroller.minValue;
                            scroller.animStart = scroller.value;
                            scroller.animStartTime = FrameTimer.currentTime();
                        } else if (scroller.value > scroller.maxValue) {
                            scroller.animTarget = scroller.maxValue;
                            scroller.animStart = scroller.value;
                            scroller.animStartTime = FrameTimer.currentTime();
                        }
                    }
                    scroller.enabled = false;
                    scroller.touching = false;
                    this.dragging = false;
                    // A drag ended by a release inside the rectangle leaves children's input
                    // enabled.
                    handled = !inRect;
                }
                // Checked after the end branch, so a new touch can begin a drag on the frame the
                // old one ends.
                if (!this.dragging && inRect && TouchInput.isTouchStarted()) {
                    this.dragging = true;
                    SmoothValue scroller = this.scroller;
                    scroller.touchStart = -((float) axisX);
                    // -1 cancels a running animation so the finger takes over at once.
                    scroller.animStartTime = -1L;
                    scroller.touching = true;
                    // Equalising previousValue zeroes delta, so momentum from before the touch
                    // does not continue.
                    scroller.previousValue = scroller.value;
                }
            }
        }
        // OR keeps any disabling set elsewhere; the saved flag is restored after super.update().
        TouchInput.inputDisabled = handled || TouchInput.inputDisabled;
        SmoothValue scroller = this.scroller;
        if (scroller.enabled) {
            // Adding 0.5 before the int cast rounds non-negative values to the nearest whole
            // pixel.
            scroller.value = (int) (0.5F + SmoothValue.approach(scroller.value, scroller.dragTarget, scroller.dragOffset, scroller.followRate));
        }
        // With overscroll 0 the value is hard-clamped, so the spring code below never acts.
        if (scroller.overscroll == 0.0F) {
            scroller.value = Math.max(scroller.minValue, Math.min(scroller.maxValue, scroller.value));
        }
        // Last frame's motion; its sign picks the snap direction and it feeds momentum.
        float delta = scroller.value - scroller.previousValue;
        if (!scroller.enabled && !scroller.touching) {
            // A negative animStartTime means no animation is running.
            if (scroller.animStartTime < 0L) {
                // Marks a snap when the value was past a bound and is moving back or standing
                // still, so it snaps even if fast.
                if (scroller.previousValue < scroller.minValue && delta >= 0.0F || scroller.previousValue > scroller.maxValue && delta <= 0.0F) {
                    scroller.snapPending = true;
                }
                if (scroller.stops != null && (Math.abs(delta) < scroller.snapSpeed || scroller.snapPending)) {
                    scroller.snapPending = false;
                    // Snap to the neighbouring stop in the direction of motion, or the nearest one when still.
                    float target = scroller.value;
                    findStop:
                    {
                        if (scroller.stops != null) {
                            // Below the first stop snaps to the first stop; above the last stop,
                            // the loop finds nothing and the last stop is used.
                            if (!(target < scroller.stops[0])) {
                                for (int i = 0; i < scroller.stops.length - 1; i++) {
                                    // With stops 0, 200, 400 and value 250, a delta of -3 picks
                                    // 200 and +3 picks 400. Delta 0 compares 250 with the midpoint
                                    // 300 and picks 200.
                                    if (target >= scroller.stops[i] && target <= scroller.stops[i + 1]) {
                                        if (delta < 0.0F) {
                                            target = scroller.stops[i];
                                            break findStop;
                                        }
                                        if (delta > 0.0F) {
                                            target = scroller.stops[i + 1];
                                            break findStop;
                                        }
                                        if (target < scroller.stops[i] + (scroller.stops[i + 1] - scroller.stops[i]) / 2.0F) {
                                            target = scroller.stops[i];
                                            break findStop;
                                        }
                                        target = scroller.stops[i + 1];
                                        break findStop;
                                    }
                                }
                                target = scroller.stops[scroller.stops.length - 1];
                            } else {
                                target = scroller.stops[0];
                            }
                        }
                    }
                    scroller.animTarget = target;
                    scroller.animStart = scroller.value;
                    scroller.animStartTime = FrameTimer.currentTime();
                }
            } else {
                // Eased 250 ms animation towards the target using the sine table.
                int elapsed = (int) (FrameTimer.currentTime() - scroller.animStartTime);
                float from = scroller.animStart;
                float to = scroller.animTarget;
                // A negative elapsed leaves the value at animStart.
                if (elapsed >= 0) {
                    if (elapsed >= 250) {
                        // From 250 ms on, the value sits exactly on the target; animStartTime
                        // stays set, so it is held there until a touch clears it.
                        from = to;
                    } else {
                        // elapsed maps to table index 0..89, e.g. 125 ms gives 45, and the table
                        // entry divided by 65536 is the fraction covered.
                        int angle = elapsed * 90 / 250;
                        from += (to - from) * (SineTable.values[angle] / 65536.0F);
                    }
                }
                scroller.value = from;
                // Keeping previousValue equal to the value makes delta 0, so no momentum builds
                // during the animation.
                scroller.previousValue = scroller.value;
            }
        }
        if (scroller.animStartTime < 0L) {
            scroller.previousValue = scroller.value;
            // Each frame adds momentum times last frame's delta, so the value keeps gliding after
            // release.
            scroller.value += scroller.momentum * delta;
            // Past a bound the value is pulled back toward it, with a rate computed from the
            // distance beyond the bound.
            if (scroller.value < scroller.minValue) {
                scroller.value = SmoothValue.approach(scroller.value, scroller.minValue, 0.0F, SmoothValue.overscrollDamping(0.0625F, scroller.springStrength, scroller.minValue - scroller.value, scroller.overscroll));
            }
            if (scroller.value > scroller.maxValue) {
                scroller.value = SmoothValue.approach(scroller.value, scroller.maxValue, 0.0F, SmoothValue.overscrollDamping(0.0625F, scroller.springStrength, scroller.value - scroller.maxValue, scroller.overscroll));
            }
        }
        this.scrollOffset = (int) scroller.value;
        for (int index = 0; index < this.children.size(); index++) {
            if (this.children.get(index) != null) {
                Widget child = (Widget) this.children.get(index);
                if (this.vertical) {
                    // Positions are rebuilt from groupId every frame, so setPosition on a child is
                    // overwritten; change its groupId to move it.
                    child.setPosition(child.getX(), child.getGroupId() - this.scrollOffset);
                    // A child stays visible within one of its own heights of the window: in a
                    // 400-high bar, a 50-high child shows for y from -50 to 450.
                    if (child.getY() + child.getHeight() >= 0 && child.getY() - child.getHeight() <= getHeight()) {
                        child.setVisible(true);
                    } else {
                        child.setVisible(false);
                    }
                } else {
                    child.setPosition(child.getGroupId() - this.scrollOffset, child.getY());
                    if (child.getX() + child.getWidth() >= 0 && child.getX() - child.getWidth() <= getWidth()) {
                        child.setVisible(true);
                    } else {
                        child.setVisible(false);
                    }
                }
            }
        }
        // Children are updated after repositioning, so hit tests use scrolled positions, and
        // hidden children are skipped.
        int result = super.update();
        TouchInput.inputDisabled = inputDisabled;
        return result;
    }

    @Override
    public final void draw() {
        // The clip cuts children that are partly outside the window; popClip at the end must stay
        // paired with it.
        NinePatchUtil.pushClip(getDrawX(), getDrawY(), getWidth(), getHeight());
        super.draw();
        if (this.showing) {
            if (this.scroller.enabled) {
                // A fast fade-in of 100 per frame reaches 255 in three frames; a fade-out of 5 per
                // frame takes 51.
                this.fadeAlpha = Math.min(this.fadeAlpha + 100, 255);
            } else {
                this.fadeAlpha = Math.max(this.fadeAlpha - 5, 0);
            }
            if (this.fadeAlpha > 0) {
                // The fraction is clamped to 0..1 so overscroll cannot push the indicator off its
                // track.
                float clamp = Math.min(1.0f, Math.max(0.0f, this.scroller.value / this.maxScroll));
                if (this.vertical) {
                    int drawX = getDrawX() + getWidth();
                    // The indicator moves between 30 px from each end: top + 30 + fraction ×
                    // (height - 60).
                    Effects.drawImageTransformed(4625, drawX, getDrawY() + 30 + ((int) (clamp * ((float) (getHeight() - 60)))), false, 0, this.fadeAlpha);
                    Effects.drawImageTransformed(4626, drawX, (getDrawY() + getHeight()) - 30, false, 0, this.fadeAlpha);
                    Effects.drawImageTransformed(4627, drawX, getDrawY() + 30, false, 0, this.fadeAlpha);
                } else {
                    int x = getDrawX() + 30 + ((int) (clamp * ((float) (getWidth() - 60))));
                    int drawY = getDrawY() + getHeight();
                    // The same three images are drawn rotated by 90 for the horizontal case.
                    Effects.drawImageTransformed(4625, x, drawY, false, 90, this.fadeAlpha);
                    Effects.drawImageTransformed(4626, getDrawX() + 30, drawY, false, 90, this.fadeAlpha);
                    Effects.drawImageTransformed(4627, (getDrawX() + getWidth()) - 30, drawY, false, 90, this.fadeAlpha);
                }
            }
        }
        NinePatchUtil.popClip();
    }

    @Override
    public final void addChild(Widget child) {
        // The child's coordinate at the moment of adding becomes its unscrolled position, so place
        // children before adding them.
        child.setGroupId(this.vertical ? child.getY() : child.getX());
        super.addChild(child);
    }
}
