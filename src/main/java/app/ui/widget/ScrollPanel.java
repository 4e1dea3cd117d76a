/*
 * Scrolls its children along one axis by turning touch drags into a float offset held in a
 * SmoothValue, then easing, bouncing or snapping that offset each frame. update runs in a fixed
 * order: it starts, follows or ends a drag, then runs inertia and snap physics, then repositions
 * children from the offset, and only then calls the base update on the children.
 * TouchTracker.inputBlocked may be raised during that base update. addChild stores each child's
 * starting axis offset as its gravity, and the repositioning subtracts the scroll offset from it.
 * draw clips to the panel and fades a scroll indicator in and out.
 */
package app.ui.widget;

import app.frame.FrameTimer;
import app.render.TextureManager;
import app.ui.draw.PanelDrawer;
import app.ui.draw.PointF;
import app.ui.draw.SmoothValue;
import app.ui.screen.TouchTracker;
import app.util.TrigTable;

// Container that scrolls its children along one axis
// with smooth inertial dragging via SmoothValue. Children
// outside the viewport get hidden.
public final class ScrollPanel extends Widget {
    /**
     * Indicator opacity from 0 to 255, stepped in draw rather than in update.
     */
    int glowAlpha;

    // When false, touch input is ignored entirely
    public boolean enabled;
    /**
     * Integer copy of the scroller value, refreshed once per update and subtracted from each
     * child's gravity.
     */
    int scrollOffset;
    boolean vertical;

    // Content size minus container size, in pixels
    int maxScroll;

    // Smooth inertial scroll tracker — drives the actual offset
    public SmoothValue scroller;
    boolean dragging;
    boolean glowVisible;

    public ScrollPanel(int x, int y, int width, int height, int contentSize, boolean vertical) {
        super(x, y, width, height);
        enabled = true;
        int scrollRange;
        if (vertical) {
            // Holding the range at least 1 keeps the division in draw defined. For example,
            // content 800 with height 320 gives 480, while content 200 gives 1.
            scrollRange = Math.max(1, contentSize - height);
        } else {
            scrollRange = Math.max(1, contentSize - width);
        }
        scrollOffset = 0;
        this.vertical = vertical;
        maxScroll = scrollRange;
        scroller = new SmoothValue(0.0f, scrollRange, 0.5f, 0.3f, 8.0f);
        scroller.setTarget(0.0f);
        dragging = false;
        glowVisible = true;
    }

