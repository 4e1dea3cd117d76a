package app.ui.widget;

import app.render.TextureManager;
import app.ui.draw.ObjectList;
import app.ui.draw.PointF;
import app.ui.screen.TouchTracker;
import app.util.EvtaNex;

// Generic tree node for UI elements. Each widget has a position,
// size, depth for z-ordering, and a list of children. Sorted by
// depth so nearer widgets get drawn on top.
public class Widget {
    /**
     * Index of the child that last returned something other than 0xfffffe from update; -1 until
     * that happens.
     */
    private int childIndex;

    protected ObjectList children;
    private Fader fadeIn;
    private Fader fadeOut;
    protected int[] colors;
    protected boolean visible;
    protected int[] alphas;
    protected int offsetX;
    protected int offsetY;
    protected int width;
    protected int height;
    protected int depth;
    protected int gravity;

    // Fixed-point scale — 65536 is full size
    public int scale;
    /**
     * Set by insertChild and cleared by removeChild and dispose. Position and scale are rebuilt
     * by walking this chain every call, so a cycle would recurse without end.
     */
    public Widget parent;

    public Widget() {
        parent = null;
        scale = 65536;
        initialize(0, 0, 1, 1);
    }

    public Widget(int offsetX, int offsetY) {
        parent = null;
        scale = 65536;
        initialize(offsetX, offsetY, 1, 1);
    }

    public Widget(int offsetX, int offsetY, int width, int height) {
        parent = null;
        scale = 65536;
        initialize(offsetX, offsetY, width, height);
    }

    private Widget childAt(int index) {
        return (Widget) children.get(index);
    }

