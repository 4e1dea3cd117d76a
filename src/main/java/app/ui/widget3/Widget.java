/*
 * The base of a widget tree. Each widget holds a position relative to its parent, a list of
 * children kept ordered by zOrder, per-state codes in colors and sprite ids in sprites. update
 * walks the visible children and passes up the first event code one returns: 0xFFFFFE means
 * nothing happened and 0xFFFFFF means touched with no configured code. draw paints the visible
 * children in list order, screen position and scale are found by walking up the parent chain, and
 * dispose tears down a subtree.
 */
package app.ui.widget3;

import app.font.Effects;
import app.mathutil.EvtaNex;
import app.ui.TouchInput;
import app.ui.graphics.ObjectList;
import app.ui.graphics.Vector2;

public class Widget {
    private int hoverIndex;

    /**
     * addChild keeps this list in ascending zOrder, so draw paints the higher zOrder last.
     */
    protected ObjectList children;

    private FadeEffect showFade;
    private FadeEffect hideFade;

    /**
     * Three event slots, each set to 0xFFFFFF by init; subclasses return slot 0 on press and slot
     * 1 on release.
     */
    protected int[] colors;

    protected boolean visible;

    /**
     * A sprite id per slot, where -1 means none.
     */
    protected int[] sprites;

    protected int x;
    protected int y;

    protected int width;
    protected int height;

    protected int zOrder;

    /**
     * ScrollBar stores each child's unscrolled coordinate here.
     */
    protected int alpha;

    public Widget parent = null;

    public int scale = 65536;

    private Widget getChild(int i) {
        return (Widget) children.get(i);
    }

    private void init(int x, int y, int w, int h) {
        colors = new int[3];
        sprites = new int[3];

        for (int i = 0; i < 3; i++) {
            colors[i] = 0xFFFFFF;
            sprites[i] = -1;
        }

        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;

        zOrder = 128;
        visible = true;
        hoverIndex = -1;

        children = new ObjectList();
    }

