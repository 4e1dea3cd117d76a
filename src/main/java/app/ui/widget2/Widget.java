package app.ui.widget2;

import app.evtanex.EvtaNex;
import app.game.render.util.ObjectList;
import app.game.render.util.Point2F;
import app.graphics.Effects;
import app.screen.TouchInput;

/**
 * Base UI widget: a node in a tree with a position relative to its parent,
 * a size used for hit-testing, and an ordered list of children.
 *
 * <p>{@link #update()} returns an action code. 16777214 means nothing was handled,
 * 16777215 is the default action value and does not stop the search through the
 * children; any other value stops it.
 *
 * <p>The {@code opacity} field holds the widget's own alpha, 65536 being fully opaque.
 * {@link #getEffectiveOpacity()} combines it with the ancestors' opacity via
 * {@link EvtaNex#mul}.
 */
public class Widget {
    /** X position relative to the parent. */
    protected int x;
    /** Y position relative to the parent. */
    protected int y;
    /** Bounding rectangle width in game pixels; used for input hit-testing. */
    protected int width;
    /** Bounding rectangle height in game pixels; used for input hit-testing. */
    protected int height;
    /** Children are kept in ascending zOrder when appended. */
    protected int zOrder;
    /** Value kept for the owner; ScrollBar stores a child's unscrolled position here. */
    protected int groupId;
    /** When false, the parent skips this widget in update() and draw(). */
    protected boolean visible;
    protected int[] colors;
    protected int[] images;
    protected ObjectList children;
    private int activeChildIndex;
    private FadeEffect showTimer;
    private FadeEffect hideTimer;
    public Widget parent = null;
    /**
     * Local opacity; 65536 is fully opaque.
     * The widget's visual opacity is the product of this value and all ancestor opacities,
     * computed by {@link #getEffectiveOpacity()}.
     */
    public int opacity;

    public Widget(int x, int y, int width, int height) {
        this.opacity = 65536;
        this.init(x, y, width, height);
    }

    public Widget(int x, int y) {
        this.opacity = 65536;
        this.init(x, y, 1, 1);
    }

    public Widget() {
        this.opacity = 65536;
        this.init(0, 0, 1, 1);
    }

    private Widget getChild(int index) {
        return (Widget) this.children.get(index);
    }

    /**
     * Three style slots. Colors default to 16777215, so an unconfigured button reports the
     * non-stopping default. Images default to -1, which ImageButton reads as no image. zOrder 128
     * is the default layer.
     */
    private void init(int x, int y, int width, int height) {
        this.colors = new int[3];
        this.images = new int[this.colors.length];
        for (int i = 0; i < this.colors.length; i++) {
            this.colors[i] = 16777215;
            this.images[i] = -1;
        }
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zOrder = 128;
        this.visible = true;
        this.activeChildIndex = -1;
        this.children = new ObjectList();
    }

    /**
     * Timers run first, then visible children in list order, which is ascending zOrder. A child
     * returning 16777215 becomes the active child but the scan goes on, so a later child can
     * override it. Any other value except 16777214 ends the scan and is returned.
     */
    public int update() {
        boolean visible = false;
        if (this.showTimer != null) {
            this.showTimer.update();
        }
        if (this.hideTimer != null) {
            this.hideTimer.update();
        }
        // Stays 16777214 when no child claims the frame.
        int action = 16777214;
        for (int index = 0; index < this.children.size(); index++) {
            if (this.children.get(index) != null) {
                Widget child = (Widget) this.children.get(index);
                if (child.visible) {
                    int childAction = child.update();
                    if (childAction == 16777215) {
                        this.activeChildIndex = index;
                        action = childAction;
                    } else if (childAction != 16777214) {
                        this.activeChildIndex = index;
                        action = childAction;
                        break;
                    }
                }
            }
        }
        // While the hide overlay still has non-zero alpha, a touch start, hold or release that no
        // child claimed sets the global input lock. This is skipped if the lock is already set.
        if (!TouchInput.inputLocked && this.hideTimer != null) {
            visible = this.hideTimer.alpha != 0;
        }
        if (visible && ((TouchInput.isTouchStarted() || TouchInput.isTouchActive()) || TouchInput.isReleased()) && (action == 16777214 || action == 16777215)) {
            TouchInput.inputLocked = true;
        }
        return action;
    }

    /**
     * Returns only the absolute top-left corner, not the size.
     */
    public final Point2F getBounds() {
        int parentX = 0;
        int parentY = 0;
        if (this.parent != null) {
            parentX = this.parent.getAbsoluteX();
            parentY = this.parent.getAbsoluteY();
        }
        return new Point2F(parentX + this.x, parentY + this.y);
    }

