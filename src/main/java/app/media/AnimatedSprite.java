/*
 * Plays frame-id clips held in AnimationFrame entries, draws the current id through FogGrid, and
 * keeps a screen-space bounding rectangle. update(elapsed) accumulates time and picks the frame
 * inside the current clip at 1000/duration milliseconds per frame. Changes are queued in nextFrame
 * and pendingIndex, and FogGrid.markVisible is called on the queued id at that moment. A queued
 * change waits holdDuration update calls before it is applied, and setNextIndex queues a switch to
 * another clip the same way. updateBounds runs after every update and every position or size
 * change, so bounds follow the shown frame.
 */
package app.media;

import app.evtanex.EvtaNex;
import app.graphics.Effects;
import app.geom2.Vector2i;
import game.fog.FogGrid;
import b.a.a.d.p.geometry.Rect2;

public final class AnimatedSprite
{
    public AnimationFrame[] frames;
    private int frameCount;
    private int startIndex = 0;
    public int currentIndex;
    /**
     * Clip index queued by setNextIndex or by a finished non-loopable clip, or -1 when none;
     * update copies it into currentIndex together with nextFrame.
     */
    public int pendingIndex;
    private int transitionFrames;
    public long elapsedTime;
    public int flags;
    private Vector2i position;
    private Vector2i scaleSize;
    private Vector2i pivotPos;
    public Rect2 bounds;
    public boolean visible;
    private boolean flipped;
    private boolean hasSize;
    public int angle;
    public int alpha;
    public int scale;
    private Vector2i tempPos;
    /**
     * Number of update calls a queued frame waits before it replaces the shown one, and how long a
     * kept previous frame survives before release.
     */
    private int holdDuration = 1;
    private int holdCounter;
    private int lastFrameHold;
    private int frameIndex;
    /**
     * Frame index queued for display, or -1; while it is set, update queues no other frame.
     */
    private int nextFrame;
    public boolean looping;
    private boolean restartPending;
    private int lastFrame;
    private boolean keepLast;

    public AnimatedSprite(AnimationFrame frame) {
        this.transitionFrames = 0;
        this.flags = 0;
        this.position = new Vector2i();
        this.scaleSize = new Vector2i();
        this.pivotPos = new Vector2i();
        this.bounds = new Rect2();
        this.visible = true;
        this.flipped = false;
        this.hasSize = false;
        this.angle = 0;
        this.alpha = 255;
        // 16.16 fixed point, so 65536 draws and measures at full size; updateBounds divides by
        // 65536.
        this.scale = 65536;
        this.frames = new AnimationFrame[1];
        this.frames[0] = frame;
        this.init(this.frames, true);
    }

    public AnimatedSprite(AnimationFrame frame, boolean keepLastFrame) {
        this.transitionFrames = 0;
        this.flags = 0;
        this.position = new Vector2i();
        this.scaleSize = new Vector2i();
        this.pivotPos = new Vector2i();
        this.bounds = new Rect2();
        this.visible = true;
        this.flipped = false;
        this.hasSize = false;
        this.angle = 0;
        this.alpha = 255;
        this.scale = 65536;
        this.frames = new AnimationFrame[1];
        this.frames[0] = frame;
        this.init(this.frames, keepLastFrame);
    }

    public AnimatedSprite(AnimationFrame[] frameList, boolean keepLastFrame) {
        this.transitionFrames = 0;
        this.flags = 0;
        this.position = new Vector2i();
        this.scaleSize = new Vector2i();
        this.pivotPos = new Vector2i();
        this.bounds = new Rect2();
        this.visible = true;
        this.flipped = false;
        this.hasSize = false;
        this.angle = 0;
        this.alpha = 255;
        this.scale = 65536;
        this.init(frameList, keepLastFrame);
    }

