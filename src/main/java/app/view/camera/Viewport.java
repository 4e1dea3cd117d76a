/*
 * A positioned sprite chosen from a list of texture ids, with hit bounds kept in step with its
 * texture size, anchor, scale and position. select stages another id and loads it, and
 * commitSelection, called from tick, swaps it in. When autoRelease is on, the replaced texture is
 * released one commit later. Each move or resize recomputes bounds, which containsPoint and
 * intersects test. render draws relative to a view point and skips sprites far off screen.
 */
package app.view.camera;

import app.frame.FrameTimer;
import app.geom.Rect2;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

public final class Viewport {
	public Rect2 bounds;
	public int transitionState;
	public int rotation;
	public int alpha;
	private Point position;
	private Point target;
	private Point home;
	public int currentIndex;
	private boolean autoRelease;
	private int state;
	private int currentTile;
	private int previousTile;
	private int pendingTile;
	private int count;
	private int[] ids;
	private int startIndex;
	private int range;
	private boolean hasTarget;
	private boolean mirrored;
	private long lastUpdateTime;
	private int nextIndex;
	public int scale;
	public boolean visible;
	
	/**
	 * The comparisons are strict, so points on an edge are outside.
	 */
	public final boolean containsPoint(int x, int y) {
		Rect2 bounds = this.bounds;
		return bounds.left < x && bounds.right > x
				&& bounds.top < y && bounds.bottom > y;
	}

	private void setup(int[] ids, boolean autoRelease) {
		startIndex = 0;
		state = 0;
		range = 480;
		this.autoRelease = autoRelease;
		this.transitionState = 0;
		position = new Point();
		target = new Point();
		bounds = new Rect2();
		setTarget(TextureManager.getWidth(ids[0]), TextureManager.getHeight(ids[0]));
		visible = true;
		mirrored = false;
		hasTarget = false;
		rotation = 0;
		this.currentIndex = -1;
		this.ids = ids;
		count = ids.length;
		this.currentIndex = startIndex;
		currentTile = this.ids[this.currentIndex];
		pendingTile = -1;
		previousTile = -1;
		alpha = 255;
		scale = 65536;
		home = new Point();
		this.lastUpdateTime = FrameTimer.getActiveTime();

	}

	/**
	 * The one-argument constructors turn autoRelease on; the two-argument ones turn it off
	 * whatever flag is passed.
	 */
	public Viewport(int[] ids) {
		setup(ids, true);
	}

	public Viewport(int[] ids, boolean keepTextures) {
		setup(ids, false);
	}
	public Viewport(int id, boolean keepTextures) {
		ids = new int[1];
		ids[0] = id;
		setup(ids, false);
	}
	public Viewport(int id) {
		ids = new int[1];
		ids[0] = id;
		setup(ids, true);
	}
	
	
	/**
	 * The anchor is the texture offset taken as a 16.16 fraction of the texture size, then applied
	 * to the scaled size. For example, width 100, offsetX 50 and scale 65536 give a fraction of
	 * 32768 and localX 50, so left = -50 and right = 50 before position.x is added. While
	 * hasTarget is set, the target size replaces the texture size.
	 */
	private void updateBounds() {
		int bitmapId = this.currentTile;
		int width = TextureManager.getWidth(bitmapId);
		int height = TextureManager.getHeight(bitmapId);
		int originX = TextureManager.getOffsetX(bitmapId);
		int originY = TextureManager.getOffsetY(bitmapId);
		int scaleX = (originX * 65536) / width;
		int scaleY = (originY * 65536) / height;
		int scaledWidth = (width * this.scale) / 65536;
		int scaledHeight = (height * this.scale) / 65536;
		if (this.hasTarget) {
			scaledWidth = (target.x * this.scale) / 65536;
			scaledHeight = (target.y * this.scale) / 65536;
		}

		int localX = (scaledWidth * scaleX) / 65536;
		int localY = (scaledHeight * scaleY) / 65536;
		if (this.mirrored) {
			bounds.left = scaledWidth + -(scaledWidth - localX);
			bounds.top = 0 + -localY;
			bounds.right = 0 + -(scaledWidth - localX);
			bounds.bottom = scaledHeight + -localY;
		} else {
			bounds.left = 0 + -localX;
			bounds.top = 0 + -localY;
			bounds.right = scaledWidth + -localX;
			bounds.bottom = scaledHeight + -localY;

		}

		bounds.left += this.position.x;
		bounds.top += this.position.y;
		bounds.right += this.position.x;
		bounds.bottom += this.position.y;

	}