    protected void draw() {
        for (int index = 0; index < this.children.size(); index++) {
            if (this.children.get(index) != null) {
                Widget child = (Widget) this.children.get(index);
                if (child.visible) {
                    child.draw();
                }
            }
        }
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setColor(int slot, int color) {
        this.setStyle(1, color, -1);
    }

    public final void setStyle(int index, int color, int image) {
        this.colors[index] = color;
        this.images[index] = image;
    }

    /**
     * Stores the point less the parent's absolute position. With no parent the point is
     * stored unchanged.
     */
    public final void setLocation(Point2F point) {
        setAbsolutePosition((int) point.x, (int) point.y);
    }

    public void addChild(Widget child) {
        insertChild(child, false);
    }

    /**
     * After the add, the last element moves toward the front past every child with a strictly
     * larger zOrder. Equal zOrders keep insertion order. Example: zOrders 100,128,200 plus a new
     * 128 gives 100,128,128,200.
     */
    public final void insertChild(Widget child, boolean insertFirst) {
        if (insertFirst) {
            this.children.insert(0, child);
        } else {
            this.children.add(child);
        }
        int moved = this.children.size() - 1;
        for (int other = this.children.size() - 1; other >= 0; other--) {
            if (other != moved) {
                if (getChild(moved).zOrder >= getChild(other).zOrder) {
                    break;
                }
                this.children.swap(moved, other);
                moved = other;
            }
        }
        // Set after sorting, because the sort reads only zOrder.
        child.parent = this;
    }

    /**
     * Children get dispose(false) because this list is cleared afterwards. Removing them one by
     * one during the loop would shift the indices. After this call the children list is null, so
     * update, draw or addChild on this widget will throw.
     */
    public void dispose(boolean removeSelf) {
        this.colors = null;
        this.images = null;
        if (this.parent != null && removeSelf) {
            this.parent.removeChild(this);
        }
        this.parent = null;
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                ((Widget) this.children.get(i)).dispose(false);
            }
            this.children.clear();
            this.children = null;
        }
    }

    /**
     * The hit rectangle starts at the absolute position less the image offset and uses the
     * widget's own size. This one tests the current touch, isPressHit tests the touch start and
     * isReleaseHit tests the swipe.
     */
    protected boolean isHovered(int imageId) {
        int x = getAbsoluteX() - Effects.imageOffsetX(imageId);
        int y = getAbsoluteY() - Effects.imageOffsetY(imageId);
        return TouchInput.isTouchInRect(x, y, x + this.width, y + this.height);
    }

    public int getAnchorX() {
        return 0;
    }

    /**
     * Children are not disposed and keep their parent field.
     */
    public final void clear() {
        this.children.clear();
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * Converts screen coordinates to parent-relative ones. Example: parent at (100,50) and target
     * (130,70) stores (30,20).
     */
    public final void setAbsolutePosition(int x, int y) {
        int parentX = 0;
        int parentY = 0;
        if (this.parent != null) {
            parentX = this.parent.getAbsoluteX();
            parentY = this.parent.getAbsoluteY();
        }
        this.x = x - parentX;
        this.y = y - parentY;
    }

    /**
     * A null child or one not in this list is ignored.
     */
    public final void removeChild(Widget child) {
        if (child != null) {
            int index = this.children.indexOf(child);
            if (index >= 0) {
                this.children.removeAt(index);
                child.parent = null;
            }
        }
    }

    protected boolean isPressHit(int imageId) {
        int x = getAbsoluteX() - Effects.imageOffsetX(imageId);
        int y = getAbsoluteY() - Effects.imageOffsetY(imageId);
        return TouchInput.isStartInRect(x, y, x + this.width, y + this.height);
    }

    public int getAnchorY() {
        return 0;
    }

    public final void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    protected boolean isReleaseHit(int imageId) {
        int x = getAbsoluteX() - Effects.imageOffsetX(imageId);
        int y = getAbsoluteY() - Effects.imageOffsetY(imageId);
        return TouchInput.isSwipeInRect(x, y, x + this.width, y + this.height);
    }

    /**
     * The anchor is 0 here, so the draw position equals the absolute position unless a subclass
     * overrides it.
     */
    public int getDrawX() {
        return getAbsoluteX() - getAnchorX();
    }

    public int getDrawY() {
        return getAbsoluteY() - getAnchorY();
    }

    /**
     * Walks the whole parent chain on every call, so the cost grows with tree depth.
     */
    public final int getAbsoluteX() {
        return (this.parent != null ? this.parent.getAbsoluteX() : 0) + this.x;
    }

    public final int getAbsoluteY() {
        return (this.parent != null ? this.parent.getAbsoluteY() : 0) + this.y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Returns the visual opacity after multiplying this widget's opacity by all ancestor opacities.
     * Multiplication uses {@link EvtaNex#mul}.
     */
    public final int getEffectiveOpacity() {
        int result = this.opacity;
        Widget ancestor = this.parent;
        if (ancestor != null) {
            result = EvtaNex.mul(result, ancestor.getEffectiveOpacity());
        }
        return result;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }
}
