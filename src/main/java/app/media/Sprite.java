/*
 * Draws a sprite played by SongPlayer objects, one created per frame id with the shared frameIds
 * and frameTargets arrays, and keeps world-space bounds for hit tests. setFrame prepares a
 * replacement player, and the next advance swaps it in instead of stepping time; other advance
 * calls step the active player. drawLayers culls against a 1280 by 768 view widened by cullMargin,
 * then draws each channel of the active player in channelOrder order. Bounds use targetPos as
 * width and height and currentPos as pivot. They are rebuilt only when a position has changed or
 * zoom is set.
 */
package app.media;

import app.graphics.Effects;
import app.timing.FrameTimer;
import app.geom2.Vector2i;
import b.a.a.d.p.geometry.Rect2;
import app.synth.song.SongPlayer;

public final class Sprite
{
    private Vector2i positionCopy;
    private Vector2i targetCopy;
    private Vector2i currentCopy;
    private Vector2i position;
    private Vector2i targetPos;
    private Vector2i currentPos;
    /**
     * These hold the values seen at the last bounds rebuild; updateBounds compares against them to
     * skip unchanged work.
     */
    private Vector2i prevTargetPos;
    private Vector2i prevCurrentPos;
    private Vector2i prevPos;
    public Rect2 bounds;
    public boolean visible;
    public boolean flipped;
    public boolean autoUpdate;
    public int rotation;
    public int alpha;
    /**
     * Extra pixels on each side of the view in which the sprite is still drawn; 960 allows screenX
     * from -959 to 2239.
     */
    public int cullMargin;
    private int zoom;
    private int state;
    public int layer;
    private int startIndex = 0;
    private short[] frames;
    private short[] frameIds;
    private short[] frameTargets;
    private int frameCount;
    /**
     * Index requested by setFrame, copied into currentIndex when advance installs altAnimation.
     */
    private int previousIndex;
    public int currentIndex;
    public SongPlayer animation;
    private SongPlayer altAnimation;
    /**
     * Keeps the replaced player through one advance call after the swap; the next advance drops
     * it.
     */
    private SongPlayer pendingAnimation;
    private long lastTime;
    private Vector2i scratch;

    public Sprite(short frame) {
        this.cullMargin = 960;
        this.state = 0;
        this.layer = 0;
        this.positionCopy = new Vector2i();
        this.targetCopy = new Vector2i();
        this.currentCopy = new Vector2i();
        this.position = new Vector2i();
        this.targetPos = new Vector2i();
        this.currentPos = new Vector2i();
        this.prevTargetPos = new Vector2i( -1, -1);
        this.prevCurrentPos = new Vector2i( -1, -1);
        this.prevPos = new Vector2i( -1, -1);
        this.bounds = new Rect2();
        this.visible = true;
        this.flipped = false;
        this.autoUpdate = true;
        this.rotation = 0;
        this.alpha = 255;
        this.zoom = 65536;
        this.currentIndex = -1;
        this.frames = new short[1];
        this.frames[0] = frame;
        this.initialize(this.frames, (short[]) null, (short[]) null);
    }

    public Sprite(short frame, short[] ids, short[] targets) {
        this.cullMargin = 960;
        this.state = 0;
        this.layer = 0;
        this.positionCopy = new Vector2i();
        this.targetCopy = new Vector2i();
        this.currentCopy = new Vector2i();
        this.position = new Vector2i();
        this.targetPos = new Vector2i();
        this.currentPos = new Vector2i();
        this.prevTargetPos = new Vector2i( -1, -1);
        this.prevCurrentPos = new Vector2i( -1, -1);
        this.prevPos = new Vector2i( -1, -1);
        this.bounds = new Rect2();
        this.visible = true;
        this.flipped = false;
        this.autoUpdate = true;
        this.rotation = 0;
        this.alpha = 255;
        this.zoom = 65536;
        this.currentIndex = -1;
        this.frames = new short[1];
        this.frames[0] = frame;
        this.initialize(this.frames, ids, targets);
    }