    private void initialize(int offsetX, int offsetY, int width, int height) {
        colors = new int[3];
        alphas = new int[3];
        // By default every state returns 0xffffff and schedules no action (-1).
        for (int idx = 0; idx < 3; idx++) {
            colors[idx] = 0xffffff;
            alphas[idx] = -1;
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        // Default depth; insertChild keeps siblings in ascending depth, so later entries are drawn
        // over earlier ones.
        depth = 128;
        visible = true;
        childIndex = -1;
        children = new ObjectList();
    }

    // Updates the faders and visible children. Returns 0xfffffe when
    // nothing handled the input, 0xffffff if a child reported it, or
    // the first other result a child returned.
    public int update() {
        if (fadeIn != null) {
            fadeIn.update();
        }
        if (fadeOut != null) {
            fadeOut.update();
        }
        int result = 0xfffffe;
        for (int idx = 0; idx < children.size(); idx++) {
            // Null entries in the child list are skipped rather than treated as an error.
            if (children.get(idx) != null) {
                Widget child = childAt(idx);
                if (child.visible) {
                    int childResult = child.update();
                    // A 0xffffff result is recorded but the loop keeps going so a later sibling
                    // can still return a specific result. Any other result stops the loop, so the
                    // earliest such child in list order wins.
                    if (childResult == 0xffffff) {
                        result = childResult;
                        childIndex = idx;
                    } else if (childResult != 0xfffffe) {
                        result = childResult;
                        childIndex = idx;
                        break;
                    }
                }
            }
        }
        // unhandled touches while the overlay is shown mark it as active
        if (!TouchTracker.overlayActive && fadeOut != null && fadeOut.alpha != 0
                && (TouchTracker.isPressing()
                || TouchTracker.isTouching()
                || TouchTracker.isReleased())
                && (result == 0xfffffe || result == 0xffffff)) {
            TouchTracker.overlayActive = true;
        }
        return result;
    }

    // Absolute pixel position in world coordinates
    public final PointF getPosition() {
        int absY = 0;
        int absX = 0;
        if (parent != null) {
            absX = parent.getAbsoluteX();
            absY = parent.getAbsoluteY();
        }
        return new PointF(offsetX + absX, offsetY + absY);
    }

    protected void draw() {
        for (int idx = 0; idx < children.size(); idx++) {
            if (children.get(idx) != null) {
                Widget child = childAt(idx);
                if (child.visible) child.draw();
            }
        }
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    // Position in world coordinates (converted to local offset)
    public final void setAbsolutePosition(int absX, int absY) {
        int parentX = 0;
        int parentY = 0;
        if (parent != null) {
            parentX = parent.getAbsoluteX();
            parentY = parent.getAbsoluteY();
        }
        // Example: parent at absolute (100, 40) and a target of (130, 50) give the local offset
        // (30, 10).
        offsetX = absX - parentX;
        offsetY = absY - parentY;
    }

    public final void setPosition(PointF position) {
        setAbsolutePosition((int) position.posX, (int) position.posY);
    }

    // Always configures state 1 with the second argument; the first is ignored
    public final void setColor(int state, int result) {
        setStateColor(1, result, -1);
    }

    // Register the result returned and the action id scheduled
    // for one interaction state
    public final void setStateColor(int state, int result, int sfxId) {
        colors[state] = result;
        alphas[state] = sfxId;
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void clearChildren() {
        children.clear();
    }

    public void addChild(Widget child) {
        insertChild(child, false);
    }

    // Insert a child, optionally at the front of the render order
    public final void insertChild(Widget child, boolean front) {
        if (front)
            children.addFirst(0, child);
        else
            children.addLast(child);
        // insertion sort by depth: bubble the last child toward its
        // correct position so higher-depth widgets render on top
        int trackedIndex = children.size() - 1;
        // Walks down from the end, swapping the tracked entry past each earlier sibling of greater
        // depth and stopping at the first that isn't. This relies on the rest of the list already
        // being in ascending depth. Equal depths keep their insertion order. Example: depths [100,
        // 128, 200] plus 150 become [100, 128, 150, 200].
        for (int pos = children.size() - 1; pos >= 0; pos--) {
            if (pos == trackedIndex) continue;
            if (childAt(trackedIndex).depth < childAt(pos).depth) {
                children.swap(trackedIndex, pos);
                trackedIndex = pos;
            } else {
                break;
            }
        }
        // The child is not taken out of any previous parent's list here; remove it there first, or
        // it ends up listed under both.
        child.parent = this;
    }

    public final void removeChild(Widget child) {
        if (child != null) {
            int childIdx = children.indexOf(child);
            // A child that isn't in the list is ignored and its parent is left unchanged.
            if (childIdx >= 0) {
                children.removeAt(childIdx);
                child.parent = null;
            }
        }
    }

    /**
     * With removeFromParent true, this widget also leaves its parent's list. Children get false
     * because this list is cleared right after. Once disposed, colors and children are null, so a
     * later update, draw or addChild throws NullPointerException.
     */
    public void dispose(boolean removeFromParent) {
        colors = null;
        alphas = null;
        if (parent != null && removeFromParent) {
            parent.removeChild(this);
        }
        parent = null;
        if (children != null) {
            for (int idx = 0; idx < children.size(); idx++) {
                childAt(idx).dispose(false);
            }
            children.clear();
            children = null;
        }
    }

    // Hit tests — normalized rect using texture offset so that
    // the touch area matches the visual bounds of the sprite
    protected boolean isPressHit(int spriteId) {
        // The rect is shifted left and up by the sprite's offset. Example: absolute x 200, sprite
        // offset 16 and width 32 give a span of 184 to 216.
        int left = getAbsoluteX() - TextureManager.getOffsetX(spriteId);
        int top = getAbsoluteY() - TextureManager.getOffsetY(spriteId);
        int right = left + width;
        int bottom = top + height;
        return TouchTracker.isPressedIn(left, top, right, bottom);
    }

    protected boolean isHoldHit(int spriteId) {
        int left = getAbsoluteX() - TextureManager.getOffsetX(spriteId);
        int top = getAbsoluteY() - TextureManager.getOffsetY(spriteId);
        int right = left + width;
        int bottom = top + height;
        return TouchTracker.isHeldIn(left, top, right, bottom);
    }

    protected boolean isDragHit(int spriteId) {
        int left = getAbsoluteX() - TextureManager.getOffsetX(spriteId);
        int top = getAbsoluteY() - TextureManager.getOffsetY(spriteId);
        int right = left + width;
        int bottom = top + height;
        return TouchTracker.isSwipeIn(left, top, right, bottom);
    }

    /**
     * The base widget has no anchor offset, so getLeft and getTop equal the absolute position
     * unless a subclass overrides these.
     */
    public int getOffsetWidth() {
        return 0;
    }

    public int getOffsetHeight() {
        return 0;
    }

    public int getLeft() {
        return getAbsoluteX() - getOffsetWidth();
    }

    public int getTop() {
        return getAbsoluteY() - getOffsetHeight();
    }

    // World-space coordinates (parent + local offset)
    public final int getAbsoluteX() {
        // Recomputed through the whole parent chain on every call, with no caching.
        int parentX = 0;
        if (parent != null) {
            parentX = parent.getAbsoluteX();
        }
        return offsetX + parentX;
    }

    public final int getAbsoluteY() {
        int parentY = 0;
        if (parent != null) {
            parentY = parent.getAbsoluteY();
        }
        return offsetY + parentY;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    // Multiply own scale by parent's for compositing
    public final int getScale() {
        // With 65536 as full size, a child at 32768 under a parent at 32768 composes to a
        // quarter, 16384.
        int result = scale;
        if (parent != null) {
            result = EvtaNex.mulFixed(result, parent.getScale());
        }
        return result;
    }

    public final int getGravity() {
        return gravity;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }
}
