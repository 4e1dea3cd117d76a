/*
 * Scrolls its children along one axis by feeding touch drags into a Scroller and shifting each
 * child by the result. update tracks press, drag and release, then runs the Scroller's follow,
 * snap animation, momentum and spring steps, and repositions and culls the children. Only after
 * that does it let the children update, with touch input suppressed while the drag owns the touch.
 * Scroller positions are negated touch coordinates, so dragging up or left raises the position and
 * moves the children up or left. draw clips to the bar and fades in a position indicator while
 * dragging.
 */
package app.ui.widget3;

import app.font.Effects;
import app.zenrivel.FrameTimer;
import app.mathutil.TrigTable;
import app.ui.TouchInput;
import app.ui.graphics.FrameUtil;
import app.ui.graphics.Scroller;
import app.ui.graphics.Vector2;

public final class ScrollBar extends Widget {
    /**
     * Integer copy of the Scroller position, subtracted from each child's stored coordinate.
     */
    int scrollOffset;
    /**
     * Scrollable distance, at least 1 so that the indicator's division by it stays finite.
     */
    int range;
    public Scroller scroller;
    /**
     * Set by this bar's own press handling; scroller.dragging turns true only once the threshold
     * is passed.
     */
    boolean dragging;
    public boolean enabled = true;
    boolean vertical;
    /**
     * Indicator opacity, raised by draw while dragging and lowered otherwise.
     */
    int flashAlpha;
    boolean showFlash;

    /**
     * window and width become the widget's width and height, and the range subtracts the visible
     * extent along the axis: vertical, height 400 and worldSize 1000 give 600.
     */
    public ScrollBar(int x, int y, int window, int width, int worldSize, boolean vertical) {
        super(x, y, window, width);

        int range = Math.max(1, vertical ? worldSize - width : worldSize - window);

        scrollOffset = 0;
        this.vertical = vertical;
        this.range = range;

        float maxVelocity = 0.5F;
        float stiffness = 0.3F;
        float drag = 8F;
        scroller = new Scroller(0F, range, maxVelocity, stiffness, drag);
        scroller.setPosition(0F);

        dragging = false;

        showFlash = true;
    }