    // Detects touch-to-drag scrolling, applies SmoothValue
    // physics, and hides off-screen children
    @Override
    public final int update() {
        // Saved so the blocking flag raised for this panel's children can be put back after
        // super.update.
        boolean prevBlock = TouchTracker.inputBlocked;
        boolean blockTouch = false;
        if (enabled) {
            PointF pt = TouchTracker.firstCurrentPoint();
            if (pt != null) {
                int pos = (int) pt.posX;
                if (vertical) {
                    pos = (int) pt.posY;
                }
                boolean inside = ((int) pt.posX >= getAbsoluteX() && (int) pt.posX < getAbsoluteX() + getWidth() && (int) pt.posY >= getAbsoluteY() && (int) pt.posY < getAbsoluteY() + getHeight());
                // Runs only when isPressing is false and isTouching is true, so never on the frame
                // that began the drag.
                if (dragging && !TouchTracker.isPressing() && TouchTracker.isTouching()) {
                    SmoothValue tr = scroller;
                    // Negating the position makes finger movement toward larger coordinates lower
                    // the target, which lowers scrollOffset and moves the children along with the
                    // finger.
                    float target = -(float) pos;
                    // The drag engages only once the finger is more than maxSpeed from the anchor.
                    // dragOffset then shifts the value so it continues from where it is rather
                    // than jumping. For example, anchor -100, maxSpeed 8 and target -120 give
                    // dragOffset = -108 - value.
                    if (!tr.settled && tr.enabled && Math.abs(target - tr.dragAnchor) > tr.maxSpeed) {
                        if (target > tr.dragAnchor) {
                            tr.dragOffset = (tr.dragAnchor + tr.maxSpeed) - tr.value;
                        } else {
                            tr.dragOffset = (tr.dragAnchor - tr.maxSpeed) - tr.value;
                        }
                        tr.settled = true;
                    }
                    if (tr.settled) {
                        tr.lastDrag = target;
                    }
                    if (scroller.settled) {
                        // While the drag is engaged, this panel's children see input as blocked.
                        blockTouch = true;
                    }
                }
                // A drag ends when the finger leaves the panel or is released.
                if (dragging && (!inside || TouchTracker.isReleased())) {
                    if (scroller.settled) {
                        // Tracked touches are cleared only if the drag had engaged; a drag that
                        // never passed the threshold leaves them in place.
                        TouchTracker.clearAll();
                    }
                    SmoothValue tr = scroller;
                    float target = -(float) pos;
                    // quickStop needs an engaged drag, a target that moved since the last followed
                    // position, and a value strictly between the bounds.
                    boolean quickStop = tr.settled && (target != tr.lastDrag) && tr.value > tr.minValue && tr.value < tr.maxValue;
                    if (quickStop) {
                        tr.value = SmoothValue.dampen(tr.value, target, tr.dragOffset, tr.velocity);
                    } else if (tr.history == null) {
                        // overscrolled past edge — snap back to bounds
                        if (tr.value < tr.minValue) {
                            tr.snapTarget = tr.minValue;
                            tr.snapFrom = tr.value;
                            // A non-negative lastUpdate sends later frames into the timed snap
                            // branch below.
                            tr.lastUpdate = FrameTimer.getActiveTime();
                        } else if (tr.value > tr.maxValue) {
                            tr.snapTarget = tr.maxValue;
                            tr.snapFrom = tr.value;
                            tr.lastUpdate = FrameTimer.getActiveTime();
                        }
                    }
                    // Clearing both flags lets the physics below treat the panel as free-moving.
                    tr.settled = false;
                    tr.enabled = false;
                    dragging = false;
                    // Children stay blocked only when the drag ended by leaving the panel.
                    blockTouch = !inside;
                }
                if (!dragging && inside && TouchTracker.isPressing()) {
                    dragging = true;
                    SmoothValue tr = scroller;
                    // A new drag anchors at the finger and cancels any timed snap by setting
                    // lastUpdate to -1. It also sets target to value so the first diff is zero.
                    tr.dragAnchor = -(float) pos;
                    tr.lastUpdate = -1L;
                    tr.enabled = true;
                    tr.target = tr.value;
                }
            }
        }
        // The OR keeps any blocking already set by an outer widget.
        TouchTracker.inputBlocked = blockTouch | TouchTracker.inputBlocked;

        // advance the scroll physics
        SmoothValue tr = scroller;
        if (tr.settled) {
            // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel, for
            // example 12.6 becomes 13.
            tr.value = (int) (0.5f + SmoothValue.dampen(tr.value, tr.lastDrag, tr.dragOffset, tr.velocity));
        }
        // With no bounce, the value is clamped hard to the range from minValue to maxValue.
        if (tr.bounce == 0.0f) {
            tr.value = Math.max(tr.minValue, Math.min(tr.maxValue, tr.value));
        }
        // target usually holds last frame's value, so diff is the movement over one frame and
        // serves as velocity.
        float diff = tr.value - tr.target;
        if (!tr.settled && !tr.enabled) {
            // A negative lastUpdate means no timed snap is running.
            if (tr.lastUpdate < 0L) {
                // started outside the bounds and moving back in
                if ((tr.target < tr.minValue && diff >= 0.0f)
                        || (tr.target > tr.maxValue && diff <= 0.0f)) {
                    // dirty forces a snap as soon as motion heads back inside from beyond a bound,
                    // even while still fast.
                    tr.dirty = true;
                }
                // Snapping needs snap points and either a slow frame, with movement under
                // snapThreshold, or dirty.
                if (tr.history != null && (Math.abs(diff) < tr.snapThreshold || tr.dirty)) {
                    tr.dirty = false;
                    // find the nearest snap point
                    float snapTarget = tr.value;
                    if (tr.history != null) {
                        if (snapTarget < tr.history[0]) {
                            snapTarget = tr.history[0];
                        } else {
                            int snapIdx = 0;
                            boolean found = false;
                            while (true) {
                                if (snapIdx < tr.history.length - 1) {
                                    // Inside the bracketing pair, the sign of diff picks the lower
                                    // or upper point, and zero motion picks the nearer one by
                                    // midpoint. For example, with points 0 and 100 and value 40,
                                    // diff -2 gives 0, diff 3 gives 100, and diff 0 gives 0
                                    // because 40 < 50.
                                    if (snapTarget >= tr.history[snapIdx] && snapTarget <= tr.history[snapIdx + 1]) {
                                        if (diff < 0.0f) {
                                            snapTarget = tr.history[snapIdx];
                                        } else if (diff > 0.0f) {
                                            snapTarget = tr.history[snapIdx + 1];
                                        } else {
                                            if (snapTarget < tr.history[snapIdx]
                                                    + (tr.history[snapIdx + 1] - tr.history[snapIdx]) / 2.0f) {
                                                snapTarget = tr.history[snapIdx];
                                            } else {
                                                snapTarget = tr.history[snapIdx + 1];
                                            }
                                        }
                                        found = true;
                                    } else {
                                        snapIdx++;
                                        continue;
                                    }
                                }
                                break;
                            }
                            // Past the last point no pair matches, so the last point is used.
                            if (!found) {
                                snapTarget = tr.history[tr.history.length - 1];
                            }
                        }
                    }
                    tr.snapTarget = snapTarget;
                    // snapFrom fixes the start of the tween, and each later frame interpolates
                    // from it rather than from the current value.
                    tr.snapFrom = tr.value;
                    tr.lastUpdate = FrameTimer.getActiveTime();
                }
            } else {
                // timed snap: ease toward the chosen point
                int elapsed = (int) (FrameTimer.getActiveTime() - tr.lastUpdate);
                float snapTarget = tr.snapTarget;
                float snapFrom = tr.snapFrom;
                if (elapsed >= 0) {
                    // From 250 on, the value sits exactly on the snap target.
                    if (elapsed >= 250) {
                        snapFrom = snapTarget;
                    } else {
                        // Maps 0–249 onto table indices 0–89, so elapsed 125 gives 45. The entry
                        // divided by 65536 is the fraction of the distance applied.
                        int tweenIdx = elapsed * 90 / 250;
                        snapFrom += (snapTarget - snapFrom) * (TrigTable.cos[tweenIdx] / 65536.0f);
                    }
                }
                tr.value = snapFrom;
                // Setting target equal to value means the next frame's diff sees no motion.
                tr.target = tr.value;
            }
        }
        // Inertia moves the value on by damping times last frame's movement, so diff 10 with
        // damping 0.9 adds 9.
        if (tr.lastUpdate < 0L) {
            tr.target = tr.value;
            tr.value += tr.damping * diff;
            if (tr.value < tr.minValue) {
                // bouncing back from below min
                float bounceF = tr.bounce;
                // Past minValue the value is pulled back toward it, with ramp scaling the pull by
                // the overshoot and by bounce.
                tr.value = SmoothValue.dampen(
                        tr.value, tr.minValue, 0.0f,
                        SmoothValue.ramp(0.0625f, tr.stiffness, tr.minValue - tr.value, bounceF));
            }
            if (tr.value > tr.maxValue) {
                // bouncing back from above max
                float bounceF = tr.bounce;
                tr.value = SmoothValue.dampen(
                        tr.value, tr.maxValue, 0.0f,
                        SmoothValue.ramp(0.0625f, tr.stiffness, tr.value - tr.maxValue, bounceF));
            }
        }
        // Truncated toward zero for pixel positioning.
        scrollOffset = (int) tr.value;

        // position children along the scroll axis
        for (int idx = 0; idx < children.size(); idx++) {
            if (children.get(idx) != null) {
                Widget child = (Widget) children.get(idx);
                if (vertical) {
                    // gravity is the child's unscrolled position, so gravity 200 with scrollOffset
                    // 150 places the child at 50.
                    child.setOffset(child.getOffsetX(), child.getGravity() - scrollOffset);
                    // A child stays visible while its far edge is at or past the start and its
                    // offset is within one child size beyond the panel's end.
                    if (child.getOffsetY() + child.getHeight() >= 0
                            && child.getOffsetY() - child.getHeight() <= getHeight()) {
                        child.setVisible(true);
                    } else {
                        child.setVisible(false);
                    }
                } else {
                    child.setOffset(child.getGravity() - scrollOffset, child.getOffsetY());
                    if (child.getOffsetX() + child.getWidth() >= 0
                            && child.getOffsetX() - child.getWidth() <= getWidth()) {
                        child.setVisible(true);
                    } else {
                        child.setVisible(false);
                    }
                }
            }
        }
        // Children update with this panel's blocking in force. Restoring the flag afterwards keeps
        // it from reaching widgets updated after this panel.
        int result = super.update();
        TouchTracker.inputBlocked = prevBlock;
        return result;
    }