    public Sprite(short[] frameList) {
        this.cullMargin = 960;
        this.state = 0;
        this.layer = 0;
        this.positionCopy = new Vector2i();
        this.targetCopy = new Vector2i();
        this.currentCopy = new Vector2i();
        this.position = new Vector2i();
        this.targetPos = new Vector2i();
        this.currentPos = new Vector2i();
        this.prevTargetPos = new Vector2i( -1, -1);
        this.prevCurrentPos = new Vector2i( -1, -1);
        this.prevPos = new Vector2i( -1, -1);
        this.bounds = new Rect2();
        this.visible = true;
        this.flipped = false;
        this.autoUpdate = true;
        this.rotation = 0;
        this.alpha = 255;
        this.zoom = 65536;
        this.currentIndex = -1;
        this.initialize(frameList, (short[]) null, (short[]) null);
    }

    public Sprite(short[] frameList, short[] ids, short[] targets) {
        this.cullMargin = 960;
        this.state = 0;
        this.layer = 0;
        this.positionCopy = new Vector2i();
        this.targetCopy = new Vector2i();
        this.currentCopy = new Vector2i();
        this.position = new Vector2i();
        this.targetPos = new Vector2i();
        this.currentPos = new Vector2i();
        this.prevTargetPos = new Vector2i( -1, -1);
        this.prevCurrentPos = new Vector2i( -1, -1);
        this.prevPos = new Vector2i( -1, -1);
        this.bounds = new Rect2();
        this.visible = true;
        this.flipped = false;
        this.autoUpdate = true;
        this.rotation = 0;
        this.alpha = 255;
        this.zoom = 65536;
        this.currentIndex = -1;
        this.initialize(frameList, ids, targets);
    }

    /**
     * frameList must hold at least one id. The player for index startIndex is created here, and
     * lastTime is set so the first updateTime measures from construction.
     */
    private void initialize(short[] frameList, short[] ids, short[] targets) {
        this.frames = frameList;
        this.frameCount = this.frames.length;
        this.currentIndex = this.startIndex;
        this.frameIds = ids;
        this.frameTargets = targets;
        this.animation = SongPlayer.create(this.frames[this.currentIndex], this.frameIds,
                                           this.frameTargets);
        this.scratch = new Vector2i();
        this.lastTime = FrameTimer.getElapsed();
    }

    /**
     * The same targetCopy object is returned on every call and refreshed from targetPos, so a
     * caller holding it sees later values.
     */
    public final Vector2i getTargetPosition() {
        this.targetCopy.assign(this.targetPos);
        return this.targetCopy;
    }

    public final void stop() {
        this.animation.flushEvents(true);
    }

    /**
     * Out-of-range indexes and the current index are ignored. Calling again before advance
     * replaces the prepared player, so only the last request is installed.
     */
    public final void setFrame(int index) {
        if (index >= 0 && index < this.frameCount && index != this.currentIndex) {
            if (this.state == 1) {
                boolean wasAutoUpdate = this.autoUpdate;
            }

            // The prepared player gets flushEvents(false) at once, while stop calls
            // flushEvents(true) on the active one.
            this.altAnimation = SongPlayer.create(this.frames[index], this.frameIds, this.frameTargets);
            this.altAnimation.flushEvents(false);
            this.previousIndex = index;
            // The new animation is swapped in on the next advance().
            this.state = 1;
        }
    }

    public final void setTarget(int x, int y) {
        this.targetPos.x = x;
        this.targetPos.y = y;
        this.updateBounds(false);
    }

    public final void draw(Vector2i camera) {
        this.drawLayers(camera, 0);
    }

