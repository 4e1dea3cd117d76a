/*
 * Places one image from a list of Effects frame ids at a position with scale, alpha and rotation,
 * and keeps its bounding rectangle for hit tests. Changing frame takes two steps: setFrame stages
 * the next frame, and advance (also reached through tick) swaps it in and queues the old id. When
 * release on change is enabled, the queued id is released at the following advance. Each change of
 * position, size or frame recomputes the bounds through updateLayout. draw culls against a 1280 by
 * 768 area widened by margin on each side before passing the frame to FogGrid.
 */
package app.viewport;

import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.timing.FrameTimer;
import game.fog.FogGrid;

public final class Viewport {
    public Rect2 bounds;
    public boolean active;
    private Vector2i position;
    private Vector2i size;
    public int layer;
    public int rotation;
    private boolean mirrored;
    private boolean sizeSet;
    private int[] frames;
    private int frameCount;
    public int levelIndex;
    private int startIndex;
    private int margin = 960;
    private int frameId;
    private int nextFrameId;
    private int queuedFrameId;
    private int pendingIndex;
    public int alpha;
    public int scale;
    private Vector2i pendingPosition;
    /**
     * When true, replaced or abandoned frame ids are released through Effects.
     */
    private boolean releaseOnChange;
    private long lastTime;
    /**
     * 0 means idle; 1 means a frame is staged in nextFrameId and waits for advance.
     */
    private int state;

    public Viewport(int frame) {
        this.startIndex = 0;
        (this.frames = new int[1])[0] = frame;
        this.configure(this.frames, true);
    }

    public Viewport(int frame, boolean unmanaged) {
        this.startIndex = 0;
        (this.frames = new int[1])[0] = frame;
        // These constructors always pass false whatever the boolean argument, so their frames are
        // never released here.
        this.configure(this.frames, false);
    }

    public Viewport(int[] frames) {
        this.startIndex = 0;
        this.configure(frames, true);
    }

    public Viewport(int[] frames, boolean unmanaged) {
        this.startIndex = 0;
        this.configure(frames, false);
    }

    private void configure(final int[] frames, final boolean releaseOnChange) {
        this.state = 0;
        this.releaseOnChange = releaseOnChange;
        this.layer = 0;
        this.position = new Vector2i();
        this.size = new Vector2i();
        this.bounds = new Rect2();
        this.setSize(Effects.getWidth(frames[0]), Effects.getHeight(frames[0]));
        this.active = true;
        this.mirrored = false;
        this.sizeSet = false;
        this.rotation = 0;
        this.levelIndex = -1;
        this.frames = frames;
        this.frameCount = frames.length;
        // The view starts on frames[startIndex], which is index 0.
        this.frameId = this.frames[this.levelIndex = this.startIndex];
        this.nextFrameId = -1;
        this.queuedFrameId = -1;
        this.alpha = 255;
        // 65536 is scale 1.0 in 16.16.
        this.scale = 65536;
        this.pendingPosition = new Vector2i();
        this.lastTime = FrameTimer.getElapsed();
    }

    // Recomputes the bounds from the frame's pivot (16.16 fixed point) and the current scale.
    private void updateLayout() {
        int frame = this.frameId;
        int width = Effects.getWidth(frame);
        int height = Effects.getHeight(frame);
        int pivotX = Effects.getPivotX(frame);
        int pivotY = Effects.getPivotY(frame);
        // The pivot is kept as a fraction of the frame so it scales with the image. Width 100 with
        // pivotX 25 gives 16384; at scale 131072, width becomes 200 and offsetX 50, so bounds run
        // from -50 to 150 plus position.x. Frames must have nonzero width and height.
        int pivotRatioX = pivotX * 65536 / width;
        int pivotRatioY = pivotY * 65536 / height;
        width = width * this.scale / 65536;
        height = height * this.scale / 65536;
        // Once sizeSet is on, the stored size replaces the frame's own size.
        if (this.sizeSet) {
            width = this.size.x * this.scale / 65536;
            height = this.size.y * this.scale / 65536;
        }
        int offsetX = width * pivotRatioX / 65536;
        int offsetY = height * pivotRatioY / 65536;
        // Mirrored frames measure the pivot from the other edge, as width - offsetX.
        if (this.mirrored) {
            int mirroredOffset = width - offsetX;
            this.bounds.left = width + -mirroredOffset;
            this.bounds.top = -offsetY;
            this.bounds.right = -mirroredOffset;
            this.bounds.bottom = height + -offsetY;
        }
        else {
            this.bounds.left = -offsetX;
            this.bounds.top = -offsetY;
            this.bounds.right = width + -offsetX;
            this.bounds.bottom = height + -offsetY;
        }
        this.bounds.left += this.position.x;
        this.bounds.top += this.position.y;
        this.bounds.right += this.position.x;
        this.bounds.bottom += this.position.y;
    }