    @Override
    public final void draw() {
        // Children and the indicator are clipped to the panel rectangle, and the popClip at the
        // end must pair with this push.
        PanelDrawer.pushClip(getLeft(), getTop(), getWidth(), getHeight());
        super.draw();
        if (glowVisible) {
            if (scroller.settled) {
                // The indicator brightens by 100 per frame while a drag is engaged and fades by 5
                // per frame otherwise, so from 255 it takes 51 frames to vanish.
                glowAlpha = Math.min(glowAlpha + 100, 255);
            } else {
                glowAlpha = Math.max(glowAlpha - 5, 0);
            }
            if (glowAlpha > 0) {
                // The scroll fraction is clamped to 0–1. For example, value 240 of maxScroll 480
                // gives 0.5, which puts the vertical thumb at top + 30 + 130 in a 320-high panel.
                float rawFraction = Math.min(
                        1.0f,
                        Math.max(0.0f, scroller.value / maxScroll));
                if (vertical) {
                    int edge = getLeft() + getWidth();
                    TextureManager.drawSpriteFlippedAlpha(4625, edge, getTop() + 30 + (int) ((getHeight() - 60) * rawFraction), false, 0, glowAlpha);
                    // Sprites 4626 and 4627 sit at the two ends, 30 pixels in, and 4625 moves
                    // between them.
                    TextureManager.drawSpriteFlippedAlpha(4626, edge, getTop() + getHeight() - 30, false, 0, glowAlpha);
                    TextureManager.drawSpriteFlippedAlpha(4627, edge, getTop() + 30, false, 0, glowAlpha);
                } else {
                    int edge = getTop() + getHeight();
                    TextureManager.drawSpriteFlippedAlpha(4625, getLeft() + 30 + (int) (rawFraction * (getWidth() - 60)), edge, false, 90, glowAlpha);
                    TextureManager.drawSpriteFlippedAlpha(4626, getLeft() + 30, edge, false, 90, glowAlpha);
                    TextureManager.drawSpriteFlippedAlpha(4627, getLeft() + getWidth() - 30, edge, false, 90, glowAlpha);
                }
            }
        }
        PanelDrawer.popClip();
    }

    @Override
    public final void addChild(Widget child) {
        // Children added through insertChild directly keep whatever gravity they already had.
        child.setGravity(vertical ? child.getOffsetY() : child.getOffsetX());
        super.addChild(child);
    }

    // Define discrete snap positions the content settles toward
    public final void setSnapPoints(float[] snapPoints) {
        SmoothValue sv = scroller;
        sv.history = snapPoints;
        if (snapPoints != null && snapPoints.length > 1) {
            // The threshold is one fiftieth of the first gap, so points 0 and 100 give 2. With
            // fewer than two points it is 5.
            sv.snapThreshold = (snapPoints[1] - snapPoints[0]) / 50.0f;
        } else {
            sv.snapThreshold = 5.0f;
        }
    }
}