    /**
     * extraRotation is added to rotation and folded into one turn, so -30 becomes 330, before the
     * angle is scaled by 40 for the channel draw.
     */
    public final void drawLayers(Vector2i camera, int extraRotation) {
        if (this.visible) {
            int screenX = this.position.x - camera.x;
            int screenY = this.position.y - camera.y;
            int angle = this.rotation + extraRotation;
            if (angle < 0) {
                angle = 360 - ( -angle % 360);
            } else {
                angle %= 360;
            }

            // The tests are strict: screenY must lie between -cullMargin and cullMargin + 768,
            // exclusive, and screenX between -cullMargin and cullMargin + 1280.
            boolean onScreen = screenY < this.cullMargin + 768 && screenY > -this.cullMargin &&
                               screenX < this.cullMargin + 1280 && screenX > -this.cullMargin;
            if (onScreen) {
                SongPlayer player = this.animation;
                int angleUnits = angle * 40;
                // Maps alpha 0..255 to a 1..65536 fixed-point factor.
                int alphaScale = this.alpha * 257 + 1;
                boolean flip = this.flipped;
                int zoomX = this.zoom;
                int zoomY = this.zoom;

                // Channels are drawn in the order channelOrder lists them, not in array order;
                // both zoom values passed are the single zoom.
                for (int i = 0; i < player.channelOrder.length; ++i) {
                    int channel = player.channelOrder[i];
                    player.channels[channel].draw(screenX, screenY, flip, angleUnits, alphaScale, zoomX, zoomY);
                }
            }
        }

    }