    private void drawFrame(Vector2i camera, int layer, int sizeFactor) {
        if (this.visible) {
            int screenX = this.position.x - camera.x;
            int screenY = this.position.y - camera.y;
            // Folds the angle into one turn: -30 becomes 360 - 30 = 330, and 370 becomes 10.
            int rotation = this.angle + 0;
            if (rotation < 0) {
                rotation = 360 - ( -rotation % 360);
            } else {
                rotation %= 360;
            }

            // The caller's size factor is combined with this sprite's scale by EvtaNex.mul before
            // drawing.
            sizeFactor = EvtaNex.mul(sizeFactor, this.scale);
            FogGrid.drawWithSizeEffect(
                this.frames[this.currentIndex].frameIds[this.frameIndex], screenX, screenY, this.flipped,
                rotation, this.alpha, sizeFactor
            );
        }

    }

    /**
     * Every constructor ends here; frameList must hold at least one clip with at least one id,
     * since the first id is marked visible at once.
     */
    private void init(AnimationFrame[] frameList, boolean keepLastFrame) {
        this.frames = frameList;
        this.frameCount = this.frames.length;
        this.currentIndex = this.startIndex;
        this.frameIndex = 0;
        FogGrid.markVisible(this.frames[this.currentIndex].frameIds[this.frameIndex]);
        this.tempPos = new Vector2i();
        this.elapsedTime = 0L;
        this.nextFrame = -1;
        this.pendingIndex = -1;
        this.restartPending = false;
        this.holdCounter = 0;
        this.lastFrameHold = 0;
        this.lastFrame = -1;
        this.keepLast = keepLastFrame;
        this.looping = true;
    }

    public final Vector2i getPosition() {
        return new Vector2i(this.position);
    }

    public final void drawAt(Vector2i camera) {
        this.drawFrame(camera, 0, 65536);
    }

    public final void draw() {
        this.drawFrame(this.tempPos, 0, 65536);
    }

    /**
     * Ignores out-of-range indexes and the clip already playing. The new clip starts at frame 0,
     * and restartPending makes the next update zero elapsedTime instead of adding to it.
     */
    public final void setNextIndex(int index) {
        if (index >= 0 && index < this.frameCount && index != this.currentIndex) {
            FogGrid.markVisible(this.frames[index].frameIds[0]);
            this.pendingIndex = index;
            this.nextFrame = 0;
            this.transitionFrames = 1;
            this.restartPending = true;
            this.holdCounter = this.holdDuration;
        }
    }

    public final void setSize(int width, int height) {
        this.hasSize = true;
        this.scaleSize.x = width;
        this.scaleSize.y = height;
        this.updateBounds();
    }

    public final boolean intersects(Rect2 other) {
        return this.bounds.intersects(other);
    }

    public final void setPosition(Vector2i point) {
        this.position.assign(point);
        this.updateBounds();
    }

    public final void setPosition(int x, int y) {
        this.position.x = x;
        this.position.y = y;
        this.updateBounds();
    }

    /**
     * Places the frame's pivot at position. Example: a 64x32 frame with pivot (16,32) at scale
     * 65536 gives pivotFracX 16384, offsets 16 and 32, and bounds -16..48 by -32..0 before
     * position is added; flipped, the mirrored offset 48 gives -48..16. Frame width and height
     * must be nonzero, because both are divisors.
     */
    private void updateBounds() {
        short frame = this.frames[this.currentIndex].frameIds[this.frameIndex];
        int width = Effects.getWidth(frame);
        int height = Effects.getHeight(frame);
        int pivotX = Effects.getX(frame);
        int pivotY = Effects.getY(frame);
        // Pivot as a 16.16 fraction of the frame size.
        int pivotFracX = pivotX * 65536 / width;
        int pivotFracY = pivotY * 65536 / height;
        int scaledWidth = this.scale * width / 65536;
        int scaledHeight = this.scale * height / 65536;
        // setSize replaces the frame's dimensions, but the pivot fraction still comes from the
        // frame.
        if (this.hasSize) {
            scaledWidth = this.scaleSize.x * this.scale / 65536;
            scaledHeight = this.scaleSize.y * this.scale / 65536;
        }

        int offsetX = scaledWidth * pivotFracX / 65536;
        int offsetY = scaledHeight * pivotFracY / 65536;
        if (this.flipped) {
            int mirrored = scaledWidth - offsetX;
            this.bounds.left = -mirrored;
            this.bounds.top = -offsetY;
            this.bounds.right = scaledWidth + -mirrored;
            this.bounds.bottom = scaledHeight + -offsetY;
        } else {
            this.bounds.left = -offsetX;
            this.bounds.top = -offsetY;
            this.bounds.right = scaledWidth + -offsetX;
            this.bounds.bottom = scaledHeight + -offsetY;
        }

        this.bounds.left = this.bounds.left + this.position.x;
        this.bounds.top = this.bounds.top + this.position.y;
        this.bounds.right = this.bounds.right + this.position.x;
        this.bounds.bottom = this.bounds.bottom + this.position.y;
    }