    @Override
    public final int update() {
        // Saved so that the suppression this bar sets for its children is undone before returning
        // to the parent.
        boolean savedInputSuppressed = TouchInput.inputSuppressed;

        boolean consumed = false;

        if (enabled) {
            Vector2 touch = TouchInput.getLastTouch();

            if (touch != null) {
                // Coordinate along the scroll axis; hovered tests the bar's whole rectangle.
                int axis = vertical ? (int) touch.y : (int) touch.x;
                boolean hovered = (int) touch.x >= getScreenX() && (int) touch.x < getScreenX() + getWidth()
                    && (int) touch.y >= getScreenY() && (int) touch.y < getScreenY() + getHeight();

                // Applies to a held touch after the press frame, only while this bar owns the
                // gesture.
                if (dragging && !TouchInput.isPressed() && TouchInput.isTouched()) {
                    float target = -(float) axis;

                    // The drag only starts once the touch has moved past the threshold
                    if (!scroller.dragging && scroller.touching
                        && Math.abs(target - scroller.touchStart) > scroller.dragThreshold) {
                        if (target > scroller.touchStart) {
                            // grabOffset absorbs the threshold, so the content does not jump by
                            // dragThreshold when dragging begins.
                            scroller.grabOffset = scroller.touchStart + scroller.dragThreshold - scroller.position;
                        }
                        else {
                            scroller.grabOffset = scroller.touchStart - scroller.dragThreshold - scroller.position;
                        }

                        scroller.dragging = true;
                    }

                    if (scroller.dragging) {
                        scroller.touchPosition = target;
                    }

                    // Children lose input only once a real drag has begun, so a short tap is not
                    // taken from them.
                    consumed = scroller.dragging;
                }

                // Leaving the bar or lifting the finger ends the gesture.
                if (dragging && (!hovered || TouchInput.isReleased())) {
                    if (scroller.dragging) {
                        // A tap that never passed the threshold does not end the touch frame.
                        TouchInput.endFrame();
                    }

                    float target = -(float) axis;

                    if (scroller.dragging && target != scroller.touchPosition
                        && scroller.position > scroller.minPosition && scroller.position < scroller.maxPosition) {
                        // One last follow step toward the release point while still inside the
                        // bounds.
                        scroller.position = Scroller.approach(scroller.position, target, scroller.grabOffset, scroller.followRate);
                    }
                    else if (scroller.snapPoints == null) {
                        // Animate back into bounds when released outside them
                        if (scroller.position < scroller.minPosition) {
                            scroller.animTarget = scroller.minPosition;
                            scroller.animStart = scroller.position;
                            scroller.animStartTime = FrameTimer.getTimeMillis();
                        }
                        else if (scroller.position > scroller.maxPosition) {
                            scroller.animTarget = scroller.maxPosition;
                            scroller.animStart = scroller.position;
                            scroller.animStartTime = FrameTimer.getTimeMillis();
                        }
                    }

                    // Clearing all gesture flags lets the settle logic below run from this frame
                    // on.
                    scroller.dragging = false;
                    scroller.touching = false;
                    dragging = false;
                    // A touch that left the bar stays hidden from the children.
                    consumed = !hovered;
                }

                // A new press inside starts tracking, and setting animStartTime to -1 cancels any
                // snap or bounce animation that is running.
                if (!dragging && hovered && TouchInput.isPressed()) {
                    dragging = true;
                    scroller.touchStart = -(float) axis;
                    scroller.animStartTime = -1L;
                    scroller.touching = true;
                    // Velocity is then measured from the position at the press.
                    scroller.lastPosition = scroller.position;
                }
            }
        }

        // Children see suppressed input while this bar consumes the touch.
        TouchInput.inputSuppressed = consumed || TouchInput.inputSuppressed;

        if (scroller.dragging) {
            // The following position is rounded to whole pixels.
            scroller.position = (int) (0.5F + Scroller.approach(scroller.position, scroller.touchPosition, scroller.grabOffset, scroller.followRate));
        }

        // An overscroll range of zero forbids moving past either bound.
        if (scroller.overscrollRange == 0.0F) {
            scroller.position = Math.max(scroller.minPosition, Math.min(scroller.maxPosition, scroller.position));
        }

        // Movement per frame, used both for the snap direction and for momentum.
        float velocity = scroller.position - scroller.lastPosition;

        if (!scroller.dragging && !scroller.touching) {
            if (scroller.animStartTime < 0L) {
                // Requests a snap when released past a bound and not moving further out.
                if (scroller.lastPosition < scroller.minPosition && velocity >= 0.0F
                    || scroller.lastPosition > scroller.maxPosition && velocity <= 0.0F) {
                    scroller.snapRequested = true;
                }

                // Snaps once movement falls below snapThreshold, or after an overscroll release.
                if (scroller.snapPoints != null && (Math.abs(velocity) < scroller.snapThreshold || scroller.snapRequested)) {
                    scroller.snapRequested = false;
                    float snap = scroller.position;

                    // Pick the snap point to settle on, following the direction of motion
                    snapSearch:
                    {
                        if (scroller.snapPoints != null) {
                            float[] points = scroller.snapPoints;

                            // Points are read as an ascending list. A position before the first
                            // point lands on it, and one past the last lands on the last. Inside
                            // an interval the direction of motion picks the end, and at rest the
                            // nearer end wins: with points {0,100,200} and position 130, rest
                            // gives 100 and velocity 2 gives 200.
                            if (!(snap < points[0])) {
                                for (int i = 0; i < points.length - 1; i++) {
                                    if (snap >= points[i] && snap <= points[i + 1]) {
                                        if (velocity < 0.0F) {
                                            snap = points[i];
                                            break snapSearch;
                                        }

                                        if (velocity > 0.0F) {
                                            snap = points[i + 1];
                                            break snapSearch;
                                        }

                                        if (snap < points[i] + (points[i + 1] - points[i]) / 2.0F) {
                                            snap = points[i];
                                            break snapSearch;
                                        }

                                        snap = points[i + 1];
                                        break snapSearch;
                                    }
                                }

                                snap = points[points.length - 1];
                            }
                            else {
                                snap = points[0];
                            }
                        }
                    }

                    scroller.animTarget = snap;
                    scroller.animStart = scroller.position;
                    scroller.animStartTime = FrameTimer.getTimeMillis();
                }
            }
            else {
                // Milliseconds since the animation started; a negative value leaves the position
                // at animStart.
                int elapsed = (int) (FrameTimer.getTimeMillis() - scroller.animStartTime);
                float from = scroller.animStart;
                float to = scroller.animTarget;

                if (elapsed >= 0) {
                    // From 250 ms on, the position holds the target.
                    if (elapsed >= 250) {
                        from = to;
                    }
                    else {
                        // Ease over 250 ms using a quarter sine wave
                        int angle = elapsed * 90 / 250;
                        // Maps 0 to 249 ms onto table index 0 to 89; for example, 125 ms gives
                        // index 45.
                        from += (to - from) * (TrigTable.cosTable[angle] / 65536.0F);
                    }
                }

                scroller.position = from;
                // Keeping lastPosition equal to position stops velocity building up between
                // animation frames.
                scroller.lastPosition = scroller.position;
            }
        }

        // Momentum and spring run only when no animation is scheduled.
        if (scroller.animStartTime < 0L) {
            scroller.lastPosition = scroller.position;
            // Carries a share of last frame's movement forward, so a flick keeps scrolling after
            // release.
            scroller.position += scroller.momentum * velocity;

            if (scroller.position < scroller.minPosition) {
                // Past a bound, the spring pulls back at a rate springRate derives from the
                // stiffness, the overshoot and overscrollRange.
                scroller.position = Scroller.approach(scroller.position, scroller.minPosition, 0.0F,
                    Scroller.springRate(0.0625F, scroller.springStiffness, scroller.minPosition - scroller.position, scroller.overscrollRange));
            }

            if (scroller.position > scroller.maxPosition) {
                scroller.position = Scroller.approach(scroller.position, scroller.maxPosition, 0.0F,
                    Scroller.springRate(0.0625F, scroller.springStiffness, scroller.position - scroller.maxPosition, scroller.overscrollRange));
            }
        }

        scrollOffset = (int) scroller.position;

        // Each child's alpha holds its unscrolled coordinate from addChild, so every frame its
        // position is that value minus scrollOffset.
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) != null) {
                Widget e1 = (Widget) children.get(i);

                if (vertical) {
                    e1.setLocalPosition(e1.getLocalX(), e1.getAlpha() - scrollOffset);

                    // Children stay visible within the bar's extent widened by one child height on
                    // each side: height 50 at local y -40 is shown, because -40+50 >= 0.
                    if (e1.getLocalY() + e1.getHeight() >= 0
                        && e1.getLocalY() - e1.getHeight() <= getHeight()) {
                        e1.setVisible(true);
                    }
                    else {
                        e1.setVisible(false);
                    }
                }
                else {
                    e1.setLocalPosition(e1.getAlpha() - scrollOffset, e1.getLocalY());

                    if (e1.getLocalX() + e1.getWidth() >= 0
                        && e1.getLocalX() - e1.getWidth() <= getWidth()) {
                        e1.setVisible(true);
                    }
                    else {
                        e1.setVisible(false);
                    }
                }
            }
        }

        // Children update after being repositioned, under the suppression set above.
        int state = super.update();

        TouchInput.inputSuppressed = savedInputSuppressed;

        return state;
    }

    @Override
    public final void draw() {
        // The clip keeps children that are partly scrolled out from drawing outside the bar.
        FrameUtil.pushClip(getLeftEdge(), getTopEdge(), getWidth(), getHeight());

        super.draw();

        if (showFlash) {
            if (scroller.dragging) {
                // Rising by 100 per draw reaches full within three frames; falling by 5 takes 51
                // draws from 255.
                flashAlpha = Math.min(flashAlpha + 100, 255);
            }
            else {
                flashAlpha = Math.max(flashAlpha - 5, 0);
            }

            if (flashAlpha > 0) {
                final int anchorSize = 30;

                // Share of the range covered, clamped to 0..1 during overscroll.
                float percentage = Math.min(1.0F, Math.max(0.0F, scroller.position / range));

                if (vertical) {
                    int x = getLeftEdge() + getWidth();
                    int y = getTopEdge();

                    // The marker moves between anchors 30 pixels in from each end: height 400 at
                    // share 0.5 places it at top + 200.
                    Effects.drawImageEx(4625, x, y + anchorSize + (int) ((getHeight() - (anchorSize * 2)) * percentage),
                        false, 0, flashAlpha);
                    Effects.drawImageEx(4626, x, y + getHeight() - anchorSize, false, 0, flashAlpha);
                    Effects.drawImageEx(4627, x, y + anchorSize, false, 0, flashAlpha);
                }
                else {
                    // The horizontal indicator runs along the bar's bottom edge, drawn with
                    // rotation 90.
                    int x = getTopEdge();
                    int y = x + getHeight();

                    Effects.drawImageEx(4625, getLeftEdge() + anchorSize + (int) (percentage * (getWidth() - (anchorSize * 2))), y, false, 90, flashAlpha);
                    Effects.drawImageEx(4626, getLeftEdge() + anchorSize, y, false, 90, flashAlpha);
                    Effects.drawImageEx(4627, getLeftEdge() + getWidth() - anchorSize, y, false, 90, flashAlpha);
                }
            }
        }

        FrameUtil.popClip();
    }

    @Override
    public final void addChild(Widget child) {
        // Stores the child's unscrolled coordinate in its alpha field, which update offsets from.
        child.setAlpha(vertical ? child.getLocalY() : child.getLocalX());

        super.addChild(child);
    }

    public final void setSnapPoints(float[] snapPoints) {
        scroller.snapPoints = snapPoints;

        if (snapPoints != null && snapPoints.length > 1) {
            // The threshold is a fiftieth of the first spacing, so points 0 and 200 give 4;
            // otherwise it is 5.
            scroller.snapThreshold = (snapPoints[1] - snapPoints[0]) / 50.0F;
        }
        else {
            scroller.snapThreshold = 5.0F;
        }
    }
}