    public final Vector2i getSize() {
        return new Vector2i(this.size);
    }

    public final void tick() {
        FrameTimer.getElapsed();
        final long lastTime = this.lastTime;
        // Only the call to advance has an effect here.
        this.advance();
    }

    public final void setFrame(int levelIndex) {
        // Out-of-range indices and the current index are ignored.
        if (levelIndex >= 0 && levelIndex < this.frameCount && levelIndex != this.levelIndex) {
            // A frame staged but never swapped in is released before it is replaced.
            if (this.state == 1 && this.releaseOnChange) {
                Effects.release(this.nextFrameId);
            }
            this.nextFrameId = this.frames[levelIndex];
            FogGrid.markVisible(this.nextFrameId);
            this.pendingIndex = levelIndex;
            // The size follows the staged frame at once, before the swap.
            this.setSize(Effects.getWidth(this.nextFrameId), Effects.getHeight(this.nextFrameId));
            this.state = 1;
        }
    }

    public final void setSize(final int width, final int height) {
        this.size.x = width;
        this.size.y = height;
        this.updateLayout();
        // The flag is set after the layout, so this call's layout still used the previous flag.
        this.sizeSet = true;
    }

    public final void setPosition(final Vector2i assign) {
        this.position.assign(assign);
        this.updateLayout();
    }

    public final void draw(final Vector2i origin, final int angle) {
        if (this.active) {
            final int dx = this.position.x - origin.x;
            final int dy = this.position.y - origin.y;
            // only the viewport's own rotation is applied
            int rotation = this.rotation;
            // Rotation is brought into range, so -90 becomes 270 and 450 becomes 90.
            if (rotation < 0) {
                rotation = 360 - -rotation % 360;
            }
            else {
                rotation %= 360;
            }
            final int limitY = this.margin + 768;
            final int margin = this.margin;
            final int limitX = this.margin + 1280;
            // With the default margin, the frame is drawn only when its offset lies strictly
            // inside (-960, 2240) horizontally and (-960, 1728) vertically.
            if (dy < limitY && dy > -margin) {
                if (dx < limitX && dx > -margin) {
                    FogGrid.drawWithSizeEffect(this.frameId, dx, dy, this.mirrored, rotation, this.alpha, this.scale);
                }
            }
        }
    }

    public final boolean containsPoint(final int x, final int y) {
        // The comparisons are strict, so points on the edges count as outside.
        return this.bounds.left < x && this.bounds.right > x && this.bounds.top < y && this.bounds.bottom > y;
    }

    public final boolean intersects(final Rect2 rect2) {
        return this.bounds.intersects(rect2);
    }

    public final Vector2i getPosition() {
        return new Vector2i(this.position);
    }

    public final void setPosition(final int x, final int y) {
        this.position.x = x;
        this.position.y = y;
        this.updateLayout();
    }

    public final void advance() {
        // The frame replaced by the previous advance is released now, one call later, so the
        // replaced id is kept for one more advance.
        if (this.queuedFrameId != -1) {
            if (this.releaseOnChange) {
                Effects.release(this.queuedFrameId);
            }
            this.queuedFrameId = -1;
        }
        switch (this.state) {
            case 1: {
                this.queuedFrameId = this.frameId;
                this.frameId = this.nextFrameId;
                this.levelIndex = this.pendingIndex;
                // setSize turns sizeSet on, and clearing it right after makes later layouts use
                // the new frame's own size.
                this.setSize(Effects.getWidth(this.frameId), Effects.getHeight(this.frameId));
                this.sizeSet = false;
                this.state = 0;
                break;
            }
            default:
                break;
        }
        this.updateLayout();
        this.lastTime = FrameTimer.getElapsed();
    }

    public final void drawCurrent() {
        // Draws relative to pendingPosition, which nothing here changes after configure, with
        // angle 0.
        this.draw(this.pendingPosition, 0);
    }
}