    /**
     * Edges are excluded: with left 10 and right 20, x 10 and x 20 return false and x 11 returns
     * true.
     */
    public final boolean containsPoint(int x, int y) {
        if (this.bounds.left < x && this.bounds.right > x && this.bounds.top < y &&
            this.bounds.bottom > y) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean containsPoint(Vector2i point) {
        return this.containsPoint(point.x, point.y);
    }

    public final boolean intersects(Rect2 other) {
        return this.bounds.intersects(other);
    }

    public final Vector2i getPosition() {
        this.positionCopy.assign(this.position);
        return this.positionCopy;
    }

    public final void setPosition(Vector2i point) {
        this.position.assign(point);
        this.updateBounds(false);
    }

    /**
     * When state is 1, this call only installs the prepared player and does not spend elapsed on
     * it. Bounds are refreshed and lastTime is stamped either way.
     */
    public final void advance(int elapsed) {
        if (this.pendingAnimation != null) {
            this.pendingAnimation = (SongPlayer) null;
        }

        switch (this.state) {
            case 0:
                this.animation.advance(elapsed);
                break;
            case 1:
                this.pendingAnimation = this.animation;
                this.animation = this.altAnimation;
                this.currentIndex = this.previousIndex;
                this.state = 0;
                break;
            default:
                break;
        }

        this.updateBounds(false);
        this.lastTime = FrameTimer.getElapsed();
    }

    public final void setPosition(int x, int y) {
        this.position.x = x;
        this.position.y = y;
        this.updateBounds(false);
    }

    public final Vector2i getCurrentPosition() {
        this.currentCopy.assign(this.currentPos);
        return this.currentCopy;
    }

    public final void render() {
        this.drawLayers(this.scratch, 0);
    }

    /**
     * Advances by the FrameTimer time since the last advance, truncated to int.
     */
    public final void updateTime() {
        this.advance((int) (FrameTimer.getElapsed() - this.lastTime));
    }

    /**
     * Passes value to seek on the active player and on any prepared one, so a pending setFrame
     * swap gets the same setting.
     */
    public final void setAnimationSpeed(int value) {
        this.animation.seek(value);
        if (this.altAnimation != null) {
            this.altAnimation.seek(value);
        }

    }

    public final void setCurrentPosition(int x, int y) {
        this.currentPos.x = x;
        this.currentPos.y = y;
        this.updateBounds(false);
    }

    /**
     * zoom is not among the tracked positions, so the rebuild is forced.
     */
    public final void setZoom(int value) {
        this.zoom = value;
        this.updateBounds(true);
    }

    /**
     * Takes the width and height of Effects entry id as targetPos and its x and y as currentPos,
     * so the bounds match that entry placed at position.
     */
    public final void setTransform(int id) {
        this.setTarget(Effects.getWidth(id), Effects.getHeight(id));
        this.setCurrentPosition(Effects.getX(id), Effects.getY(id));
    }

    /**
     * Updates the target for id if it is already listed; otherwise appends the pair to copies one
     * element longer. This needs non-null arrays from construction, and the single-argument
     * constructors pass null.
     */
    public final void putFrameTarget(short id, short target) {
        int i;
        for (i = 0; i < this.frameIds.length; ++i) {
            if (this.frameIds[i] == id) {
                this.frameTargets[i] = target;
                return;
            }
        }

        short[] grownIds = new short[this.frameIds.length + 1];
        short[] grownTargets = new short[this.frameTargets.length + 1];

        for (i = 0; i < this.frameIds.length; ++i) {
            grownIds[i] = this.frameIds[i];
        }

        for (i = 0; i < this.frameTargets.length; ++i) {
            grownTargets[i] = this.frameTargets[i];
        }

        grownIds[this.frameIds.length] = id;
        grownTargets[this.frameTargets.length] = target;
        this.frameIds = grownIds;
        this.frameTargets = grownTargets;
    }

    // Recomputes the bounds only when forced or when a position changed since the last call.
    private void updateBounds(boolean force) {
        // Changing flipped alone does not trigger a rebuild; it takes effect at the next position
        // change or setZoom.
        if (force || this.currentPos.x != this.prevCurrentPos.x || this.currentPos.y != this.prevCurrentPos.y || this.targetPos.x !=
            this.prevTargetPos.x || this.targetPos.y != this.prevTargetPos.y || this.prevPos.x != this.position.x || this.position.y !=
            this.prevPos.y) {
            this.prevCurrentPos.assign(this.currentPos);
            this.prevTargetPos.assign(this.targetPos);
            this.prevPos.assign(this.position);
            int pivotX = this.currentPos.x;
            int pivotY = this.currentPos.y;
            int temp;
            // Example: width 64, pivot x 16. Unflipped gives left -16, right 48; flipped gives
            // left 16, right -48, which the swap below turns into -48..16, the mirror about
            // position.
            if (this.flipped) {
                temp = this.targetPos.x - pivotX;
                this.bounds.left = -temp + this.targetPos.x;
                this.bounds.top = -pivotY;
                this.bounds.right = -temp;
                this.bounds.bottom = -pivotY + this.targetPos.y;
            } else {
                this.bounds.left = -pivotX;
                this.bounds.top = -pivotY;
                this.bounds.right = -pivotX + this.targetPos.x;
                this.bounds.bottom = -pivotY + this.targetPos.y;
            }

            // Scales the pivot-relative edges; zoom 32768 turns -16..48 into -8..24.
            if (this.zoom != 65536) {
                this.bounds.left = this.bounds.left * this.zoom / 65536;
                this.bounds.top = this.bounds.top * this.zoom / 65536;
                this.bounds.right = this.bounds.right * this.zoom / 65536;
                this.bounds.bottom = this.bounds.bottom * this.zoom / 65536;
            }

            this.bounds.left = this.bounds.left + this.position.x;
            this.bounds.top = this.bounds.top + this.position.y;
            this.bounds.right = this.bounds.right + this.position.x;
            this.bounds.bottom = this.bounds.bottom + this.position.y;
            // The swaps keep left <= right and top <= bottom after flipping, a negative zoom or a
            // negative size, which containsPoint's strict tests need.
            if (this.bounds.left > this.bounds.right) {
                temp = this.bounds.left;
                this.bounds.left = this.bounds.right;
                this.bounds.right = temp;
            }

            if (this.bounds.top > this.bounds.bottom) {
                temp = this.bounds.top;
                this.bounds.top = this.bounds.bottom;
                this.bounds.bottom = temp;
            }

        }
    }
}