    public final void drawWithColor(int sizeFactor) {
        this.drawFrame(this.tempPos, 0, sizeFactor);
    }

    /**
     * Steps run in this order: add time, apply a queued frame, release a kept previous frame, then
     * choose the next frame from time. elapsed is taken in milliseconds to match 1000 / duration.
     */
    public final void update(int elapsed) {
        if (this.restartPending) {
            this.elapsedTime = 0L;
            this.restartPending = false;
        } else {
            this.elapsedTime += elapsed;
        }

        // With holdDuration 1, a frame queued in update N is counted down in N+1 and shown in N+2.
        if (this.holdCounter > 0) {
            --this.holdCounter;
        } else if (this.nextFrame != -1) {
            // The id being replaced is kept for lastFrameHold more calls, so Effects.release is
            // not called on it in the same update that swaps it out.
            if (this.keepLast) {
                this.lastFrame = this.frames[this.currentIndex].frameIds[this.frameIndex];
                this.lastFrameHold = this.holdDuration;
            }

            this.frameIndex = this.nextFrame;
            if (this.pendingIndex != -1) {
                this.currentIndex = this.pendingIndex;
            }

            this.nextFrame = -1;
            this.pendingIndex = -1;
        }

        if (this.lastFrameHold > 0) {
            --this.lastFrameHold;
        } else if (this.lastFrameHold != -1 && this.lastFrame != -1) {
            Effects.release(this.lastFrame);
            this.lastFrame = -1;
        }

        // A duration of zero or less turns off time-based frame choice; only queued changes move
        // the frame.
        int rate = this.frames[this.currentIndex].duration;
        if (rate > 0) {
            // Milliseconds per frame.
            int frameTime = 1000 / rate;
            // Example: duration 10 gives frameTime 100 and, with four ids, totalTime 400.
            int totalTime = frameTime * this.frames[this.currentIndex].frameIds.length;
            if (this.elapsedTime >= totalTime) {
                // Clip 0 and loopable clips wrap in place. elapsedTime 450 becomes 50 when
                // looping, or is held at 399, the last frame, when not.
                if (this.frames[this.currentIndex].loopable || this.currentIndex <= 0) {
                    if (this.looping) {
                        this.elapsedTime -= totalTime;
                    } else {
                        this.elapsedTime = totalTime - 1;
                    }
                } else if (this.looping) {
                    this.elapsedTime = 0L;
                    this.nextFrame = 0;
                    this.pendingIndex = 0;
                    FogGrid.markVisible(this.frames[this.pendingIndex].frameIds[this.nextFrame]);
                    this.holdCounter = this.holdDuration;
                } else {
                    this.elapsedTime = totalTime - 1;
                }
            }

            // From the 400 ms example, elapsedTime 250 gives (250 % 400) / 100 = frame 2.
            int targetFrame = (int) (this.elapsedTime % totalTime) / frameTime;
            if (targetFrame != this.frameIndex && this.nextFrame == -1) {
                this.nextFrame = targetFrame;
                FogGrid.markVisible(this.frames[this.currentIndex].frameIds[this.nextFrame]);
                this.holdCounter = this.holdDuration;
            }
        }

        this.updateBounds();
    }
}