    public int update() {
        // 0xFFFFFE is the no-event code that subclasses test for.
        int stateFlag = 0xFFFFFE;

        if (showFade != null) {
            showFade.tick();
        }

        if (hideFade != null) {
            hideFade.tick();
        }

        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) != null) {
                Widget e1 = (Widget) children.get(i);

                if (e1.visible) {
                    int childState = e1.update();

                    // 0xFFFFFF is remembered but the walk goes on, so a later child with a
                    // configured code overrides it; any other code stops the walk.
                    if (childState == 0xFFFFFF) {
                        hoverIndex = i;
                        stateFlag = childState;
                    }
                    else if (childState != 0xFFFFFE) {
                        hoverIndex = i;
                        stateFlag = childState;
                        break;
                    }
                }
            }
        }

        // While hideFade has a nonzero alpha, touch activity that no child turned into an event
        // sets inputLocked.
        if (!TouchInput.inputLocked && hideFade != null && hideFade.alpha != 0) {
            if (TouchInput.isPressed() || TouchInput.isTouched() || TouchInput.isReleased()) {
                if (stateFlag == 0xFFFFFE || stateFlag == 0xFFFFFF) {
                    TouchInput.inputLocked = true;
                }
            }
        }

        return stateFlag;
    }

    public final Vector2 getPosition() {
        int px = 0;
        int py = 0;

        if (parent != null) {
            px = parent.getScreenX();
            py = parent.getScreenY();
        }

        return new Vector2(px + x, py + y);
    }

    public void addChild(Widget widget) {
        addChild(widget, false);
    }

    public final void addChild(Widget widget, boolean front) {
        if (front) {
            children.insertAt(0, widget);
        } else {
            children.add(widget);
        }

        // The last entry is swapped toward the front while its zOrder is below its neighbour's,
        // which keeps the list sorted; equal zOrders keep insertion order.
        int top = children.size() - 1;

        for (int i = children.size() - 1; i >= 0; i--) {
            if (i == top) {
                continue;
            }

            if (getChild(top).zOrder < getChild(i).zOrder) {
                children.swap(top, i);
                top = i;
            } else {
                break;
            }
        }

        // parent must be set for getScreenX and getScale to include this widget's ancestors.
        widget.parent = this;
    }

    protected boolean containsCursor(int intent) {
        // The hit box has the widget's size, moved up and left by the image offset of the sprite
        // id passed as intent.
        int x = getScreenX() - Effects.getImageOffsetX(intent);
        int y = getScreenY() - Effects.getImageOffsetY(intent);
        boolean contains = TouchInput.isPressedIn(x, y, x + width, y + height);

        return contains;
    }

    protected boolean containsCursorDown(int intent) {
        int x = getScreenX() - Effects.getImageOffsetX(intent);
        int y = getScreenY() - Effects.getImageOffsetY(intent);
        boolean contains = TouchInput.isTouchedIn(x, y, x + width, y + height);

        return contains;
    }

    protected boolean containsCursorUp(int intent) {
        int x = getScreenX() - Effects.getImageOffsetX(intent);
        int y = getScreenY() - Effects.getImageOffsetY(intent);
        boolean contains = TouchInput.isReleasedIn(x, y, x + width, y + height);

        return contains;
    }

    protected void draw() {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) != null) {
                Widget e1 = (Widget) children.get(i);

                if (e1.visible) {
                    e1.draw();
                }
            }
        }
    }

    /**
     * Children are disposed with false so none removes itself from the list being iterated;
     * afterwards children is null, so the widget must not be updated or drawn.
     */
    public void dispose(boolean removeFromParent) {
        colors = null;
        sprites = null;

        if (parent != null && removeFromParent) {
            parent.removeChild(this);
        }

        parent = null;

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                ((Widget) children.get(i)).dispose(false);
            }

            children.clear();
            children = null;
        }
    }

    public final void clearChildren() {
        children.clear();
    }

    public final void removeChild(Widget w) {
        if (w != null) {
            // A widget that is absent is ignored, and parent is cleared only on removal.
            int i = children.indexOf(w);

            if (i >= 0) {
                children.removeAt(i);
                w.parent = null;
            }
        }
    }

    public int getSpriteWidth() {
        return 0;
    }

    public int getSpriteHeight() {
        return 0;
    }

    public final void setPosition(Vector2 v2) {
        setAbsolutePosition((int) v2.x, (int) v2.y);
    }

    /**
     * Set x/y relative to the parent widget
     */
    public final void setLocalPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Set x/y relative to the absolute screen space
     */
    public final void setAbsolutePosition(int x, int y) {
        // A parent at screen (100, 50) with absolute (130, 70) gives local (30, 20).
        int px = 0;
        int py = 0;

        if (parent != null) {
            px = parent.getScreenX();
            py = parent.getScreenY();
        }

        this.x = x - px;
        this.y = y - py;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * state indexes one of the three slots, 0 to 2.
     */
    public final void setStateColor(int state, int color, int sprite) {
        colors[state] = color;
        sprites[state] = sprite;
    }

    public final void setPressedColor(int state, int color) {
        // Always writes slot 1, the release code, and clears that slot's sprite.
        setStateColor(1, color, -1);
    }

    /**
     * Subtracts the sprite offset, 0 unless a subclass overrides it, to find where the drawn image
     * starts.
     */
    public int getLeftEdge() {
        return getScreenX() - getSpriteWidth();
    }

    public int getTopEdge() {
        return getScreenY() - getSpriteHeight();
    }

    public Widget() {
        init(0, 0, 1, 1);
    }

    public Widget(int x, int y) {
        init(x, y, 1, 1);
    }

    public Widget(int x, int y, int width, int height) {
        init(x, y, width, height);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getLocalX() {
        return x;
    }

    public final int getLocalY() {
        return y;
    }

    /**
     * Adds up local x along the whole parent chain, so the cost grows with depth.
     */
    public final int getScreenX() {
        int sx = parent != null ? parent.getScreenX() : 0;
        return sx + x;
    }

    public final int getScreenY() {
        int sy = parent != null ? parent.getScreenY() : 0;
        return sy + y;
    }

    /**
     * scale defaults to 65536 and is combined with each ancestor's scale through
     * EvtaNex.fixedMul. A parent at 32768 and a child at 65536 give 32768.
     */
    public final int getScale() {
        int scale = this.scale;

        Widget parent = this.parent;

        if (parent != null) {
            return EvtaNex.fixedMul(scale, parent.getScale());
        }

        return scale;
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public final int getAlpha() {
        return alpha;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