	public final Point getTarget() {
		return new Point(target);
	}

	public final void tick() {
		long now = FrameTimer.getActiveTime();
		long elapsedMillis = now - this.lastUpdateTime;
		commitSelection();
	}

	public final void select(int index) {
		// Indexes out of range, or equal to the current one, are ignored.
		if (index < 0 || index >= this.count)
			return;
		if (index == this.currentIndex)
			return;
		// A staged id not yet committed is dropped, and released if autoRelease is on, before the
		// new one is staged.
		if (state == 1) {
			if (autoRelease) {
				TextureManager.releaseSprite(pendingTile);
			}
		}
		pendingTile = ids[index];
		SpriteCache.load(pendingTile);
		nextIndex = index;
		// Bounds use the pending texture's size until the commit.
		setTarget(TextureManager.getWidth(pendingTile),
				TextureManager.getHeight(pendingTile));
		state = 1;
	}

	public final void setTarget(int width, int height) {
		target.x = width;
		target.y = height;
		updateBounds();
		hasTarget = true;

	}

	public final void setPosition(Point position) {
		this.position.copyFrom(position);
		updateBounds();
	}

	public final void render(Point view, int fade) {
		if (!visible) {
			return;
		}
		// Screen position is position minus view. The sprite is skipped when x is at or beyond
		// 1120 or -480, or y at or beyond 864 or -480, a margin of range around a 640 by 384 area.
		int x = position.x - view.x;
		int y = position.y - view.y;
		int angle = rotation + 0;
		// Fold rotation into degrees for the draw call; for example, -90 becomes 270 and 450
		// becomes 90.
		if (angle < 0) {
			angle = (360 - (-angle % 360));
		} else {
			angle = angle % 360;
		}
		// clip bitmap render
		if ((y >= range + 384) || (y <= -range) || (x >= range + 640)
			|| (x <= -range )) {
			
			return;
		}

		SpriteCache.drawSpriteFlipped(
				this.currentTile, x, y, this.mirrored, angle, alpha, scale);
	}

	public final boolean intersects(Rect2 rect) {
		return bounds.intersects(rect);
	}
	public final Point getPosition() {
		return new Point(position);
	}

	public final void setPosition(int x, int y) {
		position.x = x;
		position.y = y;
		updateBounds();
	}

	public final void commitSelection() {
		// The texture replaced by the previous commit is released here, so each release lags its
		// swap by one call.
		if (previousTile != -1) {
			if (this.autoRelease) {
				TextureManager.releaseSprite(this.previousTile);
			}
			this.previousTile = -1;
		}
		switch (state) {
		case 0:// Idle
			break;
		case 1:// Staging
			// Swap in the staged id. hasTarget is cleared after setTarget so that bounds follow
			// the new texture's own size.
			previousTile = currentTile;
			currentTile = pendingTile;
			currentIndex = nextIndex;
			setTarget(TextureManager.getWidth(currentTile),
					TextureManager.getHeight(currentTile));
			hasTarget = false;
			state = 0;
			break;
		}

		updateBounds();
		this.lastUpdateTime = FrameTimer.getActiveTime();
	}

	/**
	 * home stays at (0,0) as created in setup, so this draws at position with no shift.
	 */
	public final void renderHome() {
		render(this.home, 0);
	}
}
